package com.amap.api.services.a;

import android.app.Application;
import android.content.Context;

/**
 * The task scheduler's settings.
 */
public final class SchedulerSettings {
    public static final String PREFS_NAME = "task_scheduler";
    public static final String KEY_DELAY_QUEUE = "delay_queue";

    private SchedulerSettings() {
    }

    /**
     * Whether the scheduler uses its delayed queue: the app's "delay_queue" setting, off when it
     * is unset or when there is no app yet.
     */
    public static boolean isDelayQueueEnabled(Application application) {
        if (application == null) {
            return false;
        }
        return application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_DELAY_QUEUE, false);
    }
}
