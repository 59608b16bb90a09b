/*
 * Checks ServiceLocator's registration rules using three annotated classes. get returns null
 * before any registration, and a non-singleton gives a new instance on every call. The highest
 * priority wins, and a later registration at lower or equal priority does not displace it. A
 * singleton is shared under every interface it lists, and High's constructor receives a
 * ServiceContext that wraps the application.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valdevia.router.interfaces.annotation.RouterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    public interface Api {}

    public interface Other {}

    @RouterService(interfaces = {Api.class}, priority = 5)
    public static class Low implements Api {}

    @RouterService(interfaces = {Api.class, Other.class}, singleton = true, priority = 10)
    public static class High extends BaseService implements Api, Other {
        public High(ServiceContext context) {
            super(context);
        }
    }

    @RouterService(interfaces = {Other.class}, priority = 10)
    public static class SamePriority implements Other {}

    @Test
    public void registersByPrioritySingletonAndContextConstructor() {
        assertNull(ServiceLocator.get(Api.class));
        ServiceLocator.register(Low.class);
        Object low = ServiceLocator.get(Api.class);
        assertTrue(low instanceof Low);
        assertNotSame("not a singleton: a new instance each time", low, ServiceLocator.get(Api.class));

        ServiceLocator.register(High.class);
        // Registering Low again, and SamePriority at the same priority 10 under Other, leaves High
        // in place.
        ServiceLocator.register(Low.class);
        ServiceLocator.register(SamePriority.class);
        High high = (High) ServiceLocator.getService(Api.class);
        assertSame("one instance under every interface", high, ServiceLocator.get(Other.class));
        assertSame(high, ServiceLocator.get(Api.class));
        assertSame(RuntimeEnvironment.getApplication(), high.mAppContext.getContext());
        assertSame(ServiceLocator.get(AppRuntime.class).getAppContext(), high.mAppContext);
    }
}
