/*
 * Adds nothing to WebView; the two-argument constructor lets the layout inflater create it from
 * XML.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the dialog_webview layout, which shows an agreement page in a dialog.
 */
public class MyWebVeiw extends WebView {

    public MyWebVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
