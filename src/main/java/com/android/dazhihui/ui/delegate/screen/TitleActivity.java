/*
 * Gives a header-only screen that the empty subclasses reuse as is and that BrowserActivity
 * extends with content. init calls the base init, inflates trade_title_layout, then passes this
 * activity to the header as both config provider and click listener, so configHeader supplies the
 * style, title and listener. A back tap (tag 0) finishes the activity, and other tags do nothing.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A screen that shows its header title: the "name_Mark" extra, else its label in the manifest.
 * Header back (tag 0) closes it.
 */
public class TitleActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_title_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
    }

    @Override
    public void configHeader(Context context, DzhHeader.HeaderConfig config) {
        String name = getIntent().getStringExtra("name_Mark");
        config.style = 40;
        config.title = name != null ? name : getTitle().toString();
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        if ((Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
