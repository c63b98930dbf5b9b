/*
 * Turns amount text into display text for the app's screens and provides a usage-counting hook
 * with an empty body.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.delegate.model.AccountManager;

public class Functions {
    /** An amount with two decimals; "--" when there is none; text that is no number as it is. */
    public static String formatNumber(String value) {
        // Text made only of whitespace also gets "--", so formatDecimal never sees a blank value.
        if (value == null || value.trim().isEmpty()) {
            return "--";
        }
        return AccountManager.formatDecimal(value, 2);
    }

    /** Usage counting: a stand-in for the analytics service, which this build has not. */
    public static void countEvent(String name, int eventId) {
    }
}
