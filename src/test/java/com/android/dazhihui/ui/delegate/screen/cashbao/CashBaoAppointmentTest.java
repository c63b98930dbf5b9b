/*
 * Tests the appointment withdrawal screen reached from the sixth row of the bank "more" menu. open
 * builds the screen from the intent that row started and waits until the bank spinner holds three
 * entries, which marks the bank list reply as handled. confirm fills the amount and date, taps
 * submit and returns the latest dialog's text, so each check's warning can be compared directly.
 * Two tests set AppConfig.brokerId to change how the screen labels banks or picks its default
 * date.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.screen.MenuRows;
import com.android.dazhihui.ui.delegate.screen.TradeScreens;
import com.android.dazhihui.ui.delegate.screen.bank.BankMoreMenu;
import com.android.dazhihui.util.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CashBaoAppointmentTest {

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    /** Opens the screen from the bank "more" menu and waits for the bank list. */
    private static CashBaoAppointment open() {
        BankMoreMenu menu = Robolectric.buildActivity(BankMoreMenu.class).setup().get();
        // Row 5 is the sixth row, which BankMoreMenuTest shows starting CashBaoAppointment.
        MenuRows.tap(menu, 5);
        CashBaoAppointment screen = Robolectric.buildActivity(CashBaoAppointment.class,
                shadowOf(menu).peekNextStartedActivity()).setup().get();
        Spinner banks = (Spinner) screen.findViewById(R.id.cash_xzyh_sp);
        // The spinner is filled from a reply, so its count reaching 3 means that reply has been
        // handled.
        TradeScreens.waitFor(() -> banks.getCount() == 3);
        return screen;
    }

    /** Fills amount and date, presses confirm and returns the text of the dialog that shows. */
    private static String confirm(CashBaoAppointment screen, String amount, String date) {
        ((EditText) screen.findViewById(R.id.cash_zzje_et)).setText(amount);
        ((EditText) screen.findViewById(R.id.cash_blrq_et)).setText(date);
        // The dialog text is read right after the click with no idling, so only dialogs the click
        // shows at once are seen.
        screen.findViewById(R.id.cash_sq_bt).performClick();
        return TradeScreens.dialogText();
    }

    @Test
    public void aWithdrawalToTheChosenBankIsAcceptedByTheServer() {
        CashBaoAppointment screen = open();
        EditText currency = (EditText) screen.findViewById(R.id.cash_xzbz_et);
        assertEquals("人民币", currency.getText().toString());
        ((Spinner) screen.findViewById(R.id.cash_xzyh_sp)).setSelection(2);
        // Idling lets the selection callback run before the currency field is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("美元", currency.getText().toString());

        // The same date string is expected back in both the confirm dialog and the accepted
        // dialog.
        String date = AccountManager.getNextTradeDate();
        assertEquals("银行名称:中国银行\n转账金额:100\n预约转出日期:" + date + "\n是否确认转账", confirm(screen, "100", date));
        assertEquals("预约取款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TradeScreens.confirm();
        TradeScreens.waitFor(() -> TradeScreens.dialogText().equals("预约取款已受理，转出日期" + date));
        // The second OK closes the success dialog, and the screen must be finishing afterwards.
        TradeScreens.confirm();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void broker8647LabelsEachBankWithItsAccountEndAndCurrency() {
        AppConfig.brokerId = 8647; // the start reads the setting again for the next test
        // brokerId is set before open so that the screen builds its bank labels for this broker.
        // Each label is the bank name, followed in parentheses by the account's last two digits
        // and the currency, e.g. 34 from an account ending 1234. A bank with no account gets the
        // currency only.
        Spinner banks = (Spinner) open().findViewById(R.id.cash_xzyh_sp);
        // 中国银行 has no account on file.
        assertEquals("工商银行 (34人民币)|建设银行 (78人民币)|中国银行 (美元)",
                banks.getItemAtPosition(0) + "|" + banks.getItemAtPosition(1) + "|" + banks.getItemAtPosition(2));
    }

    @Test
    public void eachCheckOnAmountAndDateStopsTheRequest() {
        CashBaoAppointment screen = open();
        String today = AccountManager.getTodayDate();
        // The checks run in order: amount given, date given, date not before today. Each one stops
        // the request before the next is tried. Every message starts with two U+3000 ideographic
        // spaces.
        assertEquals("\u3000\u3000请输入转账金额！", confirm(screen, "", today));
        assertEquals("\u3000\u3000请选择预约转出日期！", confirm(screen, "100", ""));
        // A date in the past fails the check that the date is not before today.
        assertEquals("\u3000\u3000预约转出日期大于等于当日！", confirm(screen, "100", "20000101"));

        // With broker 8654 the screen's default date is the next trade date and today is rejected,
        // as the two asserts below show.
        AppConfig.brokerId = 8654; // the start reads the setting again for the next test
        screen = open();
        assertEquals(AccountManager.getNextTradeDate(), ((EditText) screen.findViewById(R.id.cash_blrq_et)).getText().toString());
        assertEquals("\u3000\u3000请选择下一交易日的交易时间进行下单，否则为无效委托！", confirm(screen, "100", today));
    }
}
