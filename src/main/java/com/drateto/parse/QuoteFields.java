/*
 * Maps the positions of a quote record onto Quote fields. setField Base93-decodes a value when
 * QuoteDecoder flags its id and stores the kept ids; applyRules and then applyExtras turn the raw
 * integers into display text. The order matters: QuoteParser.computeDerived needs raw integers, so
 * it runs before applyRules, and applyExtras reads the trend that computeDerived sets.
 */
package com.drateto.parse;

import com.drateto.sdk.Quote;
import com.drateto.util.Base93;
import com.drateto.util.NumberUtils;

/**
 * The numeric field ids of the /quote records and the push: 0 time (yyyyMMddHHmmss), 1 code,
 * 2 name, 4 source code, 5 and 6 the scale type and kind, then Base93 integers 7 last, 8 volume,
 * 9 amount, 10 close, 11 previous close, 12 low, 13 open, 14 high. Other ids are not kept.
 */
public final class QuoteFields {
    /** The id of each position of a record: "0" to "38", then the bid and offer blocks. */
    public static final String[] KEYS = new String[41];

    static {
        // Positions 0 to 38 use their own index as id, so setField can parse the id back into the
        // index.
        for (int i = 0; i < 39; i++) {
            KEYS[i] = String.valueOf(i);
        }
        // QuoteParser handles these two block positions itself and never passes them to setField,
        // where parseInt would throw on them.
        KEYS[39] = "bs";
        KEYS[40] = "os";
    }

    /** Sets one field from its raw value, decoding it where QuoteDecoder flags the id; a non-numeric id throws. */
    public static void setField(String id, Quote quote, String value) {
        int index = Integer.parseInt(id);
        // The length check lets ids beyond decodeFlags skip decoding instead of throwing.
        if (index < QuoteDecoder.decodeFlags.length && QuoteDecoder.decodeFlags[index]) {
            value = Base93.getDecodeNumber(value);
        }
        // Ids 3 and 15 to 38 match no case, so their values are dropped after any decoding.
        switch (index) {
            case 0: quote.timestamp = value; break;
            case 1: quote.code = value; break;
            case 2: quote.name = value; break;
            case 4: quote.sourceCode = value; break;
            case 5: quote.market = value; break;
            case 6: quote.marketCode = value; break;
            case 7: quote.last = value; break;
            case 8: quote.volume = value; break;
            case 9: quote.amount = value; break;
            case 10: quote.close = value; break;
            case 11: quote.prevClose = value; break;
            case 12: quote.low = value; break;
            case 13: quote.open = value; break;
            case 14: quote.high = value; break;
        }
    }

    /** Turns the raw integers into prices and volumes by the scale of the quote's type and kind. */
    public static void applyRules(Quote quote) {
        String type = quote.market;
        String kind = quote.marketCode;
        // Runs after computeDerived has used last and prevClose as raw integers; change is then
        // scaled the same way as the prices.
        quote.last = NumberUtils.formatAmount(quote.last, type, kind);
        quote.prevClose = NumberUtils.formatAmount(quote.prevClose, type, kind);
        quote.open = NumberUtils.formatAmount(quote.open, type, kind);
        quote.high = NumberUtils.formatAmount(quote.high, type, kind);
        quote.low = NumberUtils.formatAmount(quote.low, type, kind);
        quote.close = NumberUtils.formatAmount(quote.close, type, kind);
        quote.change = NumberUtils.formatAmount(quote.change, type, kind);
        // Volume goes through formatValue instead of formatAmount, so it follows a different rule
        // for the same type and kind.
        quote.volume = NumberUtils.formatValue(quote.volume, type, kind);
    }

    /** Display extras, after the rules: a rise shows its change with a plus sign. */
    public static void applyExtras(Quote quote) {
        // The plus sign is added only for a "+" trend and only once; a change that already starts
        // with "+" is left as it is.
        if ("+".equals(quote.trend) && !quote.change.startsWith("+")) {
            quote.change = "+" + quote.change;
        }
    }
}
