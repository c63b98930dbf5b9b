/*
 * Static helpers that mostly pass the work on to StockVo's formatters; calcRatio does its own
 * arithmetic in long.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.ui.model.stock.StockVo;

/** Number texts of the stock chart screens; prices are ints scaled by 10^decimals. */
public class ChartFormat {

    /** The price's change from the base in 1/10000 (basis points); 0 while the base is unknown. */
    public static int calcRatio(int price, int base) {
        // Working in long keeps (price - base) * 10000 from overflowing int. For example, price
        // 1050 and base 1000 give 500, a 5% rise. The division truncates toward zero.
        return base == 0 ? 0 : (int) ((price - base) * 10000L / base);
    }

    /** A price as text, "--" for 0. */
    public static String formatPrice(int value, int decimals) {
        return StockVo.formatPrice(value, decimals);
    }

    /** Latest minus previous close with a sign, "--" while either is 0. */
    public static String formatChange(int latest, int prevClose, int decimals) {
        return StockVo.formatChange(latest, prevClose, decimals);
    }

    /** The change in percent without "%": "-x" when down, "x" when up, "0.00" level, "--" unknown. */
    public static String formatPercent(int latest, int prevClose) {
        String percent = StockVo.formatPercent(latest, prevClose);
        // Only a leading "+" is dropped, so falls keep their "-".
        return percent.startsWith("+") ? percent.substring(1) : percent;
    }
}
