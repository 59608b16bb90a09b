/*
 * A process-wide singleton with no state of its own: each of its four methods forwards straight to
 * AmapLocationService's singleton, so a switch read or set here is the same stored value as there.
 */
package com.amap.location.sdk.fusion;

import com.amap.location.sdkh.AmapLocationService;

/**
 * The fusion location manager's debug switches: the same switches as AmapLocationService, which
 * holds them.
 */
public class LocationManagerProxy {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final LocationManagerProxy INSTANCE = new LocationManagerProxy();

    public static LocationManagerProxy getInstance() {
        return INSTANCE;
    }

    public boolean isDebugLogEnable() {
        return AmapLocationService.getInstance().isDebugLogEnable();
    }

    public void setDebugLogEnable(boolean enable) {
        AmapLocationService.getInstance().setDebugLogEnable(enable);
    }

    public boolean isRTKMockEnable() {
        return AmapLocationService.getInstance().isRTKMockEnable();
    }

    public void enableRTKMock(boolean enable) {
        AmapLocationService.getInstance().enableRTKMock(enable);
    }
}
