/*
 * Builds this trade activity's fragment: type 2 yields a CDRPermission, which is given the
 * launching intent's extras as its bundle.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class CDRFragmentActivity extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int type) {
		BaseFragment fragment = null;
		Bundle bundle = getIntent().getExtras();

		switch (type) {

		case 2:
			fragment = new CDRPermission();
			break;
		default:
			break;
		}

		fragment.setBundle(bundle);
		return fragment;
	}

}
