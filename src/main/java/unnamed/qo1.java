package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * A subscription that can be cancelled; hands on to RxJava 2's {@link Disposable}.
 */
public final class qo1 implements Disposable {

    private final Disposable disposable;

    qo1(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}
