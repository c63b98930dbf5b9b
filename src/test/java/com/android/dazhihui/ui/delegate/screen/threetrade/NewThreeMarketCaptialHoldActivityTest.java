/*
 * Checks the capital-and-holdings screen after sign-in. It covers the swipeable capital pages per
 * currency and the flag image that follows the shown page. It also covers the holdings table
 * ordered by one column, a refresh that empties and refills it, and the quick menu a holding row
 * opens. open() waits until the table has rows, so each test starts with both replies handled.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeScreens;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NewThreeMarketCaptialHoldActivityTest {

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    /**
     * Sign-in runs before every test because each test builds its own screen.
     */
    @Before
    public void signIn() {
        TradeScreens.signIn();
    }

    /** Opens the screen and waits for the capital (11104) and the holdings (22032). */
    private static NewThreeMarketCaptialHoldActivity open() {
        NewThreeMarketCaptialHoldActivity screen = Robolectric.buildActivity(NewThreeMarketCaptialHoldActivity.class).setup().get();
        // The table is filled only after the holdings reply is handled, so a non-empty data model
        // marks the screen as ready.
        TradeScreens.waitFor(() -> !screen.tableLayout.getDataModel().isEmpty());
        return screen;
    }

    /**
     * A swipe is three touch events on one view, 50 ms apart at y 10: down, a move halfway and up.
     * Going from 300 to 50 moves left and brings up page 1.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static String page(NewThreeMarketCaptialHoldActivity screen, int page, int id) {
        // Each currency page is a child of xc_viewpage by index, so page 0 is the first currency.
        ViewGroup flow = (ViewGroup) screen.findViewById(R.id.xc_viewpage);
        return ((TextView) flow.getChildAt(page).findViewById(id)).getText().toString();
    }

    private static boolean flag(NewThreeMarketCaptialHoldActivity screen, int drawable) {
        // Drawables loaded from the same resource share a constant state, so comparing it tells
        // which flag is set.
        return screen.findViewById(R.id.moneyPicture).getBackground().getConstantState()
                == screen.getResources().getDrawable(drawable).getConstantState();
    }

    @Test
    public void capitalPagesPerCurrencyHoldingsByValueAndRefreshReloads() {
        NewThreeMarketCaptialHoldActivity screen = open();
        // Page 0 only has to show something other than the -- placeholder; pages 1 and 2 carry
        // fixed amounts from the server.
        assertNotEquals("--", page(screen, 0, R.id.capital_text));
        assertEquals("10000.00", page(screen, 1, R.id.capital_text));
        assertEquals("10000.00", page(screen, 1, R.id.avaliable_text));
        assertEquals("20000.00", page(screen, 2, R.id.take_text));
        // The flag starts on c_china, turns to us after the left swipe shows page 1, and returns
        // after the right swipe.
        assertTrue(flag(screen, R.drawable.c_china));
        swipe(screen.findViewById(R.id.xc_viewpage), 300, 50);
        assertTrue(flag(screen, R.drawable.us));
        assertEquals(View.VISIBLE, ((ViewGroup) screen.findViewById(R.id.xc_viewpage)).getChildAt(1).getVisibility());
        swipe(screen.findViewById(R.id.xc_viewpage), 50, 300);
        assertTrue(flag(screen, R.drawable.c_china));

        // Columns: name first (1037), then 1060, 1061, 1062, 1181, 1065 (value, the sort), 1064.
        List<TableRow2> rows = screen.tableLayout.getDataModel();
        // Column 5 is compared pairwise, so each row's value must be no smaller than the next. A
        // value that does not parse as a number throws.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(Double.parseDouble(rows.get(i - 1).values[5]) >= Double.parseDouble(rows.get(i).values[5]));
        }
        assertTrue(rows.stream().anyMatch(row -> row.values[0].equals("诺思兰德") && row.account.equals("0900000001")));

        // The view tagged 3 triggers the reload. The table is cleared at once, and the wait checks
        // that it refills to the same row count.
        screen.getWindow().getDecorView().findViewWithTag(3).performClick();
        assertTrue(screen.tableLayout.getDataModel().isEmpty());
        TradeScreens.waitFor(() -> screen.tableLayout.getDataModel().size() == rows.size());
    }

    @Test
    public void aHoldingOpensTheNeeqBuyAndItsQuote() {
        NewThreeMarketCaptialHoldActivity screen = open();
        List<TableRow2> rows = screen.tableLayout.getDataModel();
        int row = 0;
        // If no row holds 430047, the scan runs past the end and throws.
        while (!rows.get(row).code.equals("430047")) {
            row++;
        }
        // Body rows are reached as child 0 of the table's child 2 and indexed like the data model,
        // so the data index picks the view to click.
        ViewGroup body = (ViewGroup) ((ViewGroup) screen.tableLayout.getChildAt(2)).getChildAt(0);
        body.getChildAt(row).performClick();
        // Clicking a row opens quickMenu; tv_festbuy starts the buy screen with the row's code and
        // account.
        screen.quickMenu.getContentView().findViewById(R.id.tv_festbuy).performClick();
        Intent buy = shadowOf(screen).getNextStartedActivity();
        assertEquals(ThreeTradeFragmentActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(9, buy.getIntExtra("mark_type", -1));
        assertEquals(0, buy.getIntExtra("screenId", -1));
        assertEquals("限价买入", buy.getStringExtra("name_Mark"));
        assertEquals("430047", buy.getStringExtra("scode"));
        assertEquals("0900000001", buy.getStringExtra("saccount"));

        body.getChildAt(row).performClick();
        screen.quickMenu.getContentView().findViewById(R.id.tv_hq).performClick();
        Intent quote = shadowOf(screen).getNextStartedActivity();
        // The quote screen is named by string because its class is not imported; its stock code
        // carries an SO prefix before 430047.
        assertEquals("com.android.dazhihui.ui.screen.stock.DealDeatilActivity", quote.getComponent().getClassName());
        StockVo stock = quote.getParcelableExtra("stock_vo");
        assertEquals("SO430047", stock.getCode());
        assertEquals("诺思兰德", stock.getName());
        // Opening the quote also finishes this screen.
        assertTrue(screen.isFinishing());
    }
}
