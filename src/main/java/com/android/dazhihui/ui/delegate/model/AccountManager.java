/*
 * Keeps the trade session in static fields. login sends the sign-in message; on a valid,
 * successful reply it replaces accounts with one [market, account, main flag] row per reply row
 * and sets loggedIn. A failure or timeout leaves the session logged out with the previous
 * accounts. The other methods are stateless helpers for the order screens: market names, dates,
 * number formatting, and a price chain in which normalizePrice decides whether a candidate is
 * usable and firstPrice returns the first one that is.
 */
package com.android.dazhihui.ui.delegate.model;

import android.content.Context;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.RequestListener;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The trade session: the shareholder accounts of the signed-in customer and the trade helpers. */
public class AccountManager {
    /** Function id of the sign-in, sent at start; its reply rows are the accounts. */
    public static final String LOGIN = "10000";

    /** Shareholder accounts: [0] market (field 1021), [1] account id (1019), [2] "1" = main account (1415). */
    public static String[][] accounts = new String[0][];
    /**
     * Cleared at the start of each login and set only in its reply handler.
     */
    private static boolean loggedIn;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean hasShareholderAccount() {
        // Stays true after a failed later login, since only a successful reply replaces accounts.
        return accounts.length > 0;
    }

    /** A new request for a trade function. */
    public static TradeResult createRequest(String functionId) {
        // The new message's header starts with only func set to the function id.
        return new TradeResult(functionId);
    }

    /**
     * Signs in to the trade server (a sign-in stand-in: no credentials are sent): logged out until
     * the reply comes, which fills the accounts and logs in.
     */
    public static void login(Context context) {
        // Cleared first, so the session counts as logged out until the reply arrives, and stays so
        // if none comes.
        loggedIn = false;
        // One body: the sign-in message, holding only its function id.
        TradeRequest request = new TradeRequest(new RequestBody[]{new RequestBody(createRequest(LOGIN).build())});
        request.setRequestListener(new RequestListener() {
            @Override
            public void handleResponse(Request request, BaseResponse response) {
                RequestBody body = ((ResponseMessage) response).body;
                TradeResult result = TradeResult.parse(body.data);
                // A reply without ok "1" leaves accounts and loggedIn as they were.
                if (!RequestBody.isValid(body, null) || !result.isSuccess()) {
                    return;
                }
                // A successful reply with no rows still logs in, but hasShareholderAccount is then
                // false.
                String[][] rows = new String[result.getRowCount()][];
                for (int i = 0; i < rows.length; i++) {
                    // A missing field gives "" for the market and account and "0" (not main) for
                    // the flag.
                    rows[i] = new String[]{result.getString(i, "1021", ""), result.getString(i, "1019", ""),
                            result.getString(i, "1415", "0")};
                }
                // The whole array is swapped in one assignment, so readers see either the old
                // accounts or the new ones.
                accounts = rows;
                loggedIn = true;
            }

            @Override
            public void handleTimeout(Request request) {
            }

            @Override
            public void netException(Request request, Exception e) {
            }
        });
        request.send(context);
    }

    /** The name of a market (field 1021), or the code itself when it has none. */
    public static String getMarketName(String market) {
        if (market == null) {
            return "";
        }
        // An unknown code comes back unchanged: "5" gives "5".
        switch (market) {
            case "0":
                return "港股";
            case "1":
                return "沪A";
            case "2":
                return "深A";
            case "9":
                return "股转A";
            case "10":
                return "股转B";
            default:
                return market;
        }
    }

    /** Today as yyyyMMdd. */
    public static String getTodayDate() {
        // The US locale keeps the digits ASCII on any device; the date is taken in the device's
        // time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** The next weekday after today as yyyyMMdd. */
    public static String getNextTradeDate() {
        Calendar day = Calendar.getInstance();
        // Starts from tomorrow and skips only Saturday and Sunday: on a Friday or a Saturday the
        // result is the coming Monday.
        do {
            day.add(Calendar.DATE, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
    }

    /** A table cell: the value as the server sent it, decimal numbers with their own places. */
    public static String formatValue(String field, String value) {
        // Returns the value unchanged; field is not read.
        return value;
    }

    /** A number with the given decimals (rounded half up); text that is no number, or decimals below 0, as it is. */
    public static String formatDecimal(String value, int decimals) {
        if (value == null) {
            return "";
        }
        if (decimals < 0) {
            return value;
        }
        try {
            // Trimmed, then rounded half up: ("12.345", 2) gives "12.35" and ("2.5", 0) gives "3".
            // toPlainString keeps exponents out, so "1e3" with 0 gives "1000".
            return new BigDecimal(value.trim()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** formatDecimal with the decimals given as text (header 3801); no decimals leaves the value as it is. */
    public static String formatWithScale(String value, String scale) {
        try {
            // A null scale or non-numeric text throws and is caught: ("3.14159", "2") gives
            // "3.14", while ("3.14159", null) gives "3.14159".
            return formatDecimal(value, Integer.parseInt(scale.trim()));
        } catch (RuntimeException e) {
            return value == null ? "" : value;
        }
    }

    /** A usable price: "" for empty, "--", text that is no number, and zero. */
    public static String normalizePrice(String price) {
        try {
            // null and "--" throw and give "", and "0.00" has signum 0 and also gives "". Any
            // other value is returned trimmed, not reformatted: " 10.50 " gives "10.50".
            return new BigDecimal(price.trim()).signum() == 0 ? "" : price.trim();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The default order price from a code lookup (11102): a buy takes 1167, a sell 1156, then
     * either takes 1181, then 1178, the first that is a usable price; "" when none is.
     */
    public static String getDefaultPrice(String action, String p1156, String p1167, String p1181, String p1178) {
        // For example, a buy with 1167 "0" and 1181 "10.2" gives "10.2", because a zero is not a
        // usable price.
        return firstPrice(isBuy(action) ? p1167 : p1156, p1181, p1178);
    }

    /** The default order price from a quote: a buy takes sell 1, a sell buy 1, then the latest, then the previous close. */
    public static String getDefaultPriceFromQuote(String action, String buy1, String sell1, String latest, String prevClose) {
        return firstPrice(isBuy(action) ? sell1 : buy1, latest, prevClose);
    }

    private static boolean isBuy(String action) {
        // Any action containing 买 is a buy; everything else, including null, counts as a sell.
        return action != null && action.contains("买");
    }

    private static String firstPrice(String... prices) {
        for (String price : prices) {
            if (!normalizePrice(price).isEmpty()) {
                // Never null here, since normalizePrice returned non-empty text.
                return price.trim();
            }
        }
        return "";
    }
}
