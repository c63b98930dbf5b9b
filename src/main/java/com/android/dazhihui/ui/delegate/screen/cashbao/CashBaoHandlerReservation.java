package com.android.dazhihui.ui.delegate.screen.cashbao;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Scheduled withdrawal reservation screen (id_Mark 12312, query_Mark 12318): shows its title.
 */
public class CashBaoHandlerReservation extends TitleActivity {
}
