package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Fund order screen: shows its title.
 */
public class FundEntrust extends TitleActivity {
    /** Set to 1 when a commitment-signing screen is left with back. */
    public static int backFlag;
}
