package com.amap.api.services.a;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task of the scheduler's pool. Waiting tasks run highest priority first, and in the order they
 * were made when their priorities are equal.
 */
public class PriorityTask implements Runnable, Comparable<PriorityTask> {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final Runnable runnable;
    public final int priority;
    public final String name;
    /**
     * Runs as soon as a pool thread is free: a queue that holds tasks back never holds this one.
     */
    public final boolean immediate;
    private final long sequence = SEQUENCE.getAndIncrement();

    public PriorityTask(int priority, Runnable runnable) {
        this(runnable, priority, null, false);
    }

    public PriorityTask(Runnable runnable, int priority, String name, boolean immediate) {
        this.runnable = runnable;
        this.priority = priority;
        this.name = name;
        this.immediate = immediate;
    }

    /**
     * The task's work: runs the wrapped runnable. Tasks that carry their own work override it.
     */
    public void doWork() {
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public final void run() {
        doWork();
    }

    @Override
    public final int compareTo(PriorityTask other) {
        if (priority != other.priority) {
            return priority > other.priority ? -1 : 1;
        }
        return Long.compare(sequence, other.sequence);
    }
}
