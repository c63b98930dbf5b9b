package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.util.NumberUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A trade message: a request being built (function id and fields) or a parsed reply (success
 * flag, header fields such as 21009 error text and 1289 total, rows of field to value).
 * <p>
 * Encoding (UTF-8 text): records split by \u0003, the first one the header and each further one
 * a row; a record's fields split by \u0001, each "key=value". The header holds "func" (function
 * id), in a reply "ok" ("1" on success), and the message's own fields.
 */
public class TradeResult {
    public static final char FIELD = '\u0001';
    public static final char RECORD = '\u0003';

    private final Map<String, String> header = new LinkedHashMap<>();
    /** The reply's rows, field id to value. */
    public Hashtable[] rows;

    public TradeResult(String functionId) {
        this.header.put("func", functionId);
    }

    private TradeResult() {
    }

    public TradeResult put(String field, String value) {
        this.header.put(field, value == null ? "" : value);
        return this;
    }

    public TradeResult put(String field, int value) {
        return put(field, String.valueOf(value));
    }

    public byte[] build() {
        StringBuilder text = new StringBuilder();
        append(text, this.header);
        if (this.rows != null) {
            for (Map<?, ?> row : this.rows) {
                text.append(RECORD);
                append(text, row);
            }
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void append(StringBuilder text, Map<?, ?> record) {
        int start = text.length();
        for (Map.Entry<?, ?> field : record.entrySet()) {
            if (text.length() > start) {
                text.append(FIELD);
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
    }

    /** Reads a message; null or empty data gives an empty, unsuccessful result. */
    public static TradeResult parse(byte[] data) {
        TradeResult result = new TradeResult();
        if (data == null || data.length == 0) {
            return result;
        }
        String[] records = new String(data, StandardCharsets.UTF_8).split(String.valueOf(RECORD), -1);
        result.header.putAll(fields(records[0]));
        List<Hashtable> rows = new ArrayList<>();
        for (int i = 1; i < records.length; i++) {
            Hashtable<String, String> row = new Hashtable<>();
            row.putAll(fields(records[i]));
            rows.add(row);
        }
        result.rows = rows.toArray(new Hashtable[0]);
        return result;
    }

    private static Map<String, String> fields(String record) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : record.split(String.valueOf(FIELD), -1)) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return fields;
    }

    /** A header field of a message's raw text (ResponseUtils.decodeString), or null. */
    public static String extractField(String raw, String field) {
        if (raw == null) {
            return null;
        }
        int end = raw.indexOf(RECORD);
        return fields(end < 0 ? raw : raw.substring(0, end)).get(field);
    }

    public boolean isSuccess() {
        return "1".equals(this.header.get("ok"));
    }

    public int getRowCount() {
        return this.rows == null ? 0 : this.rows.length;
    }

    /** A header field, or null. */
    public String getString(String field) {
        return this.header.get(field);
    }

    /** A field of a row, or null when the row or the field is absent. */
    public String getString(int row, String field) {
        if (row < 0 || row >= getRowCount()) {
            return null;
        }
        return (String) this.rows[row].get(field);
    }

    public String getString(int row, String field, String defaultValue) {
        String value = getString(row, field);
        return value == null ? defaultValue : value;
    }

    public int getInt(String field) {
        return NumberUtils.parseInt(getString(field));
    }

    public int getInt(int row, String field) {
        return NumberUtils.parseInt(getString(row, field));
    }
}
