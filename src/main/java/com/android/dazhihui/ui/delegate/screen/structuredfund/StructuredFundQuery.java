package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;

/**
 * Fund query screen (category: the query's function id): shows its title and that query's table.
 */
public class StructuredFundQuery extends TradeBaseFragmentActivity {
}
