/*
 * Builds the tabs of the credit-limit change screen from the R.array.MarginCreditChangeMenu
 * labels. addFragments compares each label with four string resources and adds the matching
 * fragment in menu order. Change-all opens MarginCreditChangeEntrustAll_GY for broker 8661 and
 * MarginCreditChangeEntrust with type 3 otherwise. Fund and stock open MarginCreditChangeEntrust
 * with types 0 and 1, and query opens MarginQueryFragment with category 12422.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.app.resources.R;

import java.util.ArrayList;

public class MarginCreditChangeMain extends TradeTabBaseActivity {
    @Override
    public final int getMenuId() {
        return R.array.MarginCreditChangeMenu;
    }

    @Override
    public final String getTitleText() {
        return getResources().getString(R.string.MarginMenuMain_SXBG);
    }

    @Override
    public final void addFragments(ArrayList<Fragment> arrayList) {
        Fragment fragment;
        Resources resources = getResources();
        // A label that matches none of the four resources adds no fragment, so the list can end up
        // shorter than the menu.
        for (String label : getMenuLabels()) {
            if (label.equals(resources.getString(R.string.MarginCreditChangeMenu_ChangeAll))) {
                // Only broker 8661 gets the separate total-adjustment screen; every other broker
                // gets the generic screen with type 3.
                if (AppConfig.getBrokerId() == 8661) {
                    fragment = new MarginCreditChangeEntrustAll_GY();
                } else {
                    Bundle args = new Bundle();
                    args.putInt("type", 3);
                    fragment = new MarginCreditChangeEntrust();
                    fragment.setArguments(args);
                }
                arrayList.add(fragment);
            } else if (label.equals(resources.getString(R.string.MarginCreditChangeMenu_ChangeFund))) {
                Bundle args2 = new Bundle();
                args2.putInt("type", 0);
                Fragment fragment2 = new MarginCreditChangeEntrust();
                fragment2.setArguments(args2);
                arrayList.add(fragment2);
            } else if (label.equals(resources.getString(R.string.MarginCreditChangeMenu_ChangeStock))) {
                Bundle args3 = new Bundle();
                args3.putInt("type", 1);
                Fragment fragment3 = new MarginCreditChangeEntrust();
                fragment3.setArguments(args3);
                arrayList.add(fragment3);
            } else if (label.equals(resources.getString(R.string.MarginCreditChangeMenu_Query))) {
                // The "category" argument 12422 is passed to MarginQueryFragment unchanged.
                Fragment fragment4 = new MarginQueryFragment();
                Bundle args4 = new Bundle();
                args4.putInt("category", 12422);
                fragment4.setArguments(args4);
                arrayList.add(fragment4);
            }
        }
    }
}
