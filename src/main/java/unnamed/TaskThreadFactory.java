/*
 * Creates the scheduler's pool threads, naming each "TaskScheduler#" plus a counter starting at 1,
 * the prefix getThreadLoad skips.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory for the scheduler's thread pool
 */
public final class TaskThreadFactory implements ThreadFactory {

    public final AtomicInteger threadNumber = new AtomicInteger(0);

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "TaskScheduler#" + threadNumber.incrementAndGet());
    }
}
