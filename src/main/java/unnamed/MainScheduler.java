/*
 * Runs tasks on the main looper after a delay given in any TimeUnit.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on the main looper.
 */
public final class MainScheduler {

    private static final MainScheduler INSTANCE = new MainScheduler();

    private MainScheduler() {
    }

    public static MainScheduler getInstance() {
        return INSTANCE;
    }

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        // Each call makes a new Handler. toMillis drops sub-millisecond parts, so 500 microseconds
        // posts with no delay.
        new Handler(Looper.getMainLooper()).postDelayed(task, unit.toMillis(delay));
    }
}
