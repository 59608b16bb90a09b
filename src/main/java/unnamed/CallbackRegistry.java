/*
 * Keeps two static maps keyed by TrackedPage: one maps each page to its PageCallback and the other
 * to its PageInterceptor. Adds and removes run at once when called on the main thread; from any
 * other thread they are posted through mainHandler, so every write to the maps happens on the main
 * thread. Lookups read the maps directly on whatever thread calls them. The deprecated route
 * getters and onConfigurationChanged forward to RouteTracker, isEnabled always returns false, and
 * init does nothing.
 */
package unnamed;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallbackRegistry {

    /**
     * Bound to the main Looper, so runnables posted from worker threads run on the main thread in
     * the order they were posted; an add followed by a remove from the same thread is applied in
     * that order.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Deprecated
    public static boolean isEnabled() {
        return false;
    }

    public static void init(Application app) {
        // Nothing to initialize.
    }

    /**
     * Holds one callback per page; adding again for an equal page replaces the earlier callback.
     */
    public static HashMap<TrackedPage, PageCallback> callbacks = new HashMap<>();
    /**
     * Returns the same map instance without a type, and the posted runnables write through it.
     */
    public static HashMap getCallbacks() {
        return callbacks;
    }

    /**
     * A null page or a null callback is ignored. Off the main thread the put is deferred, so a
     * getCallback made right after it may still return null until the main thread runs the post.
     */
    public static void addCallback(TrackedPage page, PageCallback callback) {
        if (page == null) {
            return;
        }
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callbacks.put(page, callback);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getCallbacks().put(page, callback);
                    }
                });
            }
        }
    }
    @Nullable
    public static PageCallback getCallback(TrackedPage page) {
        if (page == null) {
            return null;
        }
        // Returns null when the page has no entry or its deferred add has not run yet.
        return callbacks.get(page);
    }
    public static void removeCallback(TrackedPage page) {
        if (page == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callbacks.remove(page);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getCallbacks().remove(page);
                }
            });
        }
    }
    public static HashMap<TrackedPage, PageInterceptor> interceptors = new HashMap<>();
    @NonNull
    public static Map<TrackedPage, PageInterceptor> getInterceptorMap() {
        return interceptors;
    }
    public static HashMap getInterceptors() {
        return interceptors;
    }
    /**
     * Both arguments must be non-null, otherwise nothing is stored.
     */
    public static void addInterceptor(TrackedPage page, PageInterceptor interceptor) {
        if (page != null && interceptor != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                interceptors.put(page, interceptor);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getInterceptors().put(page, interceptor);
                    }
                });
            }
        }
    }
    public static void removeInterceptor(TrackedPage page) {
        if (page == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            interceptors.remove(page);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getInterceptors().remove(page);
                }
            });
        }
    }

    @Deprecated
    @Nullable
    public static TrackedPage getCurrent() {
        return RouteTracker.getCurrent();
    }
    @Deprecated
    @Nullable
    public static TrackedPage getByIndex(int index) {
        return RouteTracker.getByIndex(index);
    }
    @Deprecated
    public static List<PageRecord> getRouteTargets() {
        return RouteTracker.getRouteTargets();
    }
    @Deprecated
    @Nullable
    public static Class<?> getCurrentClass() {
        return RouteTracker.getCurrentClass();
    }


    public static ArrayList<PendingCallback> pendingCallbacks = new ArrayList<PendingCallback>();

    public static List<PendingCallback> getPendingCallbacks() {
        // Hands back a copy, so callers can change the result without touching pendingCallbacks.
        return new ArrayList<>(pendingCallbacks);
    }

    public static void onConfigurationChanged(Configuration config) {
        RouteTracker.onConfigurationChanged(config);
    }

}
