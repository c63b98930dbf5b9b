/*
 * Splits brace-delimited text of comma-separated key=value pairs into FieldRow records, one per
 * "{" segment. When both type and kind are given, each value goes through NumberUtils.formatValue;
 * otherwise the text is kept as is. The two public methods have identical bodies, so for the same
 * input they return the same rows.
 */
package com.drateto.parse;

import android.text.TextUtils;

import com.drateto.core.FieldRow;
import com.drateto.util.NumberUtils;

import java.util.ArrayList;

public final class BlockParser {
    public static ArrayList<FieldRow> parseBlocks(String raw, String stype, String skind) {
        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (raw == null || raw.length() == 0) {
            return null;
        }
        // Example: "[{a=1,b=2},{c=3}]" splits into "[", "a=1,b=2}," and "c=3}]". The lone "[" is
        // skipped, the second segment gives keys a and b with values 1 and 2, and the third gives
        // key c with value 3.
        String[] by_bracket = raw.split("\\{");
        ArrayList<FieldRow> result = new ArrayList<>();
        if (by_bracket.length > 0) {
            for (int i = 0; i < by_bracket.length; i++) {
                // Only a segment that is exactly "[" is skipped. The empty text before a leading
                // "{" yields no pairs and is dropped by the size check below.
                if (!by_bracket[i].equals("[")) {
                    String[] pairs = by_bracket[i].split(",");
                    FieldRow row = new FieldRow();
                    row.keys = new ArrayList<>(pairs.length);
                    row.values = new ArrayList<>(pairs.length);
                    for (int j = 0; j < pairs.length; j++) {
                        if (!pairs[j].equals("")) {
                            // A pair without "=" (or "k=") splits into one part and is dropped. In
                            // "k=v=w" only "v" is kept.
                            String[] kv = pairs[j].split("=");
                            if (kv.length > 1 && kv[1] != null) {
                                row.keys.add(kv[0]);
                                // A value ending in "}" is cut at its first "}". A value ending in
                                // "}]" fails this test because it ends in "]", so the next branch
                                // cuts it the same way.
                                if (kv[1].endsWith("}")) {
                                    kv[1] = kv[1].split("\\}")[0];
                                } else if (kv[1].endsWith("}]")) {
                                    kv[1] = kv[1].split("\\}")[0];
                                }
                                if (TextUtils.isEmpty(stype) || TextUtils.isEmpty(skind)) {
                                    row.values.add(kv[1]);
                                } else {
                                    row.values.add(NumberUtils.formatValue(kv[1], stype, skind));
                                }
                            }
                        }
                    }
                    // A segment that produced no pairs adds no row, so the result can be empty but
                    // never holds empty rows.
                    if (row.keys != null && row.keys.size() > 0) {
                        result.add(row);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Follows parseBlocks step for step, with the same null return, skip rules and value
     * formatting.
     */
    public static ArrayList<FieldRow> parseBlocksAlt(String raw, String stype, String skind) {
        if (raw == null || raw.length() == 0) {
            return null;
        }
        String[] by_bracket = raw.split("\\{");
        ArrayList<FieldRow> result = new ArrayList<>();
        if (by_bracket.length > 0) {
            for (int i = 0; i < by_bracket.length; i++) {
                if (!by_bracket[i].equals("[")) {
                    String[] pairs = by_bracket[i].split(",");
                    FieldRow row = new FieldRow();
                    row.keys = new ArrayList<>(pairs.length);
                    row.values = new ArrayList<>(pairs.length);
                    for (int j = 0; j < pairs.length; j++) {
                        if (!pairs[j].equals("")) {
                            String[] kv = pairs[j].split("=");
                            if (kv.length > 1 && kv[1] != null) {
                                row.keys.add(kv[0]);
                                if (kv[1].endsWith("}")) {
                                    kv[1] = kv[1].split("\\}")[0];
                                } else if (kv[1].endsWith("}]")) {
                                    kv[1] = kv[1].split("\\}")[0];
                                }
                                if (TextUtils.isEmpty(stype) || TextUtils.isEmpty(skind)) {
                                    row.values.add(kv[1]);
                                } else {
                                    row.values.add(NumberUtils.formatValue(kv[1], stype, skind));
                                }
                            }
                        }
                    }
                    if (row.keys != null && row.keys.size() > 0) {
                        result.add(row);
                    }
                }
            }
        }
        return result;
    }
}
