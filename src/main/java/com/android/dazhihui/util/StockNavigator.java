package com.android.dazhihui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * Opens the app's screens from anywhere: web pages in BrowserActivity.
 */
public final class StockNavigator {

    /**
     * Opens url in BrowserActivity (extra "nexturl"), with these extras (none when null) and the
     * title in its header (its default when null).
     */
    public static void openUrl(Context context, Bundle extras, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("nexturl", url);
        if (title != null) {
            intent.putExtra("name_Mark", title);
        }
        context.startActivity(intent);
    }
}
