package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Fund allocation (资金调拨) screen: shows its title.
 */
public class BankCapitalTransfer extends TitleActivity {
}
