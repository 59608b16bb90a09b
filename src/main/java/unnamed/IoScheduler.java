/*
 * Holds one process-wide TaskExecutor over a cached thread pool, which adds threads on demand and
 * reuses idle ones. wrap builds a separate TaskExecutor around any other executor.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pool for blocking work (disk, network).
 */
public final class IoScheduler extends TaskExecutor {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final IoScheduler INSTANCE = new IoScheduler();

    private IoScheduler() {
        super(Executors.newCachedThreadPool(r -> {
            // Names come from one shared counter: IoScheduler#1, #2 and so on.
            Thread thread = new Thread(r, "IoScheduler#" + COUNT.incrementAndGet());
            // Daemon threads don't keep the JVM running.
            thread.setDaemon(true);
            return thread;
        }));
    }

    public static IoScheduler getInstance() {
        return INSTANCE;
    }

    public static TaskExecutor wrap(Executor executor) {
        return new TaskExecutor(executor);
    }
}
