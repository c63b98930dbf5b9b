/*
 * Opens the deal detail screen for Shanghai and Shenzhen stocks through StockNavigator and reads
 * back what it drew. rows records every drawText call that the onebyone view makes on an offscreen
 * canvas. header joins the visible texts of the chart header. Tests await the first row's time or
 * the header's ending. WithoutLibrary forces R.bool.isSupportSzy to false so that Shenzhen stocks
 * take the packet path, and some tests open a library session first. StandIns.startAll runs before
 * every test here, not once per class.
 */
package com.android.dazhihui.ui.screen.stock;

import static com.drateto.quote2.QuoteSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.OneByeOneView;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;
import com.android.dazhihui.util.StockNavigator;
import com.drateto.quote2.QuoteRequestsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import standin.QuoteLibraryServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DealDeatilActivityTest {
    static final int RED = 0xFFEF3939;
    static final int GREEN = 0xFF4CA92A;

    /** The screen with isSupportSzy false: Shenzhen stocks take the packet path. */
    public static class WithoutLibrary extends DealDeatilActivity {
        /**
         * The wrapper is created once per activity and then reused on every later call.
         */
        Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper shares the base assets, metrics and configuration, so every resource
                // resolves as before. Only getBoolean is overridden: for isSupportSzy it returns
                // false without asking the base, and for any other id it returns the base value.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id != R.bool.isSupportSzy && super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void startServers() {
        StandIns.startAll();
    }

    /** Opens the stock's screen the way the app does, through StockNavigator. */
    static <T extends DealDeatilActivity> T open(Class<T> screen, StockVo stock) {
        return start(screen, stock).get();
    }

    static <T extends DealDeatilActivity> ActivityController<T> start(Class<T> screen, StockVo stock) {
        // A plain activity acts as the launcher. StockNavigator fills in the intent, and the
        // screen is then built as the requested class from that intent, so WithoutLibrary still
        // receives the navigator's extras.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Vector<StockVo> stocks = new Vector<>();
        stocks.add(stock);
        StockNavigator.openStockDetail(from, stocks, 0, new Bundle());
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The rows the deal list draws: time, price, volume, price colour, volume colour. */
    static List<Object[]> rows(Activity screen) {
        List<Object[]> rows = new ArrayList<>();
        List<Object> drawn = new ArrayList<>();
        screen.findViewById(R.id.onebyone).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                drawn.add(paint.getColor());
            }
        });
        // Each deal row draws its time, price and volume, each followed by its paint colour, which
        // makes six entries per row: the texts sit at 0, 2 and 4 and the colours at 1, 3 and 5.
        // The array is reordered to hold the time, price and volume texts, then the price colour
        // and the volume colour. A trailing group of fewer than six entries is dropped.
        for (int i = 0; i + 6 <= drawn.size(); i += 6) {
            rows.add(new Object[] {drawn.get(i), drawn.get(i + 2), drawn.get(i + 4), drawn.get(i + 3), drawn.get(i + 5)});
        }
        return rows;
    }

    static String firstTime(Activity screen) {
        List<Object[]> rows = rows(screen);
        // Returns an empty string while nothing has been drawn, so await conditions can compare
        // without indexing an empty list.
        return rows.isEmpty() ? "" : (String) rows.get(0)[0];
    }

    /** The header's shown texts, space-separated. */
    static String header(Activity screen) {
        ViewGroup header = (ViewGroup) screen.findViewById(R.id.stockchart_info);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < header.getChildCount(); i++) {
            // Every child of the header is assumed to be a TextView. Hidden or empty children are
            // skipped, so optional markers appear only when they are shown.
            TextView view = (TextView) header.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE && view.length() > 0) {
                text.append(text.length() == 0 ? "" : " ").append(view.getText());
            }
        }
        return text.toString();
    }

    static int color(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void shanghaiStockPagesTicksAndKeepsThePriceCurrent() throws Exception {
        DealDeatilActivity screen = open(DealDeatilActivity.class, new StockVo("浦发银行", "SH600000", 1, true));
        // Both conditions are needed, because the deal rows and the header come from separate
        // answers that can arrive in either order.
        await(() -> firstTime(screen).equals("14:59:00") && header(screen).endsWith("+0.20"));
        assertEquals("浦发银行 SH600000 融 10.20 +2.00% +0.20", header(screen));
        List<Object[]> rows = rows(screen);
        assertEquals(44, rows.size());
        assertEquals("10.20", rows.get(0)[1]);
        // The volume must be a positive whole number with no leading zero.
        assertTrue(((String) rows.get(0)[2]).matches("[1-9]\\d*"));
        assertEquals(RED, rows.get(0)[3]);
        assertTrue(rows.stream().anyMatch(r -> r[4].equals(RED)) && rows.stream().anyMatch(r -> r[4].equals(GREEN)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_bottom).getVisibility());
        // This is tv_up's colour while the newest page is on screen; later checks compare against
        // it to tell whether an older page is shown.
        assertEquals(0xFF999999, color(screen, R.id.tv_up));

        screen.findViewById(R.id.tv_down).performClick();
        // tv_down loads the next older page, whose first row starts at 14:15:00, and tv_up changes
        // colour while that page is shown.
        await(() -> firstTime(screen).equals("14:15:00"));
        assertEquals(0xFF333333, color(screen, R.id.tv_up));
        screen.findViewById(R.id.tv_up).performClick();
        await(() -> firstTime(screen).equals("14:59:00"));
        assertEquals(0xFF999999, color(screen, R.id.tv_up));

        // 2940 comes again each second.
        ((StockChartHeaderTitleView) screen.findViewById(R.id.stockchart_info)).setPriceInfo("", "", "");
        // The header is blanked first. It can only end with the price again if the periodic
        // request rewrites it after this second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> header(screen).endsWith("10.20 +2.00% +0.20"));
    }

    @Test
    public void shenzhenStockWithoutTheLibraryPollsTicksEachSecond() throws Exception {
        DealDeatilActivity screen = open(WithoutLibrary.class, new StockVo("平安银行", "SZ000001", 1, false));
        await(() -> firstTime(screen).equals("14:59:00"));
        assertEquals(44, rows(screen).size());
        // Rows run newest first, so the second row is one minute before the first.
        assertEquals("14:58:00", rows(screen).get(1)[0]);
        assertEquals("12.30", rows(screen).get(0)[1]);
        // The paging controls are hidden on this path, unlike for the Shanghai stock.
        assertEquals(View.GONE, screen.findViewById(R.id.linear_bottom).getVisibility());

        ((OneByeOneView) screen.findViewById(R.id.onebyone)).setData(new ArrayList<>(), 2);
        // The drawn data is emptied and one second of looper time passes. The first row coming
        // back proves that the one-second poll redraws the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> firstTime(screen).equals("14:59:00"));
    }

    @Test
    public void shenzhenStockWithTheLibraryShowsItsQuoteAndDeals() throws Exception {
        // A library session is opened before the screen is built, so the Shenzhen stock goes
        // through the library path.
        new QuoteRequestsTest().startSession();
        DealDeatilActivity screen = open(DealDeatilActivity.class, new StockVo("平安银行", "SZ000001", 1, false));
        await(() -> header(screen).endsWith("+0.30") && rows(screen).size() == 44);
        // The change follows from a previous close of 12.00: 12.30 minus 12.00 gives +0.30, and
        // 0.30 divided by 12.00 gives +2.50%.
        assertEquals("平安银行 SZ000001 12.30 +2.50% +0.30", header(screen));
        List<Object[]> rows = rows(screen);
        // Newest first: the day's last deal, then earlier ones.
        assertTrue(((String) rows.get(0)[0]).startsWith("14:59"));
        // Times are fixed-width strings, so comparing them as text orders them in time.
        assertTrue(((String) rows.get(0)[0]).compareTo((String) rows.get(43)[0]) > 0);
        // Prices are coloured against the previous close, 12.00.
        assertEquals("12.30", rows.get(0)[1]);
        assertEquals(RED, rows.get(0)[3]);
        assertTrue(rows.stream().allMatch(r -> r[4].equals(RED) || r[4].equals(GREEN)));
        assertEquals(View.GONE, screen.findViewById(R.id.linear_bottom).getVisibility());
    }

    @Test
    public void aQuoteAnsweredAfterTheScreenStopsStartsNoMorePolling() throws Exception {
        new QuoteRequestsTest().startSession();
        // A copy of the routes is saved so that the finally block can restore every original
        // handler.
        Map<String, Function<Map<String, String>, String>> routes = new HashMap<>(QuoteLibraryServer.ROUTES);
        Semaphore stopped = new Semaphore(0);
        AtomicInteger deals = new AtomicInteger();
        // Quotes are answered once the screen has stopped; the deal lists asked for are counted.
        QuoteLibraryServer.ROUTES.replaceAll((path, route) -> params -> {
            if (path.startsWith("/quote")) {
                // Each quote request blocks until the test releases a permit, and hands the permit
                // straight back, so every quote after the first passes through too.
                stopped.acquireUninterruptibly();
                stopped.release();
            }
            deals.addAndGet(path.equals("/deallist") ? 1 : 0);
            return route.apply(params);
        });
        try {
            // The screen is paused and stopped while its first quote request is still held, so the
            // answer arrives at a stopped screen.
            start(DealDeatilActivity.class, new StockVo("平安银行", "SZ000001", 1, false)).pause().stop();
            stopped.release();
            // The quote's answer asks for the deals once, and no second's poll follows.
            await(() -> deals.get() == 1);
            // Three rounds of a real pause plus one second of looper time give any leftover poll
            // the chance to fire and reach the server.
            for (int i = 0; i < 3; i++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            Thread.sleep(500);
            assertEquals(1, deals.get());
        } finally {
            // putAll overwrites the wrapped handlers under the same keys, which undoes the
            // replaceAll for the tests that follow.
            QuoteLibraryServer.ROUTES.putAll(routes);
        }
    }

    @Test
    public void refreshReloadsAndBackCloses() throws Exception {
        DealDeatilActivity screen = open(DealDeatilActivity.class, new StockVo("浦发银行", "SH600000", 1, false));
        await(() -> firstTime(screen).equals("14:59:00"));
        screen.findViewById(R.id.tv_down).performClick();
        await(() -> firstTime(screen).equals("14:15:00"));
        screen.findViewById(R.id.stockchart_search_btn).performClick();
        // The refresh button reloads the newest page even while an older one is shown, and tv_up
        // returns to its newest-page colour.
        await(() -> firstTime(screen).equals("14:59:00"));
        assertEquals(0xFF999999, color(screen, R.id.tv_up));

        screen.findViewById(R.id.stockchart_back_img).performClick();
        assertTrue(screen.isFinishing());
    }
}
