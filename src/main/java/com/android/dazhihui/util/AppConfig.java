/*
 * Keeps three settings in static fields that load fills from integer and boolean resources; the
 * getters just read them back. Until load runs, the fields hold the Java defaults of 0 and false.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.res.Resources;

import com.android.dazhihui.R;

/**
 * The app's configuration, read from the settings (res/values/settings.xml) at start.
 */
public final class AppConfig {
    /** The broker this app serves; screens compare it with the brokers' 86xx ids. */
    public static int brokerId;
    /** Whether orders go through the appropriateness (suitability) check first. */
    public static boolean appropriatenessEnabled;
    /** Whether a stock's exchange is checked against the ones the broker trades. */
    public static boolean exchangeCheckEnabled;

    /** Reads the settings; the Application calls it at start. */
    public static void load(Context context) {
        Resources res = context.getResources();
        // getInteger and getBoolean throw Resources.NotFoundException when a resource is missing,
        // so a missing setting fails at start rather than later.
        brokerId = res.getInteger(R.integer.broker_id);
        appropriatenessEnabled = res.getBoolean(R.bool.appropriateness_enabled);
        exchangeCheckEnabled = res.getBoolean(R.bool.exchange_check_enabled);
    }

    public static int getBrokerId() {
        return brokerId;
    }

    public static boolean isAppropriatenessEnabled() {
        return appropriatenessEnabled;
    }

    public static boolean isExchangeCheckEnabled() {
        return exchangeCheckEnabled;
    }
}
