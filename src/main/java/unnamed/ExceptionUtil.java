/*
 * Writes caught throwables to logcat at error level under one tag. reportException also sends the
 * stack-trace text to the log collection service from ServiceLocator, under the tag and key
 * "exception".
 */
package unnamed;

import android.util.Log;

import com.valdevia.android.alc.api.IAlcService;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs caught exceptions; reportException also sends them to the app's log collection.
 */
public final class ExceptionUtil {

    private static final String TAG = "ExceptionUtil";

    private ExceptionUtil() {
    }

    public static void logException(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void handleException(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void reportException(Throwable e) {
        Log.e(TAG, e.toString(), e);
        Map<String, String> log = new HashMap<>();
        log.put("exception", getStackTraceString(e));
        // The service lookup comes after the logcat line, so the line is written even if this call
        // throws.
        ServiceLocator.get(IAlcService.class).addALCLog("exception", log);
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
