package com.amap.api.services.a;

import unnamed.TaskScheduler;

/**
 * Posted on the main thread by {@link TaskScheduler#postDelayedTask}; when its delay is over it
 * hands its task to the scheduler's pool.
 */
public final class DelayedTaskSubmitter implements Runnable {
    private final TaskScheduler scheduler;
    private final Runnable task;

    public DelayedTaskSubmitter(TaskScheduler scheduler, Runnable task) {
        this.scheduler = scheduler;
        this.task = task;
    }

    @Override
    public final void run() {
        scheduler.execute(task);
    }
}
