/*
 * Checks the LOF fund menu's guard on shareholder accounts. With AccountManager.accounts empty, a
 * tap shows a warning and starts nothing; with one account, each row starts its screen. The tests
 * set the static accounts directly, and the @After step empties them again so that no test sees
 * another's accounts.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.screen.MenuRows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LOFFundMenuTest {

    @After
    public void logOut() {
        AccountManager.accounts = new String[0][];
    }

    @Test
    public void withoutShareholderAccountATapWarnsAndOpensNothing() {
        LOFFundMenu menu = Robolectric.buildActivity(LOFFundMenu.class).setup().get();
        // After the start's sign-in, whose reply may have filled the accounts.
        AccountManager.accounts = new String[0][];
        // A null from tap means the row started no activity.
        assertNull(MenuRows.tap(menu, 0));
        // The warning comes from the latest alert dialog, and both its title and its message are
        // compared exactly.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告", shadowOf(dialog).getTitle().toString());
        assertEquals("没有股东账号不能交易或查询。", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void withAnAccountEachRowOpensItsScreenAndBackCloses() {
        // One account row of three strings is enough to pass the guard. It is set before the menu
        // is built, so it is in place from the menu's first use.
        AccountManager.accounts = new String[][] {{"1", "A123456789", "1"}};
        LOFFundMenu menu = Robolectric.buildActivity(LOFFundMenu.class).setup().get();
        // id_Mark goes 0, 2, 1 down the first three rows, so the row index is not the id. The next
        // two rows open FundMS with mark 70 and 71, and the last three open StructuredFundQuery
        // with their own categories.
        assertArrayEquals(new String[] {
                "LOFFundEntrust id_Mark=0 name_Mark=LOF基金申购",
                "LOFFundEntrust id_Mark=2 name_Mark=LOF基金认购",
                "LOFFundEntrust id_Mark=1 name_Mark=LOF基金赎回",
                "FundMS mark=70 name_Mark=基金分拆",
                "FundMS mark=71 name_Mark=基金合并",
                "StructuredFundQuery category=12912 name_Mark=委托查询",
                "StructuredFundQuery category=12914 name_Mark=成交查询",
                "StructuredFundQuery category=12920 name_Mark=历史成交查询"}, MenuRows.tapEach(menu));
        // The back button must finish the menu even after the other screens have been started.
        MenuRows.back(menu);
        assertTrue(menu.isFinishing());
    }
}
