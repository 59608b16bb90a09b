package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A task run on a pool thread; the reference holds DONE_MARKER once the task has run.
 */
public abstract class FutureTaskBase extends AtomicReference<Future<?>> {

    private static final long serialVersionUID = 1L;

    public static final FutureTask<Void> DONE_MARKER = new FutureTask<Void>(new Runnable() {
        @Override
        public void run() {
        }
    }, null);

    public final Runnable task;

    public final boolean limiting;

    /** The thread running the task, null when it is not running. */
    public Thread runner;

    public FutureTaskBase(Runnable task, boolean limiting) {
        this.task = task;
        this.limiting = limiting;
    }
}
