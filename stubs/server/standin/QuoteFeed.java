// Stand-in for the quote library server's market data (the paths QuoteLibraryServer serves): one
// trading day of every instrument of stubs/data, derived from its row alone: the /quote records, the
// order books, the k-line bars, the ex-rights factors and the deal list.
package standin;

import com.drateto.util.Base93;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class QuoteFeed {
    static final String ROW = "\u0003";
    static final String FIELD = "\u0002";
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** Adds the paths of the quote data to the server's routes. */
    static void register(Map<String, Function<Map<String, String>, String>> routes) {
        routes.put("/quote", params -> quotes(params.get("code")));
        routes.put("/quotentrd5", params -> detail(params, 5));
        routes.put("/quotentrd10", params -> detail(params, 10));
        for (String period : new String[] {"day", "week", "month", "year"}) {
            for (String adjust : new String[] {"fk", "bk", "k"}) {
                routes.put("/" + period + adjust, params -> klines(params, period, adjust));
            }
        }
        for (int minutes : new int[] {1, 5, 15, 30, 60, 120}) {
            routes.put("/m" + minutes, params -> minuteKlines(params, minutes));
        }
        routes.put("/service/xrStock", QuoteFeed::factors);
        routes.put("/deallist", QuoteFeed::deals);
        FuturesFeed.register(routes);
    }

    /** Requests that carry the app id (the licence) are answered only with it. */
    static Map<String, String> licensed(Map<String, String> params) {
        if (params.get("appkey") == null || params.get("appkey").isEmpty()) {
            throw new IllegalArgumentException("no app key");
        }
        return params;
    }

    /** The trading day served: today, or the last weekday before it. */
    public static LocalDate day() {
        return weekdayBefore(LocalDate.now().plusDays(1));
    }

    /** The library's symbol of an instrument: "600000.sh", "430047.bj". */
    public static String symbol(Map<String, String> row) {
        return row.get("code") + "." + QuoteLibraryServer.MARKET_KEYS.get(row.get("market"));
    }

    /** The instrument of a symbol ("code.market", or "code.market,sourceCode"), or null. */
    public static Map<String, String> find(String symbol) {
        String plain = symbol == null ? "" : symbol.split(",")[0];
        for (Map<String, String> row : Instruments.all()) {
            if (symbol(row).equals(plain)) {
                return row;
            }
        }
        return null;
    }

    /** The feed's number encoding (what Base93.getDecodeNumber reads). */
    public static String b93(long value) {
        if (value < 0) {
            return "-" + b93(-value);
        }
        StringBuilder digits = new StringBuilder();
        do {
            digits.insert(0, Base93.DIGITS.charAt((int) (value % 93)));
            value /= 93;
        } while (value > 0);
        return digits.toString();
    }

    /** A yuan price as the integer of the instrument's decimals. */
    static long scaled(Map<String, String> row, double price) {
        return BigDecimal.valueOf(price).movePointRight(decimals(row)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    static int decimals(Map<String, String> row) {
        return Integer.parseInt(row.get("decimals"));
    }

    static double price(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }

    /** A number derived from the code, so that every instrument's series differ. */
    static int seed(Map<String, String> row) {
        int seed = 0;
        for (char c : row.get("code").toCharArray()) {
            seed = seed * 31 + c;
        }
        return Math.abs(seed % 97);
    }

    /** The records of the comma-separated symbols that the stand-in knows, split by ROW. */
    static String quotes(String codes) {
        StringBuilder body = new StringBuilder();
        for (String symbol : codes == null ? new String[0] : codes.split(",")) {
            Map<String, String> row = find(symbol);
            if (row != null) {
                body.append(record(row, 5)).append(ROW);
            }
        }
        return body.toString();
    }

    /**
     * One quote record: the fields at the positions of QuoteFields.KEYS ("0".."38", then the bid and
     * offer blocks), split by FIELD, numbers Base93-encoded where the feed decodes them.
     */
    public static String record(Map<String, String> row, int levels) {
        String[] f = new String[41];
        Arrays.fill(f, "");
        long volume = Long.parseLong(row.get("volume"));
        f[0] = day().format(DAY) + "150000";
        f[1] = symbol(row);
        f[2] = row.get("name");
        f[5] = QuoteLibraryServer.MARKET_KEYS.get(row.get("market"));
        f[6] = row.get("type");
        f[7] = b93(Instruments.scaled(row, "last"));
        f[8] = b93(volume);
        f[9] = b93(Math.round(volume * price(row, "last")));
        f[10] = f[7];
        f[11] = b93(Instruments.scaled(row, "prevClose"));
        f[12] = b93(Instruments.scaled(row, "low"));
        f[13] = b93(Instruments.scaled(row, "open"));
        f[14] = b93(Instruments.scaled(row, "high"));
        f[39] = book(row, levels, -1);
        f[40] = book(row, levels, 1);
        return String.join(FIELD, f);
    }

    /**
     * The bids (side -1) or offers (1) around the last price: one block of price=volume pairs,
     * "[{10.19=500,10.18=300}]"; for HK the brokers queued at the best price, "1234,5678".
     */
    static String book(Map<String, String> row, int levels, int side) {
        int seed = seed(row);
        if (row.get("market").equals("hk")) {
            return (1000 + seed * 7 + side) + "," + (2000 + seed * 3 + side);
        }
        BigDecimal tick = BigDecimal.ONE.movePointLeft(decimals(row));
        BigDecimal last = new BigDecimal(row.get("last"));
        List<String> pairs = new ArrayList<>();
        for (int k = 1; k <= levels; k++) {
            pairs.add(last.add(tick.multiply(BigDecimal.valueOf((long) side * k))).toPlainString() + "="
                    + 100 * ((k * 37 + seed) % 50 + 1));
        }
        return "[{" + String.join(",", pairs) + "}]";
    }

    /** /quotentrd5 and /quotentrd10: the symbol's record with 5 or 10 levels, or nothing. */
    static String detail(Map<String, String> params, int levels) {
        Map<String, String> row = find(licensed(params).get("symbol"));
        return row == null ? "" : record(row, levels);
    }

    /** One k-line bar; prices in yuan. */
    static final class Bar {
        LocalDate date;
        String time = "150000";
        double open, high, low, close, reference;
        long volume;
    }

    /** The weekday before day. */
    static LocalDate weekdayBefore(LocalDate day) {
        do {
            day = day.minusDays(1);
        } while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY);
        return day;
    }

    /** The date of the bar j periods back: the j-th weekday, Friday, month end or year end before today's. */
    static LocalDate barDate(String period, int j) {
        LocalDate date;
        switch (period) {
            case "day":
                date = day();
                for (int i = 0; i < j; i++) {
                    date = weekdayBefore(date);
                }
                return date;
            case "week":
                return day().with(DayOfWeek.FRIDAY).minusWeeks(j);
            case "month":
                date = day().withDayOfMonth(1).minusMonths(j - 1);
                break;
            default:
                date = LocalDate.of(day().getYear() - j + 1, 1, 1);
        }
        return weekdayBefore(date);
    }

    /** The ex-rights day of every instrument: ten trading days ago. */
    static LocalDate exDate() {
        return barDate("day", 10);
    }

    /** The cash dividend per share paid on the ex-rights day (with 1 bonus share per 10): 2% of the previous close. */
    static BigDecimal dividend(Map<String, String> row) {
        return BigDecimal.valueOf(price(row, "prevClose") * 0.02).setScale(decimals(row), RoundingMode.HALF_UP);
    }

    /** The continuous (ex-rights adjusted) close j periods back; one period back it is the previous close. */
    static double continuous(Map<String, String> row, int j) {
        int seed = seed(row);
        return price(row, "prevClose") * (1 + 0.04 * (Math.sin(j * 0.9 + seed) - Math.sin(0.9 + seed)));
    }

    /**
     * The bars before today, oldest first. adjust "fk": continuous prices (forward adjusted);
     * "bk": backward adjusted, every bar in the terms before the ex-rights day (v * 1.1 + dividend);
     * "k": as traded, bars before the ex-rights day in those terms too.
     */
    static List<Bar> history(Map<String, String> row, String period, String adjust) {
        int count = Map.of("day", 30, "week", 20, "month", 12, "year", 5).get(period);
        int days = Map.of("day", 1, "week", 5, "month", 21, "year", 250).get(period);
        double dividend = dividend(row).doubleValue();
        List<Bar> bars = new ArrayList<>();
        for (int j = count; j >= 1; j--) {
            Bar bar = new Bar();
            bar.date = barDate(period, j);
            double close = continuous(row, j);
            double open = continuous(row, j + 1);
            double[] prices = {open, Math.max(open, close) * 1.01, Math.min(open, close) * 0.99, close};
            boolean before = adjust.equals("bk") || adjust.equals("k") && bar.date.isBefore(exDate());
            for (int i = 0; i < prices.length; i++) {
                prices[i] = before ? prices[i] * 1.1 + dividend : prices[i];
            }
            bar.open = prices[0];
            bar.high = prices[1];
            bar.low = prices[2];
            bar.close = prices[3];
            bar.reference = open;
            bar.volume = Math.round(Long.parseLong(row.get("volume")) * days * (0.7 + 0.3 * Math.abs(Math.cos(j + seed(row)))));
            bars.add(bar);
        }
        return bars;
    }

    /** Today's price at a minute of the session (0 = 09:30, 240 = 15:00): from open to last, within low and high. */
    static double path(Map<String, String> row, double minute) {
        double low = price(row, "low");
        double high = price(row, "high");
        double open = price(row, "open");
        double price = open + (price(row, "last") - open) * minute / 240
                + (high - low) / 3 * Math.sin(Math.PI * minute / 240 * (3 + seed(row) % 4));
        return Math.max(low, Math.min(high, price));
    }

    /** HHmmss of a session minute (0 = 09:30, 119 = 11:29, 120 = 13:00) and a second. */
    static String clock(int minute, int second) {
        int ofDay = minute < 120 ? 570 + minute : 780 + minute - 120;
        return String.format(Locale.ROOT, "%02d%02d%02d", ofDay / 60, ofDay % 60, second);
    }

    /** Today's bars of a minute period, each labelled with its start time. */
    static List<Bar> minuteBars(Map<String, String> row, int minutes) {
        List<Bar> bars = new ArrayList<>();
        for (int end = minutes; end <= 240; end += minutes) {
            Bar bar = new Bar();
            bar.date = day();
            bar.time = clock(end - minutes, 0);
            bar.open = path(row, end - minutes);
            bar.close = path(row, end);
            bar.high = Math.max(Math.max(bar.open, bar.close), path(row, end - minutes / 2.0));
            bar.low = Math.min(Math.min(bar.open, bar.close), path(row, end - minutes / 2.0));
            bar.reference = price(row, "prevClose");
            bar.volume = Math.round(Long.parseLong(row.get("volume")) * minutes / 240.0 * (0.5 + Math.abs(Math.sin(end + seed(row)))));
            bars.add(bar);
        }
        return bars;
    }

    /** Bars as KlineParser reads them: date, time, open, high, low, close, volume, reference, amount, all Base93. */
    static String encode(Map<String, String> row, List<Bar> bars) {
        StringBuilder body = new StringBuilder();
        for (Bar bar : bars) {
            body.append(String.join(FIELD, b93(Long.parseLong(bar.date.format(DAY))), b93(Long.parseLong(bar.time)),
                    b93(scaled(row, bar.open)), b93(scaled(row, bar.high)), b93(scaled(row, bar.low)), b93(scaled(row, bar.close)),
                    b93(bar.volume), b93(scaled(row, bar.reference)), b93(Math.round(bar.volume * bar.close)))).append(ROW);
        }
        return body.toString();
    }

    static String klines(Map<String, String> params, String period, String adjust) {
        Map<String, String> row = find(licensed(params).get("symbol"));
        return row == null ? "" : encode(row, history(row, period, adjust));
    }

    static String minuteKlines(Map<String, String> params, int minutes) {
        Map<String, String> row = find(licensed(params).get("symbol"));
        return row == null ? "" : encode(row, minuteBars(row, minutes));
    }

    /** /service/xrStock: the ex-rights factors (AdjustFactorParser's JSON): the dividend and 1 bonus share per 10. */
    static String factors(Map<String, String> params) {
        Map<String, String> row = find(licensed(params).get("symbol"));
        if (row == null) {
            return "{}";
        }
        return "{\"s\":\"" + row.get("name") + "\",\"fq\":[{\"a\":\"" + exDate() + "\",\"b\":\"" + dividend(row).toPlainString()
                + "\",\"c\":\"0.1\",\"d\":\"0\",\"e\":\"0\"}]}";
    }

    /** Today's deals, oldest first, one a minute: [side, time HHmmss, volume, price]. */
    static List<String[]> dealsOf(Map<String, String> row) {
        List<String[]> deals = new ArrayList<>();
        BigDecimal previous = new BigDecimal(row.get("prevClose"));
        int seed = seed(row);
        for (int i = 0; i < 240; i++) {
            BigDecimal price = BigDecimal.valueOf(path(row, i + 1)).setScale(decimals(row), RoundingMode.HALF_UP);
            String time = clock(i, (i * 17 + seed) % 60);
            deals.add(new String[] {price.compareTo(previous) < 0 ? "S" : "B", time, String.valueOf(100 * (1 + (i * 7 + seed) % 20)),
                    price.toPlainString()});
            previous = price;
        }
        return deals;
    }

    /**
     * /deallist: range "offset,count,direction" from the time cursor (HHmmss, or a yyyyMMddHHmmss
     * timestamp): direction -1 the deals at or before it, 1 at or after it, offset deals skipped
     * from the cursor; without a cursor from the last (or first) deal. Rows split by ROW and FIELD.
     */
    static String deals(Map<String, String> params) {
        Map<String, String> row = find(licensed(params).get("symbol"));
        if (row == null) {
            return "";
        }
        String[] range = params.get("range").split(",");
        int offset = Integer.parseInt(range[0]);
        int count = Integer.parseInt(range[1]);
        String cursor = params.get("time");
        long at = cursor == null ? -1 : Long.parseLong(cursor.substring(Math.max(0, cursor.length() - 6)));
        List<String[]> deals = dealsOf(row);
        int from;
        int to;
        if (Integer.parseInt(range[2]) < 0) {
            to = deals.size();
            while (at >= 0 && to > 0 && Long.parseLong(deals.get(to - 1)[1]) > at) {
                to--;
            }
            to = Math.max(0, to - offset);
            from = Math.max(0, to - count);
        } else {
            from = 0;
            while (at >= 0 && from < deals.size() && Long.parseLong(deals.get(from)[1]) < at) {
                from++;
            }
            from = Math.min(deals.size(), from + offset);
            to = Math.min(deals.size(), from + count);
        }
        StringBuilder body = new StringBuilder();
        for (String[] deal : deals.subList(from, to)) {
            body.append(String.join(FIELD, deal)).append(ROW);
        }
        return body.toString();
    }
}
