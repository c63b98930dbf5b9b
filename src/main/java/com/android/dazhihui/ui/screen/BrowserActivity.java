package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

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
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.mainmenu_upbar).getParent()).addView(webView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getIntent().getStringExtra("nexturl"));
    }
}
