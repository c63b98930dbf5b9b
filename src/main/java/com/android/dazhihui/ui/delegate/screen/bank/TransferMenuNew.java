package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Bank-securities transfer (银证转账) menu: shows its title.
 */
public class TransferMenuNew extends TitleActivity {
}
