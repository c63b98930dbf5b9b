// Stand-in for the quote library server's cff (futures) data: /list/self, /snap, /mink and the cff
// /dayk, as JSON, for the contracts of stubs/data/futures.csv (derived from each row as QuoteFeed does).
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class FuturesFeed {

    static void register(Map<String, Function<Map<String, String>, String>> routes) {
        routes.put("/list/self", FuturesFeed::list);
        routes.put("/snap", FuturesFeed::snapshot);
        routes.put("/mink", params -> klines(params, QuoteFeed.minuteBars(find(params), Integer.parseInt(params.get("period")))));
        Function<Map<String, String>, String> dayk = routes.get("/dayk");
        routes.put("/dayk", params -> String.valueOf(params.get("symbol")).endsWith(".cff")
                ? klines(params, QuoteFeed.history(find(params), params.get("period"), "fk")) : dayk.apply(params));
    }

    static Map<String, String> find(String symbol) {
        for (Map<String, String> row : Instruments.read("futures.csv")) {
            if ((row.get("code") + ".cff").equals(symbol)) {
                return row;
            }
        }
        throw new IllegalArgumentException("unknown contract " + symbol);
    }

    static Map<String, String> find(Map<String, String> params) {
        return find(QuoteFeed.licensed(params).get("symbol"));
    }

    static String number(Map<String, String> row, double value) {
        return BigDecimal.valueOf(value).setScale(QuoteFeed.decimals(row), RoundingMode.HALF_UP).toPlainString();
    }

    /** "[px1,vol1,px2,vol2...]" of the bids (side -1) or offers (1), best first. */
    static List<String> book(Map<String, String> row, int side) {
        List<String> book = new ArrayList<>();
        double tick = Math.pow(10, -QuoteFeed.decimals(row));
        for (int k = 1; k <= 5; k++) {
            book.add(number(row, QuoteFeed.price(row, "last") + side * k * tick));
            book.add(String.valueOf((k * 13 + QuoteFeed.seed(row)) % 40 + 1));
        }
        return book;
    }

    /** The value of one cff field (the names of QuoteFieldsBasic / QuoteFieldsExtended); "" for the others. */
    static Object field(Map<String, String> row, String name) {
        double prev = QuoteFeed.price(row, "prevClose");
        double last = QuoteFeed.price(row, "last");
        long volume = Long.parseLong(row.get("volume"));
        switch (name) {
            case "code": return row.get("code");
            case "name": case "type": case "open": case "high": case "low": case "last": case "preSettlement": case "volume":
                return row.get(name);
            case "prev_close": return row.get("prevClose");
            case "close": return row.get("last");
            case "avg": return number(row, (QuoteFeed.price(row, "high") + QuoteFeed.price(row, "low") + last) / 3);
            case "change": return number(row, last - prev);
            case "chg_rate": return String.format(Locale.ROOT, "%.2f", (last - prev) / prev * 100);
            case "amp_rate": return String.format(Locale.ROOT, "%.2f", (QuoteFeed.price(row, "high") - QuoteFeed.price(row, "low")) / prev * 100);
            case "amount": return String.valueOf(Math.round(volume * last));
            case "sell_vol": return String.valueOf(volume * 48 / 100);
            case "buy_vol": return String.valueOf(volume - volume * 48 / 100);
            case "tradingDay": return QuoteFeed.day().format(QuoteFeed.DAY);
            case "preOpenInterest": return row.get("preOpenInterest");
            case "opt": return row.get("openInterest");
            case "position_chg": return String.valueOf(Long.parseLong(row.get("openInterest")) - Long.parseLong(row.get("preOpenInterest")));
            case "upperLimit": return row.get("limitUp");
            case "downLimit": return row.get("limitDown");
            case "bidpx1": return book(row, -1).get(0);
            case "bidvol1": return book(row, -1).get(1);
            case "askpx1": return book(row, 1).get(0);
            case "askvol1": return book(row, 1).get(1);
            case "bid": return book(row, -1);
            case "offer": return book(row, 1);
            default: return "";
        }
    }

    /** A JSON string, or an array of the values of a list. */
    static String json(Object value) {
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(json(item));
            }
            return "[" + String.join(",", items) + "]";
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** One contract's values in the order of the requested field names. */
    static List<Object> values(Map<String, String> row, String fields) {
        List<Object> values = new ArrayList<>();
        for (String name : fields.split(",")) {
            values.add(field(row, name));
        }
        return values;
    }

    static String stamp() {
        return "{\"date\":\"" + QuoteFeed.day().format(QuoteFeed.DAY) + "\",\"time\":\"150000\",";
    }

    /** /list/self: the contracts of codes ("a.cff_b.cff"), rows in the order of fields. */
    static String list(Map<String, String> params) {
        List<Object> rows = new ArrayList<>();
        for (String symbol : QuoteFeed.licensed(params).get("codes").split("_")) {
            rows.add(values(find(symbol), params.get("fields")));
        }
        return stamp() + "\"list\":" + json(rows) + "}";
    }

    /** /snap: one contract's values in the order of fields. */
    static String snapshot(Map<String, String> params) {
        return stamp() + "\"snap\":" + json(values(find(params), params.get("fields"))) + "}";
    }

    /** /mink and the cff /dayk (KlineJsonParser's JSON): [date[HHmm], open, high, low, close, volume, amount, avg, prevClose]. */
    static String klines(Map<String, String> params, List<QuoteFeed.Bar> bars) {
        Map<String, String> row = find(params);
        boolean minutes = params.get("period").matches("\\d+");
        List<Object> kline = new ArrayList<>();
        for (QuoteFeed.Bar bar : bars) {
            String date = bar.date.format(QuoteFeed.DAY) + (minutes ? bar.time.substring(0, 4) : "");
            kline.add(List.of(date, number(row, bar.open), number(row, bar.high), number(row, bar.low), number(row, bar.close),
                    String.valueOf(bar.volume), String.valueOf(Math.round(bar.volume * bar.close)),
                    number(row, (bar.open + bar.close) / 2), number(row, bar.reference)));
        }
        return "{\"code\":\"" + params.get("symbol") + "\",\"total\":" + bars.size() + ",\"begin\":0,\"end\":" + (bars.size() - 1)
                + ",\"kline\":" + json(kline) + "}";
    }
}
