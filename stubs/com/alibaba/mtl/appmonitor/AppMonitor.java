// Stand-in for the analytics SDK's AppMonitor (com.alibaba.mtl.appmonitor), which no registry
// serves: counters are kept in memory, each commit adding to its point's total, and logged instead
// of uploaded.
package com.alibaba.mtl.appmonitor;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AppMonitor {
    private static final String TAG = "AppMonitor";

    private AppMonitor() {
    }

    public static final class Counter {
        private static final Map<String, Double> TOTALS = new HashMap<>();

        private Counter() {
        }

        public static void commit(String module, String monitorPoint, double value) {
            commit(module, monitorPoint, null, value);
        }

        public static void commit(String module, String monitorPoint, String arg, double value) {
            String key = module + "." + monitorPoint;
            double total;
            synchronized (TOTALS) {
                Double old = TOTALS.get(key);
                total = (old == null ? 0 : old) + value;
                TOTALS.put(key, total);
            }
            Log.i(TAG, key + " +" + value + " = " + total + (arg == null ? "" : " " + arg));
        }
    }
}
