package com.drateto.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Price scales keyed by market type, or by market type followed by the code or kind.
 */
public final class PriceScaleRegistry {
    static final Map<String, ScaleEntry> entries = new ConcurrentHashMap<>();

    public static ScaleEntry find(String key) {
        return key == null ? null : entries.get(key);
    }

    public static void put(String key, ScaleEntry entry) {
        entries.put(key, entry);
    }
}
