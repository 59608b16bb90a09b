package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * The main-thread scheduler: RxJava 2 work posted to the main looper through MainScheduler.
 */
public final class do1 {

    private static final Scheduler MAIN = Schedulers.from(
            task -> MainScheduler.getInstance().schedule(task, 0, TimeUnit.MILLISECONDS));

    private do1() {
    }

    /** mainThread */
    public static Scheduler o0o00o0o00o00oo() {
        return MAIN;
    }
}
