/*
 * Forwards to NumberUtils, so both parsers give the same results.
 */
package com.android.dazhihui.util;

public class ParseUtils {
    /** A number; empty, null or bad text gives 0. */
    public static double parseDouble(String value) {
        return NumberUtils.parseDouble(value);
    }
}
