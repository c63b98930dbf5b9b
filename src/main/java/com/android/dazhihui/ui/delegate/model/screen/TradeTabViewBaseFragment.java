/*
 * Sends both the page's first view creation and each return from hidden into refreshData; hiding
 * loads nothing, so a page that stays in view loads only once.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * A page of a TradeTabBaseActivity. The page calls afterViewCreated at the end of onCreateView, so
 * it loads its data when its tab first shows, and again each time its tab shows again.
 */
public abstract class TradeTabViewBaseFragment extends DelegateBaseFragment {

    protected void afterViewCreated() {
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refreshData();
        }
    }

    /** Loads (again) what the page shows. */
    public abstract void refreshData();
}
