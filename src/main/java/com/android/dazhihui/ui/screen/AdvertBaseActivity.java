package com.android.dazhihui.ui.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * Base of the quote screens. Its advert banner is an ad service, which is not rebuilt here: the
 * screens get the base's hooks, messages and quote requests only.
 */
public class AdvertBaseActivity extends DelegateBaseActivity {
}
