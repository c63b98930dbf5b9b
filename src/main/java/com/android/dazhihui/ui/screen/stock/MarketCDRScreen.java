/*
 * Hosts three pages in one container and switches between them with hide and show rather than
 * replace, so each page keeps its view and state once it has been added. TABS and pages are
 * parallel arrays: index i pairs a tab view with its page, and onClick maps the tapped view to
 * that index. init registers the tab listeners and opens page 0; showPage then marks the selected
 * tab, adds a page on its first visit, and otherwise shows it and calls onScreenShown.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRJiChuFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRLinkFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRSubFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The CDR market screen: three tabs, the base list, the linkage list and the lists by market, one
 * page shown at a time. A page loads when it is first added; showing it again tells it so
 * (onScreenShown), and it loads again.
 */
public class MarketCDRScreen extends AdvertBaseActivity implements View.OnClickListener,
        DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    private static final int[] TABS = {R.id.cdr_tab_jichu, R.id.cdr_tab_link, R.id.cdr_tab_sub};
    /**
     * The pages are created once with the activity, so the same page object is reused on every
     * switch; their order must match TABS.
     */
    private final AdvertBaseFragment[] pages = {new MarketCDRJiChuFragment(), new MarketCDRLinkFragment(),
            new MarketCDRSubFragment()};
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.market_cdr_screen);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        showPage(0);
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TABS.length; i++) {
            if (view.getId() == TABS[i]) {
                showPage(i);
            }
        }
    }

    /** Shows page index, hiding the others. */
    public void showPage(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
            // Only added pages can be hidden, so pages not yet shown are skipped.
            if (i != index && pages[i].isAdded()) {
                transaction.hide(pages[i]);
            }
        }
        // Read before commit, because after the add below isAdded would be true and a first visit
        // would also get onScreenShown.
        boolean added = pages[index].isAdded();
        if (added) {
            transaction.show(pages[index]);
        } else {
            transaction.add(R.id.cdr_content, pages[index]);
        }
        transaction.commit();
        // Runs the transaction at once so the page is already shown when onScreenShown is called
        // on it.
        manager.executePendingTransactions();
        if (added) {
            pages[index].onScreenShown();
        }
    }

    @Override
    public boolean onHeaderClick(View view) {
        if ((Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = DzhHeader.STYLE_BACK;
        config.title = getString(R.string.TradeMenu_CDRMarket);
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
