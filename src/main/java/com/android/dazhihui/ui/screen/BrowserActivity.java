/*
 * Reuses TitleActivity's header screen and adds a WebView to its content container after
 * super.init has inflated the layout, which is when the trade_content_base lookup can find it.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * A web page: shows the URL of the extra "nexturl" under the header; links open in place.
 */
public class BrowserActivity extends TitleActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, tapped links are handed to another app; a plain client keeps
        // them in this view.
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.trade_content_base)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("nexturl"));
    }
}
