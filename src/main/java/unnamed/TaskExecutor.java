package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the executor it wraps; a task that throws is logged instead of ending the thread.
 */
public class TaskExecutor implements Executor {

    private final Executor mExecutor;

    public TaskExecutor(Executor executor) {
        this.mExecutor = executor;
    }

    @Override
    public void execute(Runnable task) {
        mExecutor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                ExceptionUtil.handleException(e);
            }
        });
    }
}
