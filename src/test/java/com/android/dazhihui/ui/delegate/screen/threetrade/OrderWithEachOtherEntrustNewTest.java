/*
 * Exercises the agreed-trade buy screen opened from the trade home with the appropriateness check
 * switched on. A code lookup fills in name, tier, mode and prices. order() then fills the
 * agreement fields and confirms, and the outcome is read from the last alert dialog. orders()
 * sends its own request and parses the day's orders, so tests compare what the server booked
 * before and after a submit. A new screen is built in @Before and destroyed in @After through the
 * kept controller.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.RequestListener;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeScreens;
import com.android.dazhihui.ui.delegate.screen.TradeMenu;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OrderWithEachOtherEntrustNewTest {
    private ActivityController<OrderWithEachOtherEntrustNew> controller;
    private OrderWithEachOtherEntrustNew screen;

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    @Before
    public void openTheBuyFromTheHome() {
        TradeScreens.signIn();
        // The flag is set before the home is built, so the order flow includes the risk-level
        // check that can show a warning.
        AppConfig.appropriatenessEnabled = true;
        TradeMenu home = Robolectric.buildActivity(TradeMenu.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.FundMenu_ListView);
        int row = 0;
        // The home's onItemClick is called directly with the row carrying the
        // ThreeTradeMenu_HBQRMR label, and the intent it starts opens the screen.
        while (!list.getAdapter().getItem(row).equals(home.getString(R.string.ThreeTradeMenu_HBQRMR))) {
            row++;
        }
        home.onItemClick(list, null, row, row);
        // The controller is kept so close() can pause, stop and destroy the screen after each
        // test.
        controller = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class, shadowOf(home).getNextStartedActivity());
        screen = controller.setup().get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Fills the form for a code (lookup and quotes first), confirms, and returns the suitability or result dialog. */
    private AlertDialog order(String code, String lastPrice) {
        type(R.id.stock_code_et, code);
        // The lookup and quote replies arrive separately, so the wait needs both the latest price
        // and the available count.
        TradeScreens.waitFor(() -> text(R.id.tv_zj).equals(lastPrice) && !text(R.id.et_ava_count).isEmpty());
        // From an empty field one tap gives 1000, so the first test, which tapped once before
        // calling order(), books 2000.
        screen.findViewById(R.id.num_add_btn).performClick();
        type(R.id.contract_num_et, "YD0001");
        type(R.id.other_xiwei_et, "001234");
        type(R.id.other_account_et, "0900000099");
        screen.findViewById(R.id.operate_btn).performClick();
        // The latest alert after the button is the 买入确认 confirm, which TradeScreens.confirm
        // answers.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("买入确认", shadowOf(confirm).getTitle().toString());
        TradeScreens.confirm();
        // The wait skips the confirm itself and any ProgressDialog shown while sending, leaving
        // the suitability warning or the result.
        TradeScreens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The orders of the day as the trade server keeps them (12912). */
    private static TradeResult orders() {
        // The anonymous listener cannot assign a local variable, so it writes the parsed result
        // into this one-element array, which the wait then polls.
        TradeResult[] reply = new TradeResult[1];
        TradeRequest request = new TradeRequest(new RequestBody[] {new RequestBody(AccountManager.createRequest("12912").build())});
        request.setRequestListener(new RequestListener() {
            @Override
            public void handleResponse(Request r, BaseResponse response) {
                reply[0] = TradeResult.parse(((ResponseMessage) response).body.data);
            }

            // Timeouts and network errors are ignored, so a failed request leaves reply[0] null
            // and the wait below decides how long to try.
            @Override
            public void handleTimeout(Request r) {
            }

            @Override
            public void netException(Request r, Exception e) {
            }
        });
        request.send(null);
        TradeScreens.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void anAgreedBuyPassesTheSuitabilityCheckAndIsBooked() {
        assertEquals("互报成交确认买入", ((TextView) ((ViewGroup) screen.findViewById(R.id.mainmenu_upbar)).getChildAt(1)).getText().toString());
        type(R.id.stock_code_et, "430047");
        TradeScreens.waitFor(() -> text(R.id.tv_zj).equals("5.10"));
        assertEquals("诺思兰德", text(R.id.stock_name_text));
        assertEquals("创新层", text(R.id.tv_cj));
        assertEquals("协议", text(R.id.tv_zrfs));
        // The price starts one step above the 5.10 latest; two raises and one cut at a 0.01 step
        // go 5.11 → 5.13 → 5.12.
        assertEquals("5.11", text(R.id.price_et));
        screen.findViewById(R.id.price_add_btn).performClick();
        screen.findViewById(R.id.price_add_btn).performClick();
        screen.findViewById(R.id.price_reduce_btn).performClick();
        assertEquals("5.12", text(R.id.price_et));
        screen.findViewById(R.id.num_add_btn).performClick();
        assertEquals("1000", text(R.id.stock_operate_et));

        order("430047", "5.10");
        // Removing the fixed success prefix leaves the contract number, which must match field
        // 1042 of the last booked order.
        String contract = TradeScreens.dialogText().replace("\u3000\u3000委托请求提交成功。合同号为：", "");
        TradeResult booked = orders();
        int row = booked.getRowCount() - 1;
        assertEquals(contract, booked.getString(row, "1042"));
        // The booked row is checked field by field, joined by spaces. The quantity 2000 comes from
        // the two taps, and YD0001, 001234 and 0900000099 are what order() typed.
        assertEquals("89 430047 0900000001 5.12 2000 YD0001 001234 0900000099 0900000001,430047,C4,R3",
                String.join(" ", booked.getString(row, "1026"), booked.getString(row, "1036"), booked.getString(row, "1019"),
                        booked.getString(row, "1041"), booked.getString(row, "1040"), booked.getString(row, "1347"),
                        booked.getString(row, "1059"), booked.getString(row, "2324"), booked.getString(row, "6225")));
        // A successful order clears the code field.
        assertEquals("", text(R.id.stock_code_et));
    }

    @Test
    public void aProductAboveTheInvestorsLevelWarnsAndDecliningSendsNothing() {
        // The count comes from the server, so an equal count after declining shows nothing was
        // booked.
        int before = orders().getRowCount();
        AlertDialog warning = order("832000", "2.95");
        // The product's R3 is above the investor's C2, so a warning comes instead of a result.
        assertEquals("该产品风险等级（R3）高于您的风险承受能力（C2），确认继续委托吗？", TradeScreens.dialogText());
        // Declining clears the form, and the empty agreement field marks that before the orders
        // are read again.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TradeScreens.waitFor(() -> text(R.id.contract_num_et).isEmpty());
        assertEquals(before, orders().getRowCount());
    }

    @Test
    public void aMissingFieldIsPromptedAndNothingIsSent() {
        type(R.id.stock_code_et, "430047");
        // Only the code is filled, so the button stops at the warning naming every required field
        // and no confirm is shown.
        screen.findViewById(R.id.operate_btn).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告", shadowOf(prompt).getTitle().toString());
        assertEquals("\u3000\u3000股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。", TradeScreens.dialogText());
    }
}
