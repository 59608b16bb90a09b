package com.autonavi.minimap.ajx3.util;

import android.content.res.Resources;

/**
 * Dimension conversions on the device's display metrics.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * Converts dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dipToPixel(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
