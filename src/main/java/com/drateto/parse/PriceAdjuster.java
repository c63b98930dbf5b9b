/*
 * Converts a price with a linear adjustment whose factors a, b, c and d are the name, pinyin,
 * subType and market of a StockKey, read as doubles. adjustForward computes v*(1+b+d) + (a - c*d),
 * and adjustBackward solves that formula for v. A price that does not parse returns "0".
 */
package com.drateto.parse;

import com.drateto.model.StockKey;
import com.drateto.util.NumberUtils;

public final class PriceAdjuster {
    public static String adjustForward(String price, StockKey si) {
        double v;
        String result = "0";
        try {
            v = Double.parseDouble(price);
        } catch (Exception e) {
            return result;
        }
        double a = NumberUtils.toDouble(si.name);
        double b = NumberUtils.toDouble(si.pinyin);
        double c = NumberUtils.toDouble(si.subType);
        double d = NumberUtils.toDouble(si.market);
        // Example: v=10, a=0.5, b=0.1, c=0.2, d=0 gives 10*1.1 + 0.5 = 11.5, and adjustBackward
        // turns 11.5 back into (11.5-0.5)/1.1 = 10.
        result = String.valueOf((v * (b + 1.0d + d)) + (a - (c * d)));
        return result;
    }

    // Inverse of adjustForward
    public static String adjustBackward(String price, StockKey si) {
        double v;
        String result = "0";
        try {
            v = Double.parseDouble(price);
        } catch (Exception e) {
            return result;
        }
        double a = NumberUtils.toDouble(si.name);
        double b = NumberUtils.toDouble(si.pinyin);
        double c = NumberUtils.toDouble(si.subType);
        double d = NumberUtils.toDouble(si.market);
        result = String.valueOf((v - (a - (c * d))) / ((1.0d + b) + d));
        return result;
    }

    public static String normalizeDate(String dateTime) {
        // Keeps the text before the first space and removes hyphens, so "YYYY-MM-DD hh:mm" becomes
        // "YYYYMMDD". A null argument throws.
        return dateTime.split(" ")[0].replaceAll("-", "");
    }
}
