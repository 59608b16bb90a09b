/*
 * Loads the app's settings once from an asset into Properties and serves each one by key, giving
 * "" (or false) when a key is absent. The instance is reached through ServiceLocator's service
 * context. Besides the settings, it keeps a device id in shared preferences and passes encryption
 * to IBasaltService.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdevia.android.basalt.api.IBasaltService;
import com.valdevia.android.localstorage.api.namespace.SharePreferenceName;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * The app's settings, read from the asset "app_config.properties".
 */
public class AppConfig {

    private static final String SETTINGS = "app_config.properties";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context mContext;
    private final Properties mSettings = new Properties();
    private String mDeviceId;

    AppConfig(Context context) {
        this.mContext = context;
        try (InputStream in = context.getAssets().open(SETTINGS)) {
            mSettings.load(in);
        } catch (IOException e) {
            // A missing or unreadable asset is fatal: construction fails rather than running with
            // empty settings.
            throw new IllegalStateException("missing " + SETTINGS, e);
        }
    }

    public static AppConfig getInstance() {
        return ServiceLocator.getServiceContext().getConfig();
    }

    public String getAppKey() {
        return mSettings.getProperty("app_key", "");
    }

    public String getChannel() {
        return mSettings.getProperty("channel", "");
    }

    public String getConfigUrl() {
        return mSettings.getProperty("config_url", "");
    }

    public String getWxAppId() {
        return mSettings.getProperty("wx_app_id", "");
    }

    public String getDdAppId() {
        return mSettings.getProperty("dd_app_id", "");
    }

    public String getWeiboAppKey() {
        return mSettings.getProperty("weibo_app_key", "");
    }

    public String getShareUrl() {
        return mSettings.getProperty("share_url", "");
    }

    public boolean isDebugMode() {
        // parseBoolean is true only for "true" in any letter case, so "1" or "yes" leave debug
        // off.
        return Boolean.parseBoolean(mSettings.getProperty("debug", "false"));
    }

    /**
     * Made once on the first call and kept in preferences, so it stays the same across runs.
     */
    public synchronized String getDeviceId() {
        // Being synchronized keeps two first callers from making different ids; after the first
        // call the field is returned without reading preferences.
        if (mDeviceId == null) {
            SharedPreferences sp = mContext.getSharedPreferences(
                    SharePreferenceName.SharedPreferences.toString(), Context.MODE_PRIVATE);
            mDeviceId = sp.getString(KEY_DEVICE_ID, null);
            if (mDeviceId == null) {
                // A random UUID without its four dashes is 32 hex characters; apply writes it in
                // the background.
                mDeviceId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_DEVICE_ID, mDeviceId).apply();
            }
        }
        return mDeviceId;
    }

    public String encrypt(String str) {
        // Delegates to whichever IBasaltService ServiceLocator returns on each call.
        return ServiceLocator.get(IBasaltService.class).encrypt(str);
    }

    /** A value that does not decrypt gives "", which the JSON readers reject as unparsable. */
    public String decrypt(String str) {
        String plain = ServiceLocator.get(IBasaltService.class).decrypt(str);
        return plain == null ? "" : plain;
    }
}
