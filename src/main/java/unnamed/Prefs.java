package unnamed;

/**
 * Short name for the app's main preferences, the same store as PreferenceHelper.
 */
public final class Prefs extends PreferenceHelper {

    private static final Prefs INSTANCE = new Prefs();

    private Prefs() {
    }

    public static Prefs getInstance() {
        return INSTANCE;
    }
}
