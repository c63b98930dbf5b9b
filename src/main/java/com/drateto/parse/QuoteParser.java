/*
 * Turns quote reply bodies into MarketData. parseRecords splits the body and fills one Quote per
 * record through QuoteFields.setField. It sends the order blocks to FieldListParser for HK codes
 * and to BlockParser otherwise. It then finishes each quote with computeDerived, applyRules and
 * applyExtras, in that order. All three public entry points share parseRecords, and only the V2
 * detail rejects an empty result.
 */
package com.drateto.parse;

import android.text.TextUtils;

import com.drateto.core.FieldRow;
import com.drateto.model.MarketData;
import com.drateto.sdk.Quote;
import com.drateto.util.NumberUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Parses the /quote and /quotentrd5|10 bodies: records split by Delimiters.ROW, fields by
 * Delimiters.FIELD, each at the position of its id in QuoteFields.KEYS. The "bs" and "os"
 * positions hold the bid and offer blocks (BlockParser's text; HK: broker ids). The reply holds
 * every field, so the requested field codes are not needed here.
 */
public final class QuoteParser {

    public static MarketData parse(int[] fieldCodes, int[] extraFieldCodes, String body, String version) {
        return parseRecords(body);
    }

    public static MarketData parseQuoteDetail(int[] fields, int[] indexs, String body, String version) {
        return parseRecords(body);
    }

    /** The 10-level detail; throws when the body holds no quote. */
    public static MarketData parseQuoteDetailV2(int[] fields, int[] indexs, String body, String version) {
        MarketData data = parseRecords(body);
        // parseRecords always sets records to a list, so an empty or blank body reaches this point
        // and throws.
        if (data.records.isEmpty()) {
            throw new IllegalArgumentException("no quote in the detail body");
        }
        return data;
    }

    /** Change, change rate and trend from the raw last and previous close. */
    public static void computeDerived(Quote quote) {
        // Trend codes: "!" means no last price, "=" means no previous close or no change,
        // otherwise "+" or "-". In the first two cases change and changeRate stay unset.
        if (NumberUtils.isZeroOrInvalid(quote.last)) {
            quote.trend = "!";
        } else if (NumberUtils.isZeroOrInvalid(quote.prevClose)) {
            quote.trend = "=";
        } else {
            long prev = NumberUtils.toLong(quote.prevClose);
            // Both values are still raw integers on the same scale, so their difference is the raw
            // change that applyRules scales later.
            long change = NumberUtils.toLong(quote.last) - prev;
            quote.change = String.valueOf(change);
            // Worked example: last 1050 and prevClose 1000 give change 50 and a rate of 50 * 100.0
            // / 1000, shown as "5.00". Locale.US keeps the decimal point a dot whatever the device
            // locale is.
            quote.changeRate = String.format(Locale.US, "%.2f", change * 100.0 / prev);
            quote.trend = change > 0 ? "+" : change < 0 ? "-" : "=";
        }
    }

    private static MarketData parseRecords(String body) {
        MarketData data = new MarketData();
        data.records = new ArrayList<>();
        // A null or empty body gives MarketData with an empty record list and null order blocks.
        if (TextUtils.isEmpty(body)) {
            return data;
        }
        for (String record : body.split(Delimiters.ROW)) {
            // String.split drops trailing empty strings, so a record that ends in empty fields
            // gives fewer values and the loop stops early.
            String[] values = record.split(Delimiters.FIELD);
            Quote quote = new Quote();
            // Fields beyond the 41 positions of KEYS are ignored.
            for (int i = 0; i < values.length && i < QuoteFields.KEYS.length; i++) {
                String key = QuoteFields.KEYS[i];
                if (key.equals("bs")) {
                    // The blocks go onto data, not onto the quote, so when there are several
                    // records the last one's blocks are kept. The code at position 1 is already
                    // set when parseDepth runs.
                    data.buyOrders = parseDepth(values[i], quote, true);
                } else if (key.equals("os")) {
                    data.sellOrders = parseDepth(values[i], quote, false);
                } else if (values[i].length() > 0) {
                    QuoteFields.setField(key, quote, values[i]);
                }
            }
            // A record without a code, such as an empty trailing record, is dropped before the
            // derivations.
            if (quote.code == null) {
                continue;
            }
            computeDerived(quote);
            QuoteFields.applyRules(quote);
            QuoteFields.applyExtras(quote);
            data.records.add(quote);
        }
        return data;
    }

    private static ArrayList<FieldRow> parseDepth(String raw, Quote quote, boolean bids) {
        // A code ending in "hk" uses the broker-id form, and both sides then go through the same
        // parser.
        if (quote.code != null && quote.code.endsWith("hk")) {
            return FieldListParser.parseFields(raw);
        }
        return bids ? BlockParser.parseBlocks(raw, quote.market, quote.marketCode)
                : BlockParser.parseBlocksAlt(raw, quote.market, quote.marketCode);
    }
}
