package com.autonavi.amap.app;

import android.app.Application;

/**
 * Holds the app, set by the program's start.
 */
public final class AMapAppGlobal {
    private static volatile Application sApplication;

    private AMapAppGlobal() {
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
