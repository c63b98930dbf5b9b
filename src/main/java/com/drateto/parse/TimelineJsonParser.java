/*
 * Parses JSON timeline data into QuoteData. "systime" becomes the title, and each "line" entry, an
 * array laid out as timeFields, becomes one Bar. After parsing, priceFlag "0" labels the bars as
 * one day, while "-4" first sorts them by date and then labels them as five days. Any other flag
 * leaves labels unset.
 */
package com.drateto.parse;

import com.drateto.core.Bar;
import com.drateto.quote2.ChartClassifier;
import com.drateto.model.QuoteData;
import com.drateto.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimelineJsonParser extends PriceDecoder {
    /**
     * Position i of each row is read as timeFields[i]. A row longer than nine entries throws into
     * the outer catch, which skips the remaining rows and the labelling.
     */
    private String[] timeFields = {"time", "open", "high", "low", "price", "avg", "volume", "amount", "openInterest"};

    /**
     * Joins the column names with commas and no trailing comma:
     * "time,open,high,low,price,avg,volume,amount,openInterest".
     */
    public final String joinFieldNames() {
        int total = this.timeFields.length;
        StringBuilder joined = new StringBuilder();
        for (int idx = 0; idx < total; idx++) {
            if (idx == total - 1) {
                joined.append(this.timeFields[idx]);
            } else {
                joined.append(this.timeFields[idx]).append(",");
            }
        }
        return joined.toString();
    }

    public final QuoteData parseTimeline(String raw, String priceFlag, String stockType, String stockKind) {
        QuoteData quote = new QuoteData();
        try {
            JSONObject json = new JSONObject(raw);
            quote.title = json.optString("systime");
            JSONArray line = json.optJSONArray("line");
            // With no rows, items stays unset and no labels are computed.
            if (line != null && line.length() > 0) {
                quote.items = new CopyOnWriteArrayList<>();
                for (int row = 0; row < line.length(); row++) {
                    Bar bar = new Bar();
                    JSONArray fields = line.optJSONArray(row);
                    for (int col = 0; col < fields.length(); col++) {
                        String val = fields.optString(col);
                        switch (this.timeFields[col]) {
                            case "time":
                                try {
                                    // date takes the first twelve characters and time starts at
                                    // index 8, so they overlap: "123456789012" gives date
                                    // "123456789012" and time "9012". A shorter value throws on
                                    // this line and leaves both unset.
                                    bar.date = val.substring(0, 12);
                                    bar.time = val.substring(8);
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            case "open":
                                bar.open = decodePrice(val, stockType, stockKind);
                                break;
                            case "high":
                                bar.high = decodePrice(val, stockType, stockKind);
                                break;
                            case "low":
                                bar.low = decodePrice(val, stockType, stockKind);
                                break;
                            case "price":
                                // The "price" column fills close, so the classifier sees it as the
                                // bar's closing value.
                                bar.close = decodePrice(val, stockType, stockKind);
                                break;
                            case "avg":
                                bar.average = decodePrice(val, stockType, stockKind);
                                break;
                            case "volume":
                                bar.volume = NumberUtils.formatNonZero(val);
                                break;
                            case "amount":
                                bar.amount = val;
                                break;
                            case "openInterest":
                                // Open interest is passed through setScale2 with scale 0, without
                                // the type and kind scaling used for prices.
                                bar.openInterest = NumberUtils.setScale2(val, 0);
                                break;
                        }
                    }
                    quote.items.add(bar);
                }
                // A null priceFlag throws into the outer catch after the items are built, leaving
                // labels unset.
                if (priceFlag.equalsIgnoreCase("0")) {
                    quote.labels = ChartClassifier.classify(quote.items, "ChartTypeOneDay");
                } else if (priceFlag.equalsIgnoreCase("-4")) {
                    // Sorts a copy and then refills the same list, so quote.items keeps pointing
                    // to the same list object.
                    ArrayList<Bar> sorted = new ArrayList<>(quote.items);
                    Collections.sort(sorted, new Comparator<Bar>() {
                        @Override
                        public final int compare(Bar o1, Bar o2) {
                            // Datetimes are compared as text, so they order by time only when they
                            // are equal-length digit strings. A null date throws to the outer
                            // catch and leaves labels unset.
                            return o1.date.compareTo(o2.date);
                        }
                    });
                    quote.items.clear();
                    quote.items.addAll(sorted);
                    quote.labels = ChartClassifier.classify(quote.items, "ChartTypeFiveDay");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quote;
    }
}
