/*
 * Holds one shared instance made when the class loads; every getInstance caller reads and writes
 * the same fields.
 */
package com.android.dazhihui.ui.settings;

/** The user's app settings. */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    /** Seconds between two auto requests of a quote list; 0 leaves the screens' default (5). */
    public int refreshInterval;

    public static AppSettings getInstance() {
        return INSTANCE;
    }
}
