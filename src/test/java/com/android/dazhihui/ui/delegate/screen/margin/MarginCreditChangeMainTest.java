/*
 * Drives the margin credit-change screen in Robolectric the way a user would. It reaches the
 * screen from the trade home's menu row, taps tabs on the tab bar, types quota fields and presses
 * the submit button, then reads the confirm and result dialogs back from ShadowDialog. The helpers
 * build on one another: change() uses tab() to wait for the current quota, types the new one,
 * checks the confirm text, answers it and waits until the page shows the new quota. Tests see
 * quotas changed earlier in the same test because the figures are reloaded from the server.
 * AppConfig.brokerId is a static, set before open(), that selects which figures the screen shows.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.ui.delegate.screen.TradeMenu;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.app.resources.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MarginCreditChangeMainTest {

    /**
     * Runs once for the class, before any test, so every screen opened below has servers to answer
     * its requests.
     */
    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    /** Opens the screen from the trade home's row, as the user does. */
    private static MarginCreditChangeMain open() {
        // setup() takes the home through create, start and resume, so its menu list is populated
        // before it is searched.
        TradeMenu home = Robolectric.buildActivity(TradeMenu.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row whose item equals the label is clicked; there is no early exit.
            if (list.getAdapter().getItem(i).equals("授信变更")) {
                list.performItemClick(null, i, i);
            }
        }
        // The intent the click recorded is replayed, so the screen starts with exactly the extras
        // the home attached.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MarginCreditChangeMain.class, intent).setup().get();
    }


    /** Taps tab i; the page it shows. */
    private static View tab(MarginCreditChangeMain screen, int i) {
        ((ViewGroup) screen.findViewById(R.id.tab_bar)).getChildAt(i).performClick();
        // Idling the main looper runs whatever the click posted before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.tab_content);
        View page = null;
        // The content container keeps every page as a child and shows one; the last visible child
        // is taken, and null comes back if none is visible.
        for (int c = 0; c < content.getChildCount(); c++) {
            if (content.getChildAt(c).getVisibility() == View.VISIBLE) {
                page = content.getChildAt(c);
            }
        }
        return page;
    }

    /** Taps tab i and waits until its figures are in (field shows text). */
    private static View tab(MarginCreditChangeMain screen, int i, int field) {
        View page = tab(screen, i);
        // The page fills in only after its reply, so an empty field means the figures are not in
        // yet.
        waitFor(() -> text(page, field).length() > 0);
        return page;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** The last dialog shown other than a wait dialog. */
    private static AlertDialog dialog() {
        // ShadowDialog keeps every dialog shown so far, in order. ProgressDialogs are skipped and
        // the last other dialog wins, so a result that follows a wait dialog is still found. Every
        // non-wait dialog is cast to AlertDialog.
        AlertDialog last = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (!(shown instanceof ProgressDialog)) {
                last = (AlertDialog) shown;
            }
        }
        return last;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps the dialog's button and waits for the reply's message dialog. */
    private static AlertDialog answer(AlertDialog confirm, int button) {
        confirm.getButton(button).performClick();
        // The wait ends once a newer non-wait dialog replaces confirm as the last one, which is
        // the reply's message.
        waitFor(() -> dialog() != confirm);
        return dialog();
    }

    /** Changes the financing quota on tab 0 to its current amount + 10000; the reply's message. */
    private static String changeFinancing(MarginCreditChangeMain screen) {
        // Long.parseLong needs the field to hold a bare integer; a current quota of 500000 would
        // make the request ask for 510000.
        return change(screen, 0, String.valueOf(Long.parseLong(text(tab(screen, 0, R.id.et_dqed), R.id.et_dqed)) + 10000));
    }

    /** Changes the quota on tab i (0 financing, 1 securities) to next; the reply's message. */
    private static String change(MarginCreditChangeMain screen, int i, String next) {
        View page = tab(screen, i, R.id.et_dqed);
        type(page, R.id.et_edbg, next);
        page.findViewById(R.id.btn).performClick();
        AlertDialog confirm = dialog();
        // The confirm names 融资 on tab 0 and 融券 otherwise, and each line ends in a newline. For tab
        // 0, current 500000 and next 510000, it reads 当前融资额度:500000\n变更后新额度:510000\n.
        assertEquals("当前" + (i == 0 ? "融资" : "融券") + "额度:" + text(page, R.id.et_dqed) + "\n变更后新额度:" + next + "\n", message(confirm));
        String result = message(answer(confirm, DialogInterface.BUTTON_POSITIVE));
        // The result text is taken first; waiting for the current-quota field to equal next then
        // checks that the screen reloads its figures after success.
        waitFor(() -> text(page, R.id.et_dqed).equals(next));
        return result;
    }

    @Test
    public void tabsFollowTheMenuAndEachQuotaTabLoadsItsFigures() {
        MarginCreditChangeMain screen = open();
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tab_bar);
        String[] labels = new String[tabs.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        // Tab labels must match the MarginCreditChangeMenu array entry by entry and in order.
        assertArrayEquals(screen.getResources().getStringArray(R.array.MarginCreditChangeMenu), labels);
        // 12352: its credit assets (1238) fill xyzhzc; the limit is the type's own ceiling.
        View fund = tab(screen, 0, R.id.et_dqed);
        assertEquals("150000", text(fund, R.id.et_xyzhzc));
        assertEquals("800000", text(fund, R.id.et_ksqedsx));
        assertEquals("300000", text(tab(screen, 1, R.id.et_dqed), R.id.et_dqed));
        assertEquals("600000", text(tab(screen, 2, R.id.et_dqed), R.id.et_ksqedsx));
        // 12326 for broker 8661: no credit assets, the limit from 1713.
        AppConfig.brokerId = 8661;
        View fund8661 = tab(open(), 0, R.id.et_dqed);
        assertEquals("", text(fund8661, R.id.et_xyzhzc));
        assertEquals("800000", text(fund8661, R.id.et_ksqedsx));
    }

    @Test
    public void changingTheFinancingQuotaShowsTheEntrustNumberAndReloadsTheNewQuota() {
        // The reply starts with two ideographic spaces and ends in the entrust number as digits.
        // changeFinancing has already waited for the reload.
        assertTrue(changeFinancing(open()).matches("\u3000\u3000委托请求提交成功。委托编号为：\\d+"));
    }

    @Test
    public void withEqualQuotasChangingTheSecuritiesQuotaLeavesTheFinancingOne() {
        MarginCreditChangeMain screen = open();
        // The securities quota is copied into the financing quota, so both are equal before the
        // securities quota alone is raised by 10000.
        String quota = text(tab(screen, 1, R.id.et_dqed), R.id.et_dqed);
        change(screen, 0, quota);
        change(screen, 1, String.valueOf(Long.parseLong(quota) + 10000));
        // A fresh screen reloads from the server; the financing quota still holding the old value
        // shows the securities change did not touch it.
        assertEquals(quota, text(tab(open(), 0, R.id.et_dqed), R.id.et_dqed));
    }

    @Test
    public void eachFailedCheckShowsItsMessageAndSendsNothing() {
        AppConfig.brokerId = 8661;
        View page = tab(open(), 0, R.id.et_dqed);
        // Each case pairs a typed value with its toast: empty input, the current quota unchanged,
        // and 800001, one above the 800000 limit the first test reads for this broker.
        String[][] cases = {
                {"", "  请输入融资额度变更后再点击申请变更。"},
                {text(page, R.id.et_dqed), "  融资额度不能与当前额度相同。"},
                {"800001", "  申请额度不能大于申请额度上限。"}};
        // The count is taken before the checks, so any confirm or wait dialog a check opened would
        // raise it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (String[] c : cases) {
            type(page, R.id.et_edbg, c[0]);
            page.findViewById(R.id.btn).performClick();
            // Each rejection is reported by a toast rather than a dialog, so the latest toast is
            // compared after every click.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither a confirm nor a wait dialog: nothing was sent.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void broker8661SplitsTheDepositTimesTheRatioAndWarnsOnUnequalSums() {
        AppConfig.brokerId = 8661;
        MarginCreditChangeMain screen = open();
        // This broker fills the ratio field et_edxs on tab 2, so the wait is on that field rather
        // than on the quota.
        View page = tab(screen, 2, R.id.et_edxs);
        assertEquals("0.5", text(page, R.id.et_edxs));
        // With ratio 0.5 and 10000 typed, the total is 10000 × 0.5 = 5000.0, split evenly into
        // 2500.0 and 2500.0. The trailing .0 follows from the values being doubles.
        type(page, R.id.et_drcrzj, "10000");
        assertEquals("5000.0", text(page, R.id.et_tzzed));
        assertEquals("2500.0", text(page, R.id.et_xzrzed));
        assertEquals("2500.0", text(page, R.id.et_xzrqed));
        page.findViewById(R.id.btn).performClick();
        AlertDialog confirm = dialog();
        // The transparent spans hide the two indent placeholders and nothing of the amounts.
        Spanned shown = (Spanned) shadowOf(confirm).getMessage();
        StringBuilder hidden = new StringBuilder();
        // The text under each ForegroundColorSpan is joined with '|' after it, so both the covered
        // text and the number of spans are checked in one string.
        for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) {
            hidden.append(shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span))).append('|');
        }
        assertEquals("缩进|缩进缩|", hidden.toString());
        // For this broker the reply's message is a bare number, and the deposit field is cleared
        // once the request is done.
        assertTrue(message(answer(confirm, DialogInterface.BUTTON_POSITIVE)).matches("\\d+"));
        assertEquals("", text(page, R.id.et_drcrzj));

        // Retyping 10000 restores 2500 and 2500. Setting the financing part to 3000 then gives
        // 3000 + 2500 ≠ 5000, so submit shows a 警告 dialog instead of a confirm.
        type(page, R.id.et_drcrzj, "10000");
        type(page, R.id.et_xzrzed, "3000");
        page.findViewById(R.id.btn).performClick();
        assertEquals("警告", shadowOf(dialog()).getTitle().toString());
        assertEquals("  您申请的融资额度+融券额度≠融资融券调整总额度，请重新调整！", message(dialog()));
    }

    @Test
    public void withoutTheRatioAHandFilledSplitWarnsInsteadOfFailing() {
        AppConfig.brokerId = 8661;
        MarginCreditChangeMain screen = open();
        // Pointing TradeRequest at a port nothing listens on makes the tab's ratio request fail.
        // The finally block restores the address so later requests still reach the server.
        String address = TradeRequest.serverAddress;
        TradeRequest.serverAddress = "127.0.0.1:1";
        View page;
        try {
            page = tab(screen, 2);
            // The tab's wait dialog closing marks the end of the failed request.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TradeRequest.serverAddress = address;
        }
        type(page, R.id.et_drcrzj, "10000");
        type(page, R.id.et_xzrzed, "3000");
        type(page, R.id.et_xzrqed, "2000");
        page.findViewById(R.id.btn).performClick();
        // Without a ratio the total stays empty after the deposit is typed. The hand-filled 3000
        // and 2000 still meet the 警告 dialog rather than an error.
        assertEquals("", text(page, R.id.et_tzzed));
        assertEquals("警告", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void theTotalAndRecordTabsShowAChangeMadeAfterThemWhenShownAgain() {
        MarginCreditChangeMain screen = open();
        // Tab 2's current total is read before the change, so the reload can be checked against
        // total + 10000.
        long total = Long.parseLong(text(tab(screen, 2, R.id.et_dqed), R.id.et_dqed));
        // The record tab's first child is the table; keeping the reference lets the test watch
        // that same table after tabs switch.
        TableLayoutGroup table = (TableLayoutGroup) ((ViewGroup) tab(screen, 3)).getChildAt(0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The fixed text of the reply has no digits, so stripping every non-digit leaves only the
        // entrust number.
        String number = changeFinancing(screen).replaceAll("\\D", "");
        View all = tab(screen, 2);
        waitFor(() -> text(all, R.id.et_dqed).equals(String.valueOf(total + 10000)));
        tab(screen, 3);
        // The record list reloads when its tab is shown again; the wait is for its last row to
        // carry the new number.
        waitFor(() -> table.getDataModel().get(table.getDataModel().size() - 1).values[0].equals(number));
        String[] last = table.getDataModel().get(table.getDataModel().size() - 1).values;
        // The last row's columns 0, 2 and 4 must read the number, 2 and 已申请.
        assertEquals(number + " 2 已申请", last[0] + " " + last[2] + " " + last[4]);
    }
}
