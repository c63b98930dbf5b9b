/*
 * Maps each symbol to a thread-safe bar list. Readers may iterate a list while writers append to
 * it, because CopyOnWriteArrayList iterates over a snapshot.
 */
package com.drateto.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chart bars per symbol; a symbol's list is made on first use and kept.
 */
public final class ChartStore {
    final Map<String, CopyOnWriteArrayList<Bar>> lists = new ConcurrentHashMap<>();

    public CopyOnWriteArrayList<Bar> getList(String ric) {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent first calls for one
        // symbol get the same list.
        return lists.computeIfAbsent(ric, k -> new CopyOnWriteArrayList<Bar>());
    }
}
