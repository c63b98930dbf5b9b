/*
 * Parses a JSON kline response into StreamData, copying "code", "total", "begin" and "end" into
 * the header fields. Each "kline" entry is an array whose positions follow klineFields, and it
 * becomes one Bar. Price columns are scaled through the inherited decodePrice, volume goes through
 * formatNonZero, and amount is kept as text.
 */
package com.drateto.parse;

import com.drateto.core.Bar;
import com.drateto.model.StreamData;
import com.drateto.util.NumberUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KlineJsonParser extends PriceDecoder {
    /**
     * Position i of each row is read as klineFields[i]. A row with more than nine entries throws
     * here; the outer catch then keeps the bars already added and drops the rest.
     */
    public String[] klineFields = {"date", "open", "high", "low", "close", "volume", "amount", "avg", "prevClose"};

    public final StreamData parseKline(String raw, String stockType, String stockKind) {
        StreamData result = new StreamData();
        try {
            JSONObject json = new JSONObject(raw);
            result.title = json.optString("code");
            result.type = json.optInt("total");
            result.startTime = json.optInt("begin");
            result.endTime = json.optInt("end");
            JSONArray kline = json.optJSONArray("kline");
            // When "kline" is missing or empty, items is never created, so callers may see it
            // unset.
            if (kline != null && kline.length() > 0) {
                result.items = new CopyOnWriteArrayList<>();
                for (int idx = 0; idx < kline.length(); idx++) {
                    Bar bar = new Bar();
                    // An entry that is not an array gives null here, which throws into the outer
                    // catch and stops parsing at that row.
                    JSONArray fields = kline.optJSONArray(idx);
                    for (int fidx = 0; fidx < fields.length(); fidx++) {
                        String val = fields.optString(fidx);
                        switch (klineFields[fidx]) {
                            case "date":
                                try {
                                    // The first eight characters go to date and the rest to
                                    // time. A shorter value is logged and leaves both unset.
                                    bar.date = val.substring(0, 8);
                                    bar.time = val.substring(8);
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            case "open":
                                // decodePrice scales by the registry entry for type plus kind, or
                                // for type alone. With neither entry, it turns a zero price into a
                                // dash and leaves other text unchanged.
                                bar.open = decodePrice(val, stockType, stockKind);
                                break;
                            case "high":
                                bar.high = decodePrice(val, stockType, stockKind);
                                break;
                            case "low":
                                bar.low = decodePrice(val, stockType, stockKind);
                                break;
                            case "close":
                                bar.close = decodePrice(val, stockType, stockKind);
                                break;
                            case "volume":
                                bar.volume = NumberUtils.formatNonZero(val);
                                break;
                            case "amount":
                                bar.amount = val;
                                break;
                            case "avg":
                                bar.average = decodePrice(val, stockType, stockKind);
                                break;
                            case "prevClose":
                                bar.prevClose = decodePrice(val, stockType, stockKind);
                                break;
                        }
                    }
                    // A row shorter than nine entries is still added, with its later fields left
                    // unset.
                    result.items.add(bar);
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return result;
    }
}
