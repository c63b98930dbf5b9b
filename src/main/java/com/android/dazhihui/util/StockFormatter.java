/*
 * Turns the stock screens' raw integer prices and rates into text and picks ARGB colours for rises
 * and falls. Prices and rates go through StockVo.formatPrice, and every colour comes from
 * getSignColor.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.model.stock.StockVo;

import java.math.BigDecimal;

/**
 * Prices and figures as the stock screens show them.
 */
public class StockFormatter {

    /** -1, 0 or 1 as price a is below, at or above price b (texts; empty or "--" count as 0). */
    public static int comparePrice(String a, String b) {
        // Both texts go through NumberUtils.parseDouble, so "--" and empty compare equal to "0".
        // signum turns Double.compare's result into -1, 0 or 1.
        return Integer.signum(Double.compare(NumberUtils.parseDouble(a), NumberUtils.parseDouble(b)));
    }

    /** A price scaled by 10^decimals as text, "--" for 0. */
    public static String formatPrice(int value, int decimals) {
        return StockVo.formatPrice(value, decimals);
    }

    /** A change rate in 0.01% as a number without sign or "%" ("-" when falling); "--" while the price is. */
    public static String formatChangeRate(int rate, String priceText) {
        // valueOf(rate, 2) moves the decimal point two places, so 1234 gives "12.34" and -56 gives
        // "-0.56". priceText must not be null.
        return priceText.equals("--") ? "--" : BigDecimal.valueOf(rate, 2).toPlainString();
    }

    /** A rate in 0.01% as a number without "%", "--" for 0. */
    public static String formatRate(int rate) {
        return StockVo.formatPrice(rate, 2);
    }

    /** The colour of a change given plus 10000: red above 10000, green below, grey at it. */
    public static int getChangeColor(int changePlus10000) {
        // For example, 10150 gives 150, which is red, and 9900 gives -100, which is green.
        return getSignColor(changePlus10000 - 10000);
    }

    /** Red for a positive value, green for a negative one, grey for 0. */
    public static int getSignColor(double value) {
        return value > 0 ? 0xFFEF3939 : value < 0 ? 0xFF4CA92A : 0xFF999999;
    }
}
