/*
 * Checks the electronic contract menu's rows and back button, then opens its first row after
 * sign-in and waits for the e-sign query to list rows from the reply. The first test reads only
 * the started intents, so it does not sign in. The second waits on the table that CashBaoQuirys
 * fills.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import static com.android.dazhihui.ui.delegate.screen.TradeScreens.rows;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.dazhihui.ui.delegate.screen.MenuRows;
import com.android.dazhihui.ui.delegate.screen.TradeScreens;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ElectronContractMenuTest {

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    @Test
    public void eachRowOpensItsQueryWithItsFunctionIdAndBackCloses() {
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class).setup().get();
        // These rows send no mark_type. Only the last row carries cancel_Mark=true, which sets it
        // apart from the two other rows that also open ElectronContractQuiry.
        assertArrayEquals(new String[] {
                "CashBaoQuirys id_Mark=12382 name_Mark=功能电子签约查询",
                "ElectronContractQuiry id_Mark=12436 name_Mark=电子合同状态查询",
                "ElectronContractQuiry id_Mark=12438 name_Mark=电子合同历史查询",
                "ElectronContractQuiry cancel_Mark=true id_Mark=12440 name_Mark=电子合同可撤单查询"}, MenuRows.tapEach(menu));
        MenuRows.back(menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theESignQueryListsUnsignedAndSignedCommitments() {
        TradeScreens.signIn();
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class).setup().get();
        // MenuRows.open consumes the first row's intent and builds CashBaoQuirys from it, so the
        // query runs with id_Mark 12382.
        Activity query = MenuRows.open(menu, 0, CashBaoQuirys.class);
        // HT0001 is unsigned in the data and HT0003 signed; the query has no tab, so both show.
        waitFor(() -> rows(query).startsWith("161725 示例白酒指数 HT0001\n") && rows(query).contains("519674 示例创新成长 HT0003\n"));
    }
}
