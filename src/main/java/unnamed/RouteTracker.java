package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's page route: open pages in the order they opened, the newest last. {@link Feeder},
 * registered by the program's start, keeps it up to date on the main thread.
 */
public final class RouteTracker {

    public static final ArrayList<PageRecord> route = new ArrayList<>();

    @Nullable
    public static TrackedPage getCurrent() {
        return getByIndex(route.size() - 1);
    }

    /**
     * Index 0 is the first page still open; null when out of range.
     */
    @Nullable
    public static TrackedPage getByIndex(int index) {
        return index >= 0 && index < route.size() ? route.get(index).page : null;
    }

    public static List<PageRecord> getRouteTargets() {
        return new ArrayList<>(route);
    }

    @Nullable
    public static Class<?> getCurrentClass() {
        TrackedPage current = getCurrent();
        return current == null ? null : current.activity.getClass();
    }

    /**
     * Every open page now shows with the new configuration.
     */
    public static void onConfigurationChanged(Configuration config) {
        for (PageRecord record : route) {
            record.configuration = new Configuration(config);
        }
    }

    /**
     * Adds each page as it is created and drops it when destroyed; configuration changes go
     * through CallbackRegistry.
     */
    public static final class Feeder implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            route.add(new PageRecord(new TrackedPage(activity),
                    new Configuration(activity.getResources().getConfiguration())));
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            for (int i = route.size() - 1; i >= 0; i--) {
                if (route.get(i).page.activity == activity) {
                    route.remove(i);
                }
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            CallbackRegistry.onConfigurationChanged(newConfig);
        }

        @Override
        public void onLowMemory() {
        }
    }
}
