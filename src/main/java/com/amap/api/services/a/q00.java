package com.amap.api.services.a;

import java.util.LinkedList;

/**
 * Names that the scheduler reads when it starts.
 */
public final class q00 {
    public static final LinkedList<String> a = new LinkedList<>();

    private q00() {
    }
}
