package com.android.dazhihui.ui.delegate.screen.cashbao;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;

/**
 * Query screen (id_Mark: the query's function id): shows its title and that query's table.
 */
public class CashBaoQuirys extends TradeBaseFragmentActivity {
}
