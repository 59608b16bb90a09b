package com.autonavi.common.utils;

/**
 * Build flags: both off in a release build.
 */
public final class DebugConstant {
    public static boolean DEBUG = false;
    public static boolean IS_PERFORMANCE = false;

    private DebugConstant() {
    }
}
