package com.amap.api.services.a;

/**
 * Center part of a tab style model, with its type ("title", "normalIcon", "bigIcon", "lottie",
 * "carousel").
 */
public class CenterModel {
    public String type;

    @Override
    public String toString() {
        return "CenterModel{type='" + type + "'}";
    }
}
