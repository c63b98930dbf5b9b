/*
 * Parses a pushed tick message into QuoteData. The body is split into ROW lines and FIELD columns,
 * each column is Base93-decoded, and the columns are stored in the order close, volume, datetime
 * and average. The title comes from the message's "it" value rather than from the body.
 */
package com.drateto.parse;

import android.text.TextUtils;

import com.drateto.core.Bar;
import com.drateto.model.QuoteData;
import com.drateto.push.NetMessage;
import com.drateto.util.NumberUtils;
import com.drateto.util.Base93;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TickParser {
    /**
     * Only the first four columns of a row are read; any extra columns are ignored.
     */
    private static final String[] tickFields = {"closePrice", "tradeVolume", "datetime", "averagePrice"};

    public static QuoteData parseTicks(NetMessage msg, String stockType, String stockKind) {
        String data = msg.body;
        QuoteData quote = new QuoteData();
        // An empty body returns at once, so neither items nor title is set.
        if (data == null || data.length() == 0) {
            return quote;
        }
        String[] lines = data.split(Delimiters.ROW);
        if (lines.length > 0) {
            // items is created only once the body has at least one line.
            quote.items = new CopyOnWriteArrayList<>();
            for (String line : lines) {
                Bar bar = new Bar();
                String[] fields = line.split(Delimiters.FIELD);
                for (int idx = 0; idx < fields.length; idx++) {
                    if (idx < tickFields.length) {
                        String fieldName = tickFields[idx];
                        String fieldValue = Base93.getDecodeNumber(fields[idx]);
                        switch (fieldName) {
                            case "datetime":
                                bar.date = fieldValue;
                                break;
                            case "openPrice":
                                bar.open = fieldValue;
                                break;
                            case "highPrice":
                                bar.high = fieldValue;
                                break;
                            case "lowPrice":
                                bar.low = fieldValue;
                                break;
                            case "closePrice":
                                bar.close = fieldValue;
                                break;
                            case "tradeVolume":
                                // Volume is formatted only when type and kind are both set and the
                                // value is nonzero, so a "0" volume is stored as decoded.
                                if (!TextUtils.isEmpty(stockType) && !TextUtils.isEmpty(stockKind) && NumberUtils.toFloat(fieldValue) != 0.0f) {
                                    bar.volume = NumberUtils.formatValue(fieldValue, stockType, stockKind);
                                    break;
                                } else {
                                    bar.volume = fieldValue;
                                    break;
                                }
                            case "averagePrice":
                                bar.average = fieldValue;
                                break;
                        }
                    }
                }
                quote.items.add(bar);
            }
        }
        // The title is set only for a non-empty body, since the early return above skips this
        // line.
        quote.title = Base93.getDecodeNumber(msg.values.get("it"));
        return quote;
    }
}
