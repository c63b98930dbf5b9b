package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * The credit-change record tab: the table of the function given as the "category" argument
 * (12422), as TradeNormalQueryFragment reads and shows it.
 */
public class MarginQueryFragment extends TradeNormalQueryFragment {
}
