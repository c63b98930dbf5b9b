package com.android.dazhihui.ui.delegate.screen.cashbao;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Query screen (id_Mark: the query's function id): shows its title.
 */
public class CashBaoQuirys extends TitleActivity {
}
