/*
 * Checks that each bond menu row opens BondBusinessFragmentActivity with its own extras, and that
 * back finishes the menu.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.screen.MenuRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BondBusinessMenuTest {

    @Test
    public void eachRowOpensTheBondScreenWithItsBundleAndBackCloses() {
        BondBusinessMenu menu = Robolectric.buildActivity(BondBusinessMenu.class).setup().get();
        // The four trading rows share mark_type 2 and differ only by type, 0 to 3. The query row
        // uses mark_type 1 with a category function id and has no type.
        assertArrayEquals(new String[] {
                "BondBusinessFragmentActivity mark_type=2 name_Mark=债券回购 type=0",
                "BondBusinessFragmentActivity mark_type=2 name_Mark=质押入库 type=1",
                "BondBusinessFragmentActivity mark_type=2 name_Mark=质押出库 type=2",
                "BondBusinessFragmentActivity mark_type=2 name_Mark=债券逆回购 type=3",
                "BondBusinessFragmentActivity category=12458 mark_type=1 name_Mark=质押库查询"}, MenuRows.tapEach(menu));
        MenuRows.back(menu);
        assertTrue(menu.isFinishing());
    }
}
