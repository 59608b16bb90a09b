package com.amap.api.services.a;

/**
 * Location helper that the location float view checks before it reaches the location manager; c()
 * gives its one instance.
 */
public final class dj {
    public static final dj a = new dj();

    private dj() {
    }

    public static dj c() {
        return a;
    }
}
