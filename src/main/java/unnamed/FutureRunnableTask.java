/*
 * Runs the wrapped Runnable as a Callable and records the current thread as runner while it runs.
 * On return or throw it sets DONE_MARKER and clears runner; failures also go to
 * RxJavaPlugins.onError before being rethrown.
 */
package unnamed;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class FutureRunnableTask extends FutureTaskBase implements Callable<Void> {

	private static final long serialVersionUID = 1811839108042568751L;

	public FutureRunnableTask(Runnable task, boolean limiting) {
		super(task, limiting);
	}

	@Override
	public Void call() {
		runner = Thread.currentThread();
		try {
			task.run();
		} catch (Throwable t) {
			// mark finished before the failure is reported and rethrown
			lazySet(DONE_MARKER);
			runner = null;
			RxJavaPlugins.onError(t);
			throw t;
		}
		lazySet(DONE_MARKER);
		runner = null;
		return null;
	}
}
