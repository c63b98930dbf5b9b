/*
 * Reads a JSON object whose string "s" names a StockGroup and whose "fq" array holds objects with
 * keys "a" to "e". Each object becomes one StockKey, and any missing key defaults to "0".
 * PriceAdjuster later reads the name, pinyin, subType and market fields of these entries as its
 * four numeric factors.
 */
package com.drateto.parse;

import com.drateto.model.StockGroup;
import com.drateto.model.StockKey;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdjustFactorParser {
    public static StockGroup parseAdjustFactors(String json) {
        StockGroup result = new StockGroup();
        CopyOnWriteArrayList<StockKey> fn = new CopyOnWriteArrayList<>();
        try {
            JSONObject top = new JSONObject(json);
            result.name = top.getString("s");
            JSONArray fq = top.getJSONArray("fq");
            for (int i = 0; i < fq.length(); i++) {
                StockKey si = new StockKey();
                JSONObject item = fq.getJSONObject(i);
                si.code = item.optString("a", "0");
                si.name = item.optString("b", "0");
                si.pinyin = item.optString("c", "0");
                si.subType = item.optString("d", "0");
                si.market = item.optString("e", "0");
                fn.add(si);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // After a JSONException, stocks keeps the entries read so far, and it is still set to a
        // list, empty if none were read.
        result.stocks = fn;
        return result;
    }
}
