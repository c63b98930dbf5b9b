package com.drateto.sdk;

import android.content.Context;

/**
 * The quote library's static configuration.
 */
public final class AppConfig {
    /** The application Context; it must be set before any DB or prefs use. */
    public static Context appContext;
}
