package com.amap.api.services.a;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks later on the main thread.
 */
public final class v10 {
    public static final Handler a = new Handler(Looper.getMainLooper());

    private v10() {
    }

    /**
     * Posts the task on the main thread after the delay in milliseconds.
     */
    public static void a(Runnable task, long delay) {
        a.postDelayed(task, delay);
    }

    /**
     * Takes back a task posted by a that has not run yet.
     */
    public static void c(Runnable task) {
        a.removeCallbacks(task);
    }
}
