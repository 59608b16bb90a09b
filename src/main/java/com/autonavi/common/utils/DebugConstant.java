package com.autonavi.common.utils;

/**
 * Build flag: off in a release build.
 */
public final class DebugConstant {
    public static boolean DEBUG = false;

    private DebugConstant() {
    }
}
