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
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class QuoteFeed {
    static final String ROW = "\u0003";
    static final String FIELD = "\u0002";
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** Adds the paths of the quote data to the server's routes. */
    static void register(Map<String, Function<Map<String, String>, String>> routes) {
        routes.put("/quote", params -> quotes(params.get("code")));
    }

    /** The trading day served: today, or the last weekday before it. */
    public static LocalDate day() {
        LocalDate day = LocalDate.now();
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.minusDays(1);
        }
        return day;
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
        java.util.Arrays.fill(f, "");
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
}
