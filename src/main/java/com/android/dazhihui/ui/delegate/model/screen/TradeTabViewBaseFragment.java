package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * A page of a TradeTabBaseActivity. The page calls afterViewCreated at the end of onCreateView, so
 * it loads its data when its tab first shows.
 */
public abstract class TradeTabViewBaseFragment extends DelegateBaseFragment {

    protected void afterViewCreated() {
        refreshData();
    }

    /** Loads (again) what the page shows. */
    public abstract void refreshData();
}
