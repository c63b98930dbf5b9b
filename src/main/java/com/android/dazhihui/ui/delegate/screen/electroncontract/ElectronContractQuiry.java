package com.android.dazhihui.ui.delegate.screen.electroncontract;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Electronic-contract query screen (id_Mark: the query's function id): shows its title.
 */
public class ElectronContractQuiry extends TitleActivity {
}
