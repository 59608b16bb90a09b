package com.amap.api.services.a;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks later on the main thread.
 */
public final class MainThreadPoster {
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    /**
     * Posts the task on the main thread after the delay in milliseconds.
     */
    public static void postDelayed(Runnable task, long delay) {
        MAIN_HANDLER.postDelayed(task, delay);
    }

    /**
     * Takes back a task posted by postDelayed that has not run yet.
     */
    public static void removeCallbacks(Runnable task) {
        MAIN_HANDLER.removeCallbacks(task);
    }
}
