package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory helpers.
 */
public final class MemoryUtil {

    private MemoryUtil() {
    }

    /**
     * The system's memory state, or null without a context or an ActivityManager.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }
}
