/*
 * Builds a screen with a row of equal-width tabs and switches fragments in one content area below
 * them. init inflates a tab layout into the title bar's container, asks the subclass for its pages
 * and labels, makes one tab view per page and shows the first page. A tap maps the tapped view's
 * position in the bar to the page with the same index. showTab runs a single fragment transaction
 * that adds or shows the chosen page and hides the others, then recolours every tab.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TitleActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

/**
 * A titled screen with one tab per page. The subclass names its menu array and adds the pages;
 * tab i shows page i under the menu's label i. A page is created when its tab first shows and kept
 * (hidden) while another tab shows; shown again, it reloads (onHiddenChanged).
 */
public abstract class TradeTabBaseActivity extends TitleActivity implements View.OnClickListener {
    /**
     * The pages, indexed by tab; addFragments fills this list once in init.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout tabBar;

    /** The string array of the tab labels. */
    public abstract int getMenuId();

    public abstract String getTitleText();

    /** Adds the pages, in the order of their labels. */
    public abstract void addFragments(ArrayList<Fragment> fragments);

    public String[] getMenuLabels() {
        return getResources().getStringArray(getMenuId());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The tab layout is inflated into the parent of the title bar, so it shares the header's
        // container.
        ViewGroup root = (ViewGroup) findViewById(R.id.mainmenu_upbar).getParent();
        getLayoutInflater().inflate(R.layout.trade_tab_layout, root);
        tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        addFragments(fragments);
        // labels needs at least as many entries as there are pages, or labels[i] throws.
        String[] labels = getMenuLabels();
        for (int i = 0; i < fragments.size(); i++) {
            TextView tab = new TextView(this);
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the bar equally; four tabs, for example, each take a
            // quarter of it.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // With no pages, no tab is shown; otherwise page 0 opens first.
        if (!fragments.isEmpty()) {
            showTab(0);
        }
    }

    @Override
    public void configHeader(Context context, DzhHeader.HeaderConfig config) {
        super.configHeader(context, config);
        config.title = getTitleText();
    }

    @Override
    public void onClick(View tab) {
        // A tab's position among the bar's children is its page index, because the tabs were added
        // in page order.
        showTab(tabBar.indexOfChild(tab));
    }

    /** Shows page index and marks its tab. */
    public void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment page = fragments.get(i);
            boolean shown = i == index;
            // A page not added yet is added now, which creates its view; a page already added is
            // only shown, so its view and state are kept.
            if (shown && !page.isAdded()) {
                transaction.add(R.id.tab_content, page);
            } else if (shown) {
                transaction.show(page);
            } else if (page.isAdded()) {
                // Pages never opened are left alone instead of being hidden.
                transaction.hide(page);
            }
            TextView tab = (TextView) tabBar.getChildAt(i);
            tab.setBackgroundColor(getResources().getColor(shown ? R.color.trade_tab_selected : R.color.trade_tab_normal));
            tab.setTextColor(getResources().getColor(shown ? R.color.trade_tab_selected_text : R.color.trade_tab_normal_text));
        }
        // One commit covers every add, show and hide step, so the switch applies as a whole.
        transaction.commit();
    }
}
