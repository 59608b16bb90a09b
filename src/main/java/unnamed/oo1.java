package unnamed;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A group of subscriptions; hands on to RxJava 2's {@link CompositeDisposable}.
 */
public final class oo1 {

    private final CompositeDisposable composite = new CompositeDisposable();

    /** add */
    public boolean o0o0o(qo1 disposable) {
        return composite.add(disposable);
    }

    /** clear: disposes every subscription held; the group stays usable for new ones. */
    public void o0o00o0o00o00oo() {
        composite.clear();
    }
}
