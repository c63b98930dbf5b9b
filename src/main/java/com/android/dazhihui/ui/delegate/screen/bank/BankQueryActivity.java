package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;

/**
 * Bank-transfer query screen (id_Mark: the query's function id): shows its title and that query's table.
 */
public class BankQueryActivity extends TradeBaseFragmentActivity {
}
