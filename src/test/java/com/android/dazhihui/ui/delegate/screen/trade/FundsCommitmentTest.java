/*
 * Drives the fund agreement list and its two signing screens against servers that are started once
 * for the class. The tests reach the list through ElectronContractMenu or build it directly. rows
 * polls the list's wrapped adapter until enough CommitmentData entries are present, and
 * pullFromEnd replays a pull-up gesture to load the next page. tapRow and open go from a searched
 * row to the detail activity that the row started. Server state carries across screens within one
 * test: a fund signed on a detail screen then appears under the list's signed tab.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.ui.delegate.screen.TradeScreens.confirm;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.dialogText;
import static com.android.dazhihui.ui.delegate.screen.TradeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.bean.CommitmentData;
import com.android.dazhihui.ui.delegate.screen.MenuRows;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.util.AppConfig;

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
public class FundsCommitmentTest {

    @BeforeClass
    public static void startServers() {
        // Runs once, before any screen is built, so the first request of each test already has
        // something to answer it.
        StandIns.startAll();
    }

    @Test
    public void listPagesOnPullRestartsOnReturnSearchesAndSwitchesTabs() {
        // brokerId is static, so the value set here before the menu is built also stays in effect
        // for any test that runs after this one in the same process.
        AppConfig.brokerId = 8646;
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class).setup().get();
        // MenuRows.tap only reports what the tapped row started, as the class name and extras. The
        // list is then built on its own with the same title extra.
        assertEquals("FundsCommitment title=功能电子签约查询", MenuRows.tap(menu, 0));
        ActivityController<FundsCommitment> controller = Robolectric.buildActivity(FundsCommitment.class,
                new Intent().putExtra("title", "功能电子签约查询")).setup();
        FundsCommitment list = controller.get();
        List<String> firstPage = rows(list, 20);
        // Exactly 20 pins the page size. A totalCount above 20 proves that at least one more page
        // exists for the pull to fetch.
        assertEquals(20, firstPage.size());
        assertTrue(list.totalCount > 20);

        pullFromEnd(list);
        // A single pull must bring in every remaining row. rows waits for totalCount entries, so a
        // second page shorter than the rest would never satisfy waitFor.
        List<String> all = rows(list, list.totalCount);
        assertEquals(list.totalCount, all.size());
        // The next page is appended after the first, and the first 20 keep their order.
        assertEquals(firstPage, all.subList(0, 20));

        controller.pause().resume();
        // rows returns every entry, not just the first count. Equality with the 20-row firstPage
        // therefore proves that resume reloaded from page one instead of keeping all the pages.
        assertEquals(firstPage, rows(list, 20));

        ((EditText) list.findViewById(R.id.edit_code)).setText("50001");
        list.findViewById(R.id.btn_codesearch).performClick();
        List<String> found = rows(list, 10);
        assertEquals(10, found.size());
        for (String code : found) {
            // The search matches by prefix. Every one of the 10 results must begin with the typed
            // digits.
            assertTrue(code, code.startsWith("50001"));
        }

        list.findViewById(R.id.lay_sign).performClick();
        List<String> signed = rows(list, 1);
        assertTrue(signed.contains("519674"));
        // retainAll changes signed in place. An empty result means no fund on the signed tab also
        // appears on the unsigned first page.
        signed.retainAll(firstPage);
        assertEquals(new ArrayList<String>(), signed);
    }

    @Test
    public void severalDocumentsAskForTheBoxThenConfirmAgainAndSign() {
        FundsCommitment list = Robolectric.buildActivity(FundsCommitment.class).setup().get();
        FundsCommitmentDetail detail = open(FundsCommitmentDetail.class, tapRow(list, "161725")).get();
        // A fund with several documents opens FundsCommitmentDetail, which holds one child view
        // per document in BookFrame, two here.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.BookFrame)).getChildCount());

        detail.findViewById(R.id.btn_confirm).performClick();
        // Confirming with the box unticked raises the terms prompt at once, with no wait, so that
        // check happens before any request is sent.
        assertEquals("请仔细阅读并接受相关条款", dialogText().trim());

        ((CheckBox) detail.findViewById(R.id.checkbox)).setChecked(true);
        detail.findViewById(R.id.btn_confirm).performClick();
        // This fund triggers a risk-level warning before signing. Only after that dialog is
        // confirmed does the success dialog follow.
        waitFor(() -> dialogText().equals("该产品风险等级高于您的风险承受能力，是否继续签署？"));
        confirm();
        waitFor(() -> dialogText().equals("电子协议签署成功"));
        confirm();
        assertTrue(detail.isFinishing());

        list.findViewById(R.id.lay_sign).performClick();
        // Signing is kept by the server, so the list screen built earlier shows the fund once it
        // switches to the signed tab.
        assertTrue(rows(list, 2).contains("161725"));
    }

    @Test
    public void oneDocumentShowsItsTextAndSignsOnceTicked() {
        FundsCommitment list = Robolectric.buildActivity(FundsCommitment.class).setup().get();
        FundsSingleCommitmentDetail single = open(FundsSingleCommitmentDetail.class, tapRow(list, "110022")).get();
        TextView content = (TextView) single.findViewById(R.id.tv_content);
        // The document text arrives by request after setup, so the title and text are read only
        // once the content is non-empty.
        waitFor(() -> content.getText().length() > 0);
        assertEquals("风险揭示书", ((TextView) single.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("基金投资有风险，过往业绩不代表未来表现。", content.getText().toString());

        single.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请仔细阅读并接受相关条款", dialogText().trim());

        ((CheckBox) single.findViewById(R.id.checkbox)).setChecked(true);
        single.findViewById(R.id.btn_confirm).performClick();
        // Unlike the multi-document fund, this one goes straight from the ticked confirm to the
        // success dialog.
        waitFor(() -> dialogText().equals("电子协议签署成功"));
        confirm();
        assertTrue(single.isFinishing());
    }

    /** Searches the unsigned list for the code and taps its row's button; the list screen. */
    private static FundsCommitment tapRow(FundsCommitment list, String code) {
        ((EditText) list.findViewById(R.id.edit_code)).setText(code);
        list.findViewById(R.id.btn_codesearch).performClick();
        // The search must narrow the list to exactly this code, so the first data row is the one
        // that gets tapped.
        assertEquals(List.of(code), rows(list, 1));
        ListView view = list.refreshList.getRefreshableView();
        // The ListView's adapter is a HeaderViewListAdapter, so the first data row's position
        // comes after any header views.
        int row = view.getHeaderViewsCount();
        // A fresh row view is built with no convertView, and the click goes to its btn_read
        // button, which starts the detail screen.
        view.getAdapter().getView(row, null, view).findViewById(R.id.btn_read).performClick();
        return list;
    }

    /** Drags the list's end upwards past its footer and lets go, as a user pulls to load more. */
    private static void pullFromEnd(FundsCommitment list) {
        ListView view = list.refreshList.getRefreshableView();
        view.setSelection(view.getCount() - 2); // the last row; the loading footer after it takes no selection
        // One second of looper time lets the scroll to the selected row settle before the drag
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float y = list.refreshList.getHeight() - 10;
        // The drag starts 10 px above the bottom edge and rises 20, then 30, then 400 px, lifting
        // at the highest point, so it travels well past the footer.
        float[] ys = {y, y - 20, y - 30, y - 400, y - 400};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP and the ones between are MOVE. Event times
            // step by 20 ms, giving 0, 20, 40, 60 and 80.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.refreshList.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, ys[i], 0));
        }
    }

    /** Opens the screen that the given one started last. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) {
        // getNextStartedActivity takes the most recently started intent. The new activity is built
        // from that same intent, so its extras reach the screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The fund codes listed, once at least count are there. */
    private static List<String> rows(FundsCommitment list, int count) {
        ListView view = list.refreshList.getRefreshableView();
        List<String> codes = new ArrayList<>();
        waitFor(() -> {
            // The wrapped adapter skips the header and footer rows. codes is cleared on every
            // poll, so the returned list reflects the last check, and it may be longer than count.
            Adapter adapter = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
            codes.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                codes.add(((CommitmentData) adapter.getItem(i)).fundCode);
            }
            return codes.size() >= count;
        });
        return codes;
    }
}
