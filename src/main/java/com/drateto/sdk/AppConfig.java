/*
 * Process-wide settings of the quote library, held in static fields and set once at start. initSdk
 * restores price scaling from the market info stored by an earlier run.
 */
package com.drateto.sdk;

import android.content.Context;

import com.drateto.core.PriceScaleRegistry;
import com.drateto.store.TokenStore;

/**
 * The quote library's static configuration.
 */
public final class AppConfig {
    /** The application Context; it must be set before any DB or prefs use. */
    public static Context appContext;
    /** The app id given to SessionInitializer.init; requests send it as RequestKeys.APP_KEY. */
    public static String appId;
    /** The quote level: "1" (L1, 5-level depth) or "2" (L2, 10-level depth and the l2 servers). */
    public static String sdkType = "1";
    /** When set, init uses Network.forcedServers instead of the configured server list. */
    public static boolean debugMode;
    /** 1: WorkerPool hands tasks straight to threads; otherwise they wait in a bounded queue. */
    public static int queueType;
    /** The app key given to SessionInitializer.init: the auth text the push connection sends on connect. */
    public static String appKey;

    /**
     * A plain static field, not volatile, so it should be set before other threads start sending.
     */
    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * Returns the quote level, "1" unless it has been changed.
     */
    public static String getMode() {
        return sdkType;
    }

    /**
     * Applies the market info kept from the last start, so prices scale before the new one arrives.
     */
    public static void initSdk() {
        // Reads the stored market info through TokenStore. It needs appContext to be set first, as
        // that field's rule says.
        PriceScaleRegistry.load(TokenStore.getMarketInfo());
    }
}
