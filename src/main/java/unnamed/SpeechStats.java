package unnamed;

/**
 * Speech statistics: each report goes to the app's event log under its name.
 */
public final class SpeechStats {

    private static final SpeechStats INSTANCE = new SpeechStats();

    private SpeechStats() {
    }

    public static SpeechStats getInstance() {
        return INSTANCE;
    }

    public void report(String name, int code, String msg) {
        Logger.getInstance().log(name, code, msg);
    }
}
