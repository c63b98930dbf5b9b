/*
 * A one-call wrapper that makes a Toast with the short duration and shows it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public final class ToastMaker {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
