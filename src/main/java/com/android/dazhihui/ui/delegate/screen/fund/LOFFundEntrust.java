package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * LOF fund order screen (id_Mark 0 buy, 1 sell, 2 call): shows its title.
 */
public class LOFFundEntrust extends TitleActivity {
}
