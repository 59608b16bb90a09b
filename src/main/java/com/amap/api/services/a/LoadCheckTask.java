package com.amap.api.services.a;

import unnamed.DelayedTaskQueue;
import unnamed.TaskScheduler;

/**
 * The load check that runs {@link TaskScheduler#LOAD_CHECK_DELAY_MS} after
 * {@link TaskScheduler#initialize}: when no app thread is busy by then, the tasks that the delayed
 * queue still holds back need not wait for the load monitor, and are released.
 */
public final class LoadCheckTask implements Runnable {
    private final TaskScheduler scheduler;

    public LoadCheckTask(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        if (scheduler.taskQueue instanceof DelayedTaskQueue && TaskScheduler.getThreadLoad() == 0) {
            ((DelayedTaskQueue) scheduler.taskQueue).flush();
        }
    }
}
