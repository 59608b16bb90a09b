package com.torvinia.driver;

import android.app.Application;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The program's start: hands the app context to the parts that need it.
 */
public class DriverApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        unnamed.ContextHolder.getInstance().setAppContext(this);
        unnamed.ServiceLocator.init(this);
        AMapAppGlobal.setApplication(this);
        unnamed.RouteTracker.Feeder routeFeeder = new unnamed.RouteTracker.Feeder();
        registerActivityLifecycleCallbacks(routeFeeder);
        registerComponentCallbacks(routeFeeder);
    }
}
