/*
 * An eagerly built singleton that wraps one ChartStore, so every caller of getInstance reads and
 * adds to the same per-symbol bar lists.
 */
package com.drateto.core;

/**
 * The process-wide store of five-day chart bars.
 */
public final class FiveDayChartSource {
    static final FiveDayChartSource instance = new FiveDayChartSource();
    public final ChartStore store = new ChartStore();

    public static FiveDayChartSource getInstance() {
        return instance;
    }
}
