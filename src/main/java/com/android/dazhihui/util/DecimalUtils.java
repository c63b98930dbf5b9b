package com.android.dazhihui.util;

import com.android.dazhihui.ui.model.stock.StockVo;

import java.math.BigDecimal;

public class DecimalUtils {
    /** null as "". */
    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    /** An integer; empty or bad text gives 0. */
    public static int toInt(String value) {
        return NumberUtils.parseInt(value);
    }

    /** The exact sum of two numbers; empty or bad text counts as 0. */
    public static BigDecimal add(String a, String b) {
        return decimal(a).add(decimal(b));
    }

    private static BigDecimal decimal(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Whether the NEEQ order screens trade on this exchange (field 1021): the NEEQ markets 9 and 10. */
    public static boolean isExchangeSupported(String exchange) {
        return "9".equals(exchange) || "10".equals(exchange);
    }

    /** The quote server's code of a stock: "SH", "SZ" or, for the NEEQ markets 9 and 10, "SO" before the code. */
    public static String toQuoteCode(String code, String exchange) {
        String market = exchange == null ? "" : exchange.trim();
        if (market.equals("9") || market.equals("10")) {
            return "SO" + code;
        }
        if (market.equals("1")) {
            return "SH" + code;
        }
        return market.equals("2") ? "SZ" + code : code;
    }

    /** Whether the stock is a Shenzhen one: its quote code starts with "SZ". */
    public static boolean isSzStock(StockVo stock) {
        return stock.getCode().startsWith("SZ");
    }

    /** The quote library's symbol of a quote code: "SZ000001" gives "000001.sz". */
    public static String toMarketCode(String code) {
        return code.substring(2) + "." + code.substring(0, 2).toLowerCase();
    }

    /** A number; empty, "--" or bad text gives 0. */
    public static float parseFloat(String value) {
        return (float) NumberUtils.parseDouble(value);
    }

    /** The exact product of two numbers, e.g. a price times "100"; empty or bad text counts as 0. */
    public static BigDecimal scale(String value, String factor) {
        return decimal(value).multiply(decimal(factor));
    }
}
