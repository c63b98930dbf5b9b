/*
 * Exercises the bond trading screens end to end against the servers that StandIns.startAll starts.
 * Each test signs in, opens a screen through the bond menu as a tap would, types a code and waits
 * for the reply giving the maximum quantity. An order is placed by tapping confirm, reading the
 * confirm dialog, tapping OK and reading the contract number from the success dialog. The pledge
 * test relies on holdings that change on the server between screens, so its expected quantities
 * are computed from earlier replies rather than fixed.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import static com.android.dazhihui.ui.delegate.screen.TradeScreens.confirm;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.dialogText;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.rows;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeScreens;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class BondEntrustTest {

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    @Before
    public void signIn() {
        TradeScreens.signIn();
    }

    /** Taps the bond menu's row and opens the screen that it starts. */
    private static Activity open(int row) {
        BondBusinessMenu menu = Robolectric.buildActivity(BondBusinessMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // The row index serves as both position and id. The started intent is taken straight after
        // the click, so it carries that row's extras.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(BondBusinessFragmentActivity.class, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Types the code; returns the maximum quantity that then shows. */
    private static long max(Activity screen, String code) {
        ((TextView) screen.findViewById(R.id.et_code)).setText(code);
        // tv_count holds only digits once the maximum reply has been handled, so the match doubles
        // as the wait condition.
        waitFor(() -> text(screen, R.id.tv_count).matches("\\d+"));
        return Long.parseLong(text(screen, R.id.tv_count));
    }

    /** Taps OK in the confirm dialog; returns the contract number of the success dialog that follows. */
    private static String book() {
        confirm();
        waitFor(() -> dialogText().startsWith("委托请求提交成功。合同号为："));
        // The contract number is everything after the fixed prefix of the success message.
        return dialogText().substring("委托请求提交成功。合同号为：".length());
    }

    @Test
    public void repoFillsFromTheLookupHalvesTheMaximumAndIsBooked() {
        Activity screen = open(0);
        long max = max(screen, "204001");
        assertEquals("GC001", text(screen, R.id.tv_name));
        assertEquals("2.051", text(screen, R.id.et_price));
        // The maximum is a positive multiple of 100, so halving and rounding down stays in whole
        // lots of 100.
        assertTrue(max > 0 && max % 100 == 0);
        tap(screen, R.id.btn_half);
        // Half of the maximum, rounded down to a multiple of 100. For example, a maximum of 1500
        // halves to 750, which becomes 700.
        String quantity = String.valueOf(max / 2 / 100 * 100);
        assertEquals(quantity, text(screen, R.id.et_num));
        tap(screen, R.id.btn_confirm);
        assertEquals("股东账号:沪A A100000001\n证券代码:204001\n融资价格:2.051\n融资数量:" + quantity + "\n", dialogText());
        String contract = book();
        Intent intent = new Intent().putExtra("category", 12912).putExtra("name_Mark", "委托查询");
        Activity orders = Robolectric.buildActivity(StructuredFundQuery.class, intent).setup().get();
        // The order query must show contract, code, name, price and quantity as adjacent cells, so
        // the order is matched as one space-joined run.
        waitFor(() -> rows(orders).contains(contract + " 204001 GC001 2.051 " + quantity));
    }

    @Test
    public void pledgeInMovesHoldingsIntoTheStoreAndPledgeOutBack() {
        // Row 2 is the pledge-out screen, whose maximum is what is already in the store. It is
        // read before pledging in so that the check below can add the moved quantity.
        long stored = max(open(2), "010107");
        Activity in = open(1);
        long held = max(in, "010107");
        assertTrue(held > 0);
        tap(in, R.id.btn_half);
        tap(in, R.id.btn_confirm);
        book();
        Activity out = open(2);
        // The store grows by exactly the lot-rounded half. For example, stored 1000 and held 3000
        // give 1000 + 1500 = 2500.
        assertEquals(stored + held / 2 / 100 * 100, max(out, "010107"));
        // btn_fourth lets the screen choose the quantity, so the test reads it back from et_num
        // instead of computing it.
        tap(out, R.id.btn_fourth);
        long back = Long.parseLong(text(out, R.id.et_num));
        tap(out, R.id.btn_confirm);
        book();
        // Holdings are what remained after pledging in, plus what came back. For example, held
        // 3000, pledged in 1500 and back 600 give 2100.
        assertEquals(held - held / 2 / 100 * 100 + back, max(open(1), "010107"));
    }

    @Test
    public void confirmWithoutCodeOrQuantityWarnsAndSendsNothing() {
        Activity screen = open(0);
        tap(screen, R.id.btn_confirm);
        // With an empty code, the code check fires before any quantity check.
        assertEquals("请输入证券代码。", dialogText());
        ((TextView) screen.findViewById(R.id.et_code)).setText("20400");
        // A code is now typed but no quantity, so the quantity check is the one that fires.
        tap(screen, R.id.btn_confirm);
        assertEquals("请输入数量。", dialogText());
        // Only the two warnings were ever shown, so neither tap reached a confirm dialog or any
        // other dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pledgeStoreQueryShowsTheStoresRows() {
        Activity screen = open(4);
        // (?s) lets .* span the later rows, so only the first row is pinned: code, name, any
        // quantity and the account.
        waitFor(() -> rows(screen).matches("(?s)010107 21国债7 \\d+ A100000001\n.*"));
    }
}
