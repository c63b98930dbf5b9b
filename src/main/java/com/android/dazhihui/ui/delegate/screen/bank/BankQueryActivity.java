package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Bank-transfer query screen (id_Mark: the query's function id): shows its title.
 */
public class BankQueryActivity extends TitleActivity {
}
