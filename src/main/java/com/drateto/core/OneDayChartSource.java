/*
 * An eagerly built singleton that wraps one ChartStore, so every caller of getInstance reads and
 * adds to the same per-symbol intraday lists.
 */
package com.drateto.core;

/**
 * The process-wide store of intraday chart bars.
 */
public final class OneDayChartSource {
    static final OneDayChartSource instance = new OneDayChartSource();
    public final ChartStore store = new ChartStore();

    public static OneDayChartSource getInstance() {
        return instance;
    }
}
