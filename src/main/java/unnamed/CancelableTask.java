package unnamed;

/**
 * A task that TaskQueue can finish or cancel.
 */
public interface CancelableTask {
    void finish();

    boolean cancel(boolean mayInterruptIfRunning);
}
