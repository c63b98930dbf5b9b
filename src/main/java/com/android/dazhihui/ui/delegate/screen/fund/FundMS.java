package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Fund split / merge screen (mark 70 split, 71 merge): shows its title.
 */
public class FundMS extends TitleActivity {
}
