package com.android.dazhihui.util;

/**
 * Prices and figures as the stock screens show them.
 */
public class StockFormatter {

    /** -1, 0 or 1 as price a is below, at or above price b (texts; empty or "--" count as 0). */
    public static int comparePrice(String a, String b) {
        return Integer.signum(Double.compare(NumberUtils.parseDouble(a), NumberUtils.parseDouble(b)));
    }
}
