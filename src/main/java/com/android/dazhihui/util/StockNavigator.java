/*
 * Builds explicit intents for the stock detail screen and the browser screen and starts them from
 * the given context. The caller's extras are copied in first and the fixed keys are put after
 * them, so a caller extra under "stock_vo" or "nexturl" is replaced.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.DealDeatilActivity;

import java.util.Vector;

/**
 * Opens the app's screens from anywhere: a stock's screen, DealDeatilActivity, with the stock under
 * "stock_vo"; web pages in BrowserActivity.
 */
public final class StockNavigator {

    /** Opens the stock at index of a list (the list a row was tapped in), with these extras. */
    public static void openStockDetail(Context context, Vector<StockVo> stocks, int index, Bundle extras) {
        // Vector.get throws ArrayIndexOutOfBoundsException when index is outside the list.
        openStockDetail(context, stocks.get(index), extras);
    }

    /** Opens the stock's screen with these extras (none when null) and the stock under "stock_vo". */
    public static void openStockDetail(Context context, StockVo stock, Bundle extras) {
        Intent intent = new Intent(context, DealDeatilActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // This comes after putExtras, so this stock replaces any "stock_vo" already in the extras.
        intent.putExtra("stock_vo", stock);
        // From a context that is not an Activity, Android needs FLAG_ACTIVITY_NEW_TASK, and this
        // method does not add it.
        context.startActivity(intent);
    }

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
        // When title is null, a "name_Mark" that came in with the extras stays.
        if (title != null) {
            intent.putExtra("name_Mark", title);
        }
        context.startActivity(intent);
    }
}
