/*
 * Logs a caught throwable with its stack trace at warning level, under the tag LogUtil.
 */
package unnamed;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e.toString(), e);
    }
}
