/*
 * Checks that the bank query screen fetches its data after sign-in and lists the returned rows in
 * its table. It is given the same extras that the bank menu's first row sends.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static com.android.dazhihui.ui.delegate.screen.TradeScreens.rows;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.waitFor;

import android.app.Activity;
import android.content.Intent;

import com.android.dazhihui.ui.delegate.screen.TradeScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class BankQueryActivityTest {

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    @Test
    public void queryFromTheBankMenuShowsItsFunctionsTable() {
        TradeScreens.signIn();
        Intent intent = new Intent().putExtra("id_Mark", 12092).putExtra("mark_type", 1).putExtra("name_Mark", "资金账户明细");
        Activity screen = Robolectric.buildActivity(BankQueryActivity.class, intent).setup().get();
        // Only the first two rows are matched, each with its cells joined by spaces. waitFor fails
        // after about 5 s if they never show.
        waitFor(() -> rows(screen).startsWith("工商银行 0102 0 6222020000001234\n建设银行 0105 0 6227000000005678\n"));
    }
}
