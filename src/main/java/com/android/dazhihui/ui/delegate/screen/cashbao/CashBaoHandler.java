package com.android.dazhihui.ui.delegate.screen.cashbao;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Scheduled withdrawal screen (id_Mark 12312, query_Mark: its list query): shows its title.
 */
public class CashBaoHandler extends TitleActivity {
}
