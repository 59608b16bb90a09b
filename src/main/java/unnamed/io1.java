package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;

/**
 * An observable sequence; hands on to RxJava 2's {@link Observable}. Its callbacks may throw any
 * Throwable, which reaches the subscriber's error consumer.
 */
public final class io1<T> implements lo1<T> {

    /** Pushes the values of a new sequence into its emitter. */
    public interface OnSubscribe<T> {
        void subscribe(jo1<T> emitter) throws Throwable;
    }

    public interface Function<T, R> {
        R apply(T value) throws Throwable;
    }

    public interface Consumer<T> {
        void accept(T value) throws Throwable;
    }

    private final Observable<T> observable;

    private io1(Observable<T> observable) {
        this.observable = observable;
    }

    /** create */
    public static <T> io1<T> o0o0oo0o0oo00oooo(OnSubscribe<T> source) {
        return new io1<>(Observable.create(emitter -> {
            try {
                source.subscribe(new jo1<>(emitter));
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                emitter.onError(t);
            }
        }));
    }

    /** subscribeOn */
    public io1<T> oooo00ooo0oo00oo(Scheduler scheduler) {
        return new io1<>(observable.subscribeOn(scheduler));
    }

    /** flatMap */
    public <R> io1<R> o0oo00oo(Function<? super T, ? extends lo1<? extends R>> mapper) {
        return new io1<>(observable.flatMap(value -> call(mapper, value)));
    }

    /** observeOn */
    public io1<T> o0oo0o(Scheduler scheduler) {
        return new io1<>(observable.observeOn(scheduler));
    }

    /** subscribe with a value consumer and an error consumer */
    public qo1 o00o0o0o(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return new qo1(observable.subscribe(value -> run(onNext, value), error -> run(onError, error)));
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    private static <A> void run(Consumer<? super A> consumer, A value) throws Exception {
        call(v -> {
            consumer.accept(v);
            return null;
        }, value);
    }

    // RxJava 2's callbacks may throw only Exceptions: any other Throwable goes on wrapped.
    private static <A, B> B call(Function<? super A, ? extends B> function, A value) throws Exception {
        try {
            return function.apply(value);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
