package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Fund consolidation (资金归集) screen: shows its title.
 */
public class BankCapitalMerge extends TitleActivity {
}
