package com.android.dazhihui.ui.delegate.screen.threetrade;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * A NEEQ query shown as a table: the "category" argument's function.
 */
public class ThreeTradeTableFragment extends TradeNormalQueryFragment {
}
