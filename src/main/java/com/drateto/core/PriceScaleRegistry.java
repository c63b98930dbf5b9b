/*
 * Keeps a static map from market key to ScaleEntry. load fills it from the market info body, put
 * adds single entries and find reads them. Because it is a ConcurrentHashMap, loading and reading
 * can happen on different threads.
 */
package com.drateto.core;

import com.drateto.parse.Delimiters;
import com.drateto.util.NumberUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Price scales keyed by market type, or by market type followed by the code or kind.
 */
public final class PriceScaleRegistry {
    static final Map<String, ScaleEntry> entries = new ConcurrentHashMap<>();

    public static ScaleEntry find(String key) {
        // A null key returns null here instead of reaching ConcurrentHashMap.get, which throws on
        // null keys.
        return key == null ? null : entries.get(key);
    }

    public static void put(String key, ScaleEntry entry) {
        entries.put(key, entry);
    }

    /**
     * Adds the entries of a market info body: rows of key, scale, unit, precision.
     */
    public static void load(String marketInfo) {
        for (String row : marketInfo.split(Delimiters.ROW)) {
            String[] f = row.split(Delimiters.FIELD);
            // Rows that do not have exactly four fields are skipped. A later row with the same key
            // replaces the earlier one, so a row of key, "3", "1000", "2" gives scale 3, unit 1000
            // and precision 2.
            if (f.length == 4) {
                ScaleEntry entry = new ScaleEntry();
                // Text that is not a number becomes 0 instead of throwing.
                entry.scale = NumberUtils.toInt(f[1]);
                entry.unit = NumberUtils.toInt(f[2]);
                entry.precision = NumberUtils.toInt(f[3]);
                entries.put(f[0], entry);
            }
        }
    }
}
