package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the executor it wraps.
 */
public class TaskExecutor implements Executor {

    private final Executor mExecutor;

    public TaskExecutor(Executor executor) {
        this.mExecutor = executor;
    }

    @Override
    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
