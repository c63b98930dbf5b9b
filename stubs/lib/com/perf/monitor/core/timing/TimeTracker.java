// Stand-in for the performance-monitoring library's timing probe (com.perf.monitor), which the app
// compiles against: it measures the time between a key's "start" and "end" marks and logs it.
package com.perf.monitor.core.timing;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class TimeTracker {
    private static final Map<String, Long> STARTS = new HashMap<>();

    /** Marks a phase of the timing under key: "start" notes the time, "end" logs the time since. */
    public static synchronized void mark(String key, String phase) {
        if ("start".equals(phase)) {
            STARTS.put(key, System.nanoTime());
        } else if ("end".equals(phase) && STARTS.containsKey(key)) {
            long millis = (System.nanoTime() - STARTS.remove(key)) / 1000000;
            Logger.getLogger("TimeTracker").info(key + ": " + millis + " ms");
        }
    }
}
