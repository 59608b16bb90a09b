package unnamed;

import io.reactivex.ObservableEmitter;

/**
 * The emitter handed to an {@link io1} source; hands on to RxJava 2's {@link ObservableEmitter}.
 */
public final class jo1<T> {

    private final ObservableEmitter<T> emitter;

    jo1(ObservableEmitter<T> emitter) {
        this.emitter = emitter;
    }

    /** onNext */
    public void o00o0oo00o0o0o0o(T value) {
        emitter.onNext(value);
    }

    public void onError(Throwable error) {
        emitter.onError(error);
    }

    public void onComplete() {
        emitter.onComplete();
    }

    public boolean isDisposed() {
        return emitter.isDisposed();
    }
}
