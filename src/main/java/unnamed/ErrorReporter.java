package unnamed;

import android.util.Log;

public final class ErrorReporter {

    /**
     * Writes the report to the error log under its type as tag.
     */
    public static void report(String type, String content) {
        Log.e(type, content);
    }
}
