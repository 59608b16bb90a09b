/*
 * Reads and writes strings in the local storage named SharedPreferences. The storage is looked up
 * through ServiceLocator on every call and is never held.
 */
package unnamed;

import com.valdevia.android.localstorage.api.interfaces.ILocalStorage;
import com.valdevia.android.localstorage.api.interfaces.ILocalStorageService;
import com.valdevia.android.localstorage.api.namespace.SharePreferenceName;

/**
 * The app's main preferences: the local storage named SharedPreferences.
 */
public class PreferenceHelper {

    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    /**
     * The constructor is package-private so Prefs can extend it. Both use the same store, since
     * each lookup passes the same name.
     */
    PreferenceHelper() {
    }

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private ILocalStorage storage() {
        return ServiceLocator.get(ILocalStorageService.class).get(SharePreferenceName.SharedPreferences.toString());
    }

    public String getString(String key, String defValue) {
        return storage().getString(key, defValue);
    }

    public void putString(String key, String value) {
        storage().putString(key, value);
    }
}
