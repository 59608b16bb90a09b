/*
 * Tests a static registry that maps pages to callbacks and interceptors and records opened
 * activities as route entries. Changes made on the main thread take effect at once. The same calls
 * from a worker thread are posted and only land when the main looper runs. The second test opens
 * two activities and checks the current page, lookup by index, a configuration change copied into
 * the route entries, and removal of a destroyed page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import com.torvinia.driver.k10.M12Activity;
import com.torvinia.driver.l11.N13Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackRegistryTest {

    @Test
    public void changesApplyAtOnceOnMainAndQueuedFromOtherThreads() throws Exception {
        TrackedPage page = new TrackedPage(null);
        PageCallback callback = new PageCallback() { };
        PageInterceptor interceptor = new PageInterceptor() { };
        // A null callback is accepted without error, and the page still reports none.
        CallbackRegistry.addCallback(page, null);
        assertNull(CallbackRegistry.getCallback(page));
        CallbackRegistry.addCallback(page, callback);
        CallbackRegistry.addInterceptor(page, interceptor);
        assertSame(callback, CallbackRegistry.getCallback(page));
        assertSame(interceptor, CallbackRegistry.getInterceptorMap().get(page));

        Thread worker = new Thread(() -> {
            CallbackRegistry.removeCallback(page);
            CallbackRegistry.removeInterceptor(page);
        });
        worker.start();
        worker.join();
        // The worker's removals are still queued on the main looper, so the callback remains until
        // the looper is idled.
        assertSame(callback, CallbackRegistry.getCallback(page));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CallbackRegistry.getCallback(page));
        assertNull(CallbackRegistry.getInterceptorMap().get(page));
    }

    @Test
    public void deprecatedCallsAnswerFromPagesReallyOpened() {
        // The route list is static and may already hold entries from earlier tests in the same
        // process, so indexes are taken relative to its size here.
        int before = CallbackRegistry.getRouteTargets().size();
        Activity first = Robolectric.buildActivity(M12Activity.class).setup().get();
        ActivityController<N13Activity> second = Robolectric.buildActivity(N13Activity.class).setup();
        assertSame(second.get(), CallbackRegistry.getCurrent().activity);
        assertSame(N13Activity.class, CallbackRegistry.getCurrentClass());
        assertSame(first, CallbackRegistry.getByIndex(before).activity);
        // Only two pages were added, so the index two past the starting size is out of range and
        // gives null.
        assertNull(CallbackRegistry.getByIndex(before + 2));

        Configuration land = new Configuration(first.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change sent through the application is expected to reach the stored
        // configuration of the newest route entry.
        RuntimeEnvironment.getApplication().onConfigurationChanged(land);
        List<PageRecord> route = CallbackRegistry.getRouteTargets();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, route.get(before + 1).configuration.orientation);

        // Destroying the second activity removes its route entry and makes the first activity
        // current again.
        second.pause().stop().destroy();
        assertSame(first, CallbackRegistry.getCurrent().activity);
        assertEquals(before + 1, CallbackRegistry.getRouteTargets().size());
    }
}
