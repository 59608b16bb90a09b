package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The IO scheduler: RxJava 2's {@link Schedulers#io()}.
 */
public final class xq1 {

    private xq1() {
    }

    /** io */
    public static Scheduler o0o0oo0o0oo00oooo() {
        return Schedulers.io();
    }
}
