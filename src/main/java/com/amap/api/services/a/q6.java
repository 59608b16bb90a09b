package com.amap.api.services.a;

/**
 * Center part of a tab style model; a is its type ("title", "normalIcon", "bigIcon", "lottie",
 * "carousel").
 */
public class q6 {
    public String a;

    @Override
    public String toString() {
        return "CenterModel{type='" + a + "'}";
    }
}
