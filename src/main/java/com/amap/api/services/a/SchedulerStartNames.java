package com.amap.api.services.a;

import java.util.LinkedList;

/**
 * Names that the scheduler reads when it starts.
 */
public final class SchedulerStartNames {
    public static final LinkedList<String> NAMES = new LinkedList<>();

    private SchedulerStartNames() {
    }
}
