/*
 * Creates the fragment for a given index and gives it the extras of the intent that started this
 * activity, so the Bundle built by the calling menu reaches the fragment. Index 1 yields
 * BondQueryFragment and index 2 yields BondEntrust.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class BondBusinessFragmentActivity extends TradeBaseFragmentActivity {

    @Override
    public final BaseFragment createFragment(int index) {
        Bundle extras = this.getIntent().getExtras();
        BaseFragment fragment = null;
        switch(index) {
            case 1:
                fragment = new BondQueryFragment();
                break;
            case 2:
                fragment = new BondEntrust();
        }
        fragment.setBundle(extras);
        return fragment;
    }
}
