/*
 * Builds a StringMap from text made of ROW-separated lines, where each line is split by FIELD into
 * a key part and a value. The key part is split on "_", and each piece becomes a map key.
 */
package com.drateto.parse;

import android.text.TextUtils;

import com.drateto.model.StringMap;

import java.util.Hashtable;

public final class KeyValueParser {
    private static final String[] fieldNames = {"id", "corporation"};

    public static StringMap parseKeyValues(String raw) {
        StringMap result = new StringMap();
        try {
            // The map is created only for non-empty input. Any failure is logged, and the result
            // is still returned.
            if (!TextUtils.isEmpty(raw)) {
                result.map = new Hashtable<>();
                String[] lines = raw.split(Delimiters.ROW);
                for (int i = 0; i < lines.length; i++) {
                    String[] pair = lines[i].split(Delimiters.FIELD);
                    if (pair != null && pair.length != 0) {
                        String[] keys = pair[0].split("_");
                        if (keys != null && keys.length != 0) {
                            for (String key : keys) {
                                try {
                                    // Only a key part with an underscore keeps the value: "A_B"
                                    // with "x" maps both A and B to "x", but a key part "C" maps C
                                    // to "" and drops its value. An underscored key with no value
                                    // part throws, and the inner catch skips that key.
                                    if (keys.length > 1) {
                                        result.map.put(key, pair[1]);
                                    } else {
                                        result.map.put(key, "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
