package unnamed;

import io.reactivex.ObservableSource;

/**
 * A source of values; RxJava 2's {@link ObservableSource}.
 */
public interface lo1<T> extends ObservableSource<T> {
}
