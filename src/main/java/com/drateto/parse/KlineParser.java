/*
 * Turns delimited kline text into StreamData bars. parseKline picks a column layout by quote type,
 * and parseRows splits the data into ROW lines and FIELD columns. parseRows Base93-decodes each
 * column before storing it on a Bar. All ten layouts have the same nine columns, so every matched
 * type is parsed the same way.
 */
package com.drateto.parse;

import android.text.TextUtils;

import com.drateto.core.Bar;
import com.drateto.model.StreamData;
import com.drateto.util.NumberUtils;
import com.drateto.util.Base93;

import java.util.concurrent.CopyOnWriteArrayList;

public class KlineParser {
    /**
     * Column i of a row is stored under name i: datetime goes to date, "none" to time, the four
     * prices are formatted, and "transaction_price" goes to amount.
     */
    private static final String[] dayKFields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] weekKFields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] monthKFields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] yearKFields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] m1Fields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] m5Fields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] m15Fields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] m30Fields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] m60Fields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};
    private static final String[] m120Fields = {"datetime", "none", "openPrice", "highPrice", "lowPrice", "closePrice", "tradeVolume", "reference_price", "transaction_price"};

    private static String tag = KlineParser.class.getSimpleName();

    public static StreamData parseKline(String quotetype, String data, String stype, String skind) {
        // The day layout is picked only for the exact text "dayk " with its trailing space. A null
        // quote type throws here.
        if (quotetype.equals("dayk ")) {
            return parseRows(dayKFields, data, stype, skind);
        }
        if (quotetype.equals("weekk")) {
            return parseRows(weekKFields, data, stype, skind);
        }
        if (quotetype.equals("monthk")) {
            return parseRows(monthKFields, data, stype, skind);
        }
        if (quotetype.equals("yeark")) {
            return parseRows(yearKFields, data, stype, skind);
        }
        if (quotetype.equals("m1")) {
            return parseRows(m1Fields, data, stype, skind);
        }
        if (quotetype.equals("m5")) {
            return parseRows(m5Fields, data, stype, skind);
        }
        if (quotetype.equals("m15")) {
            return parseRows(m15Fields, data, stype, skind);
        }
        if (quotetype.equals("m30")) {
            return parseRows(m30Fields, data, stype, skind);
        }
        if (quotetype.equals("m60")) {
            return parseRows(m60Fields, data, stype, skind);
        }
        if (quotetype.equals("m120")) {
            return parseRows(m120Fields, data, stype, skind);
        }
        // An unmatched type returns a StreamData whose items list is never created. parseRows, by
        // contrast, always creates one.
        return new StreamData();
    }

    private static StreamData parseRows(String[] fields, String data, String stype, String skind) {
        StreamData quote = new StreamData();
        // items is created before the empty check, so empty data yields an empty list rather than
        // none.
        quote.items = new CopyOnWriteArrayList<>();
        if (data == null || data.length() == 0) {
            return quote;
        }
        // Each line becomes one Bar. An empty line between rows still adds a Bar built from a
        // single empty column.
        String[] lines = data.split(Delimiters.ROW);
        if (lines.length > 0) {
            for (String line : lines) {
                Bar bar = new Bar();
                String[] fieldValues = line.split(Delimiters.FIELD);
                for (int i = 0; i < fieldValues.length; i++) {
                    // Columns past the ninth are ignored, and missing trailing columns leave their
                    // Bar fields unset.
                    if (i < fields.length) {
                        String key = fields[i];
                        String value = Base93.getDecodeNumber(fieldValues[i]);
                        if (key.equals("datetime")) {
                            bar.date = value;
                        } else if (key.equals("openPrice")) {
                            // Prices always go through formatAmount, even when type or kind is
                            // empty. Volume, below, is formatted only when both are present.
                            bar.open = NumberUtils.formatAmount(value, stype, skind);
                        } else if (key.equals("highPrice")) {
                            bar.high = NumberUtils.formatAmount(value, stype, skind);
                        } else if (key.equals("lowPrice")) {
                            bar.low = NumberUtils.formatAmount(value, stype, skind);
                        } else if (key.equals("closePrice")) {
                            bar.close = NumberUtils.formatAmount(value, stype, skind);
                        } else if (key.equals("tradeVolume")) {
                            if (TextUtils.isEmpty(stype) || TextUtils.isEmpty(skind)) {
                                bar.volume = value;
                            } else {
                                bar.volume = NumberUtils.formatValue(value, stype, skind);
                            }
                        } else if (key.equals("reference_price")) {
                            // reference_price is stored decoded but unformatted, as is
                            // transaction_price.
                            bar.referencePrice = value;
                        } else if (key.equals("transaction_price")) {
                            bar.amount = value;
                        } else if (key.equals("none")) {
                            // Five-digit times are padded with a leading zero
                            if (value != null && value.length() == 5) {
                                bar.time = "0" + value;
                            } else {
                                bar.time = value;
                            }
                        }
                    }
                }
                quote.items.add(bar);
            }
        }
        return quote;
    }
}
