/*
 * Checks that each of the CDR menu's two images starts CDRFragmentActivity with its own type and
 * title, and that back finishes the menu.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.MenuRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CDRMenuTest {

    @Test
    public void eachImageOpensItsPermissionScreenAndBackCloses() {
        CDRMenu menu = Robolectric.buildActivity(CDRMenu.class).setup().get();
        menu.findViewById(R.id.iv_depository_voucher).performClick();
        // Each click's intent is read and consumed straight away, so the second assert sees only
        // the second click's start.
        assertEquals("CDRFragmentActivity mark_type=2 name_Mark=存托凭证交易权限 type=4097", MenuRows.started(menu));
        menu.findViewById(R.id.iv_innovate_stock).performClick();
        assertEquals("CDRFragmentActivity mark_type=2 name_Mark=创新股票权限 type=4098", MenuRows.started(menu));
        MenuRows.back(menu);
        assertTrue(menu.isFinishing());
    }
}
