package com.amap.location.sdkh;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The location service's debug switches: SDK debug log and RTK mock. They are kept in
 * SharedPreferences, so they hold after a restart.
 */
public class AmapLocationService {
    private static final String PREFS = "amap_location_debug";
    private static final String KEY_DEBUG_LOG = "debug_log_enable";
    private static final String KEY_RTK_MOCK = "rtk_mock_enable";

    private static final AmapLocationService INSTANCE = new AmapLocationService();

    public static AmapLocationService getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AMapAppGlobal.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isDebugLogEnable() {
        return prefs().getBoolean(KEY_DEBUG_LOG, false);
    }

    public void setDebugLogEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_DEBUG_LOG, enable).apply();
    }

    public boolean isRTKMockEnable() {
        return prefs().getBoolean(KEY_RTK_MOCK, false);
    }

    /**
     * Takes effect when the location engine next starts.
     */
    public void enableRTKMock(boolean enable) {
        prefs().edit().putBoolean(KEY_RTK_MOCK, enable).apply();
    }
}
