package com.android.dazhihui.ui.delegate.screen.electroncontract;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;

/**
 * Electronic-contract query screen (id_Mark: the query's function id): shows its title and that query's table.
 */
public class ElectronContractQuiry extends TradeBaseFragmentActivity {
}
