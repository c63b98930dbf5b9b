/*
 * Checks that every row of the bank "more" menu starts its screen with the expected extras, and
 * that the header's back button finishes the menu.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.screen.MenuRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankMoreMenuTest {

    @Test
    public void eachRowOpensItsScreenForTheDefaultBrokerAndBackCloses() {
        BankMoreMenu menu = Robolectric.buildActivity(BankMoreMenu.class).setup().get();
        // Rows are listed in menu order. Rows with no extras, such as BankCapitalMerge, print only
        // the class name. The query rows carry a function id, a mark_type and a title.
        assertArrayEquals(new String[] {
                "BankQueryActivity id_Mark=12092 mark_type=1 name_Mark=资金账户明细",
                "BankCapitalMerge",
                "BankCapitalTransfer",
                "BankQueryActivity id_Mark=12098 mark_type=1 name_Mark=当日调拨流水",
                "BankQueryActivity id_Mark=12096 mark_type=1 name_Mark=历史调拨流水",
                "CashBaoAppointment",
                "CashBaoQuirys id_Mark=12314 mark_type=0 name_Mark=预约取款查询"}, MenuRows.tapEach(menu));
        MenuRows.back(menu);
        assertTrue(menu.isFinishing());
    }
}
