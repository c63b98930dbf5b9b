/*
 * Wraps the drateto number parsing and java.text.DecimalFormat, so app code converts feed text and
 * formats numbers through one class.
 */
package com.android.dazhihui.util;

import java.text.DecimalFormat;

public class NumberUtils {
    /** A number; empty, "--" or bad text gives 0. */
    public static double parseDouble(String value) {
        return com.drateto.util.NumberUtils.toDouble(value);
    }

    /** An integer; empty, "--" or bad text gives 0. */
    public static int parseInt(String value) {
        return com.drateto.util.NumberUtils.toInt(value);
    }

    /** A number in a DecimalFormat pattern such as "0.00". */
    public static String format(double value, String pattern) {
        // A new DecimalFormat is made on every call and uses the default locale, so "0.00" turns
        // 3.14159 into "3.14", or "3,14" where the comma is the decimal sign.
        return new DecimalFormat(pattern).format(value);
    }
}
