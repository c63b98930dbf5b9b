/*
 * Turns trade message bytes into UTF-8 text, the charset TradeResult writes, so that
 * TradeResult.extractField can read a header field without a full parse; null bytes give an empty
 * string.
 */
package com.android.dazhihui.ui.delegate.model;

import java.nio.charset.StandardCharsets;

public class ResponseUtils {
    /** The raw text of a trade message, for TradeResult.extractField. */
    public static String decodeString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
