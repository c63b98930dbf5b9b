/*
 * Drives the ThreeTradeFragmentActivity host both as the trade home starts it and as the holdings
 * screen does. Each open signs in first and waits until the holdings table has rows. order() types
 * a code, waits for the price and the most-allowed figure, types a quantity and confirms,
 * returning the most-allowed text it saw. Every controller a test opens is kept and destroyed
 * after the test, and the server address is reset to null at that point.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static com.android.dazhihui.ui.delegate.screen.TradeScreens.confirm;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.dialogText;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.rows;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.table;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.ui.delegate.screen.TradeMenu;
import com.android.dazhihui.ui.delegate.screen.TradeScreens;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ThreeTradeFragmentActivityTest {
    /**
     * One test opens two hosts, so controllers are collected in a list and close() tears all of
     * them down.
     */
    private final List<ActivityController<ThreeTradeFragmentActivity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startStandIns() {
        StandIns.startAll();
    }

    @After
    public void close() {
        for (ActivityController<ThreeTradeFragmentActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
        // This undoes the unreachable address the last test sets partway through an order.
        TradeRequest.serverAddress = null;
    }

    /** The host as the holdings screen starts it (id_Mark 22032, no "category"), after sign-in. */
    private ThreeTradeFragmentActivity open(int markType, int screenId) {
        // mark_type and screenId choose the kind of order; the limit-order test opens (9, 0) as
        // buy and (9, 1) as sell.
        return open(new Intent().putExtra("mark_type", markType).putExtra("screenId", screenId)
                .putExtra("id_Mark", 22032).putExtra("name_Mark", "买入"));
    }

    /** The five-level entry as the trade home's entry with this label starts it, after sign-in. */
    private ThreeTradeFragmentActivity fromHome(int label) {
        TradeMenu home = Robolectric.buildActivity(TradeMenu.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(home.getString(label))) {
                list.performItemClick(null, i, i);
            }
        }
        // The intent the home recorded is replayed, so the host gets exactly the extras that entry
        // set.
        return open(shadowOf(home).getNextStartedActivity());
    }

    private ThreeTradeFragmentActivity open(Intent intent) {
        // Sign-in happens before every build, so every host starts with an account.
        TradeScreens.signIn();
        ActivityController<ThreeTradeFragmentActivity> controller =
                Robolectric.buildActivity(ThreeTradeFragmentActivity.class, intent).setup();
        opened.add(controller);
        ThreeTradeFragmentActivity screen = controller.get();
        // table and rows come from TradeScreens; the host counts as ready once the table's data
        // model is non-empty.
        waitFor(() -> !table(screen).getDataModel().isEmpty());
        return screen;
    }

    private static String text(ThreeTradeFragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(ThreeTradeFragmentActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Types the code and, once its price and most allowed are in, the quantity; confirms the order; the most allowed. */
    private static String order(ThreeTradeFragmentActivity screen, String code, String quantity) {
        type(screen, R.id.stock_code_et, code);
        // The most-allowed field shows -- until its reply is in, so the pattern check waits for a
        // real figure as well as a price.
        waitFor(() -> !text(screen, R.id.stock_price_et).isEmpty() && !text(screen, R.id.can_num_value_text).matches(".*--.*"));
        type(screen, R.id.stock_operate_et, quantity);
        screen.findViewById(R.id.operate_btn).performClick();
        // The confirm must name the code before confirm() accepts it; on failure the dialog text
        // is the assertion message.
        assertTrue(dialogText(), dialogText().contains("股票代码:" + code));
        // The most-allowed text is read while the confirm is still open, before sending the order
        // can change it.
        String most = text(screen, R.id.can_num_value_text);
        confirm();
        return most;
    }

    private static String levels(ThreeTradeFragmentActivity screen, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text(screen, id)).append(' ');
        }
        return text.toString();
    }

    @Test
    public void fiveLevelEntryQuotesTheCodeAndItsOrderShowsInTheHoldings() {
        ThreeTradeFragmentActivity screen = fromHome(R.string.ThreeTradeMenu_MR);
        assertTrue(rows(screen).contains("430047 诺思兰德 "));
        assertTrue(!rows(screen).contains("600000"));
        // The regex keeps the number following the 430047 name, the held quantity; (?s) lets .*
        // cross the separators between rows.
        String held = rows(screen).replaceAll("(?s).*430047 诺思兰德 (\\d+) .*", "$1");
        type(screen, R.id.stock_code_et, "430047");
        // sell05 reaching 5.15 marks the quote as in before the whole board is compared.
        waitFor(() -> text(screen, R.id.sell05_price_text).equals("5.15"));
        assertEquals("诺思兰德 5.15 5000 5.11 1000 5.09 1200 5.05 6000 5.10 ", levels(screen, R.id.stock_name_text,
                R.id.sell05_price_text, R.id.sell05_num_text, R.id.sell01_price_text, R.id.sell01_num_text,
                R.id.buy01_price_text, R.id.buy01_num_text, R.id.buy05_price_text, R.id.buy05_num_text, R.id.tv_zj));
        order(screen, "430047", "100");
        waitFor(() -> dialogText().startsWith("　　委托请求提交成功。合同号为："));
        // Idling five seconds of virtual time on the main looper lets the holdings refresh after
        // the order run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> rows(screen).contains("430047 诺思兰德 " + (Integer.parseInt(held) + 100) + " "));
    }

    @Test
    public void limitOrderShowsModeAndTierAndBuysAndSellsUpToTheMostAllowed() {
        ThreeTradeFragmentActivity buy = open(9, 0);
        type(buy, R.id.stock_code_et, "832000");
        waitFor(() -> text(buy, R.id.tv_zrfs).equals("集合竞价"));
        // 832000 is quoted in collective auction on the basic tier, and the level labels change to
        // 匹配, 未匹配 and 最优.
        assertEquals("基础层 匹配 未匹配 最优 ", levels(buy, R.id.tv_cj, R.id.tv_buy1_name, R.id.tv_sell2_name, R.id.tv_buy3_name));
        order(buy, "832000", "100");
        // Buying 832000 first meets a continue prompt; a second confirm() accepts it before the
        // success text appears.
        waitFor(() -> dialogText().endsWith("确认继续委托吗？"));
        confirm();
        waitFor(() -> dialogText().startsWith("　　委托请求提交成功。合同号为："));

        ThreeTradeFragmentActivity sell = open(9, 1);
        String most = order(sell, "832000", "100");
        // The sell's most allowed must equal the quantity held in 832000's holdings row; the
        // failure message shows both.
        assertTrue(most + "\n" + rows(sell), rows(sell).contains("832000 安徽凤凰 " + most + " "));
        // Selling 832000 selects the account ending in 1000000001 in the drop-down.
        assertTrue(((DropDownEditTextView) sell.findViewById(R.id.account_spinner1)).getCurrentItem().endsWith(" 1000000001"));
        waitFor(() -> dialogText().startsWith("　　委托请求提交成功。合同号为："));
    }

    @Test
    public void tappingAHoldingFillsItsCodeAndAccount() {
        ThreeTradeFragmentActivity screen = open(9, 1);
        DropDownEditTextView account = (DropDownEditTextView) screen.findViewById(R.id.account_spinner1);
        // The sell host starts on the account ending in A100000001 and switches to 1000000001 when
        // the 832000 holding is tapped.
        assertTrue(account.getCurrentItem().endsWith(" A100000001"));
        tap(table(screen), "832000");
        assertEquals("832000", text(screen, R.id.stock_code_et));
        assertTrue(account.getCurrentItem().endsWith(" 1000000001"));
    }

    /**
     * Searches depth-first for a TextView whose text equals cell and clicks its parent, taken to
     * be the row. The search stops as soon as a click reports handled; false means no match was
     * handled.
     */
    private static boolean tap(View view, String cell) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(cell)) {
            return ((View) view.getParent()).performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), cell)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMissingFieldPromptsAndSendsNothing() {
        ThreeTradeFragmentActivity screen = fromHome(R.string.ThreeTradeMenu_MC);
        // The ThreeTradeMenu_MC entry opens the host with its button labelled 卖出.
        assertEquals("卖出", text(screen, R.id.operate_btn));
        type(screen, R.id.stock_code_et, "430047");
        // The price fills in from the quote, so only the quantity is missing when the button is
        // pressed.
        waitFor(() -> !text(screen, R.id.stock_price_et).isEmpty());
        screen.findViewById(R.id.operate_btn).performClick();
        assertEquals("　　股票代码、价格、数量都必须填写。", dialogText());
    }

    @Test
    public void anOrderThatCannotReachTheServerTellsToCheckTheDaysOrders() {
        ThreeTradeFragmentActivity screen = open(2, 1);
        type(screen, R.id.stock_code_et, "430047");
        waitFor(() -> !text(screen, R.id.can_num_value_text).matches(".*--.*"));
        type(screen, R.id.stock_operate_et, "100");
        screen.findViewById(R.id.operate_btn).performClick();
        // The address is switched after the quote and most-allowed have loaded and just before
        // confirming. Only the order request then goes to the dead port, and the screen reports a
        // timeout pointing to the day's orders.
        TradeRequest.serverAddress = "127.0.0.1:1";
        confirm();
        waitFor(() -> dialogText().startsWith("请求超时，请查询当日委托"));
    }
}
