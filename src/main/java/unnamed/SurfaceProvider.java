/*
 * Declares getters for a Surface and a CountDownLatch, leaving both to implementers.
 */
package unnamed;

import android.view.Surface;

import java.util.concurrent.CountDownLatch;

public interface SurfaceProvider {
    Surface getSurface();
    CountDownLatch getReadyLatch();
}
