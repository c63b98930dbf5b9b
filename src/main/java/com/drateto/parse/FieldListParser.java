package com.drateto.parse;

import com.drateto.core.DictionaryCache;
import com.drateto.core.FieldRow;
import com.drateto.store.TokenStore;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds a single row that pairs each comma-separated token with its dictionary value.
 */
public final class FieldListParser {
    private static final String[] fieldNames = {"id", "corp", "corporation"};

    public static ArrayList<FieldRow> parseFields(String raw) {
        if (raw == null || raw.length() == 0) {
            // Empty input yields null, not an empty list.
            return null;
        }
        String[] parts = raw.trim().split(",");
        ArrayList<FieldRow> result = new ArrayList<>();
        FieldRow row = new FieldRow();
        row.values = new ArrayList<>(parts.length);
        row.keys = new ArrayList<>(parts.length);
        // The dictionary is built on first use and kept in DictionaryCache, so later calls reuse
        // it; while the participant setting is empty it has no map and is built again next time.
        if (DictionaryCache.dictionary == null || DictionaryCache.dictionary.map == null) {
            TokenStore.getInstance();
            DictionaryCache.dictionary = KeyValueParser.parseKeyValues(TokenStore.getAllHkParticipant());
        }
        Hashtable<String, String> hashtable = DictionaryCache.dictionary.map != null
                ? DictionaryCache.dictionary.map : new Hashtable<String, String>();
        int length = parts.length;
        for (int idx = 0; idx < length; idx++) {
            row.keys.add(idx, parts[idx].trim());
            // Unknown tokens get an empty value, so keys and values stay aligned by index.
            row.values.add(idx, hashtable.get(parts[idx].trim()) == null ? "" : hashtable.get(parts[idx].trim()));
        }
        result.add(row);
        return result;
    }
}
