/*
 * Checks the three tabs of the CDR market screen by flattening the visible ExpandableListView into
 * strings. open taps a tab and returns the only list shown under cdr_content. rows builds each
 * group view and, for expanded groups, each child view through the adapter, then turns them into
 * text. text joins the visible TextViews of a view tree with single spaces. MenuRows.started
 * reports which activity a tap started, as its class name and extras.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.MenuRows;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRLinkFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRSubFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MarketCDRScreenTest {

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each of up to 500 rounds runs posted main-looper work and then sleeps 10 ms, giving a
        // little over 5 seconds of wall time. The final assert fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen with page tab shown (its tab tapped) and that page's list. */
    private static ExpandableListView open(MarketCDRScreen screen, int tab) {
        screen.findViewById(tab).performClick();
        // Idling after the click lets the tab switch take effect before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        List<ExpandableListView> lists = new ArrayList<>();
        collect(screen.findViewById(R.id.cdr_content), lists);
        for (ExpandableListView list : lists) {
            // Several pages can hold lists at once, and only the one on screen counts. If none is
            // visible, an AssertionError is thrown.
            if (list.isShown()) {
                return list;
            }
        }
        throw new AssertionError("no list shown");
    }

    private static void collect(View view, List<ExpandableListView> lists) {
        if (view instanceof ExpandableListView) {
            lists.add((ExpandableListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** What the list shows: each group's row, and under an expanded group its children's rows. */
    private static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            boolean expanded = list.isGroupExpanded(g);
            rows.add(text(adapter.getGroupView(g, expanded, null, list)));
            for (int c = 0; expanded && c < adapter.getChildrenCount(g); c++) {
                // Child rows get a leading space, which is how the expected lists tell children
                // from groups. Children of collapsed groups are left out.
                rows.add(" " + text(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return rows;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            // Invisible or gone TextViews yield an empty string. An empty part adds no separator,
            // so a hidden label between a name and a price leaves one space, not two.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = text(((ViewGroup) view).getChildAt(i));
            text.append(text.length() > 0 && !part.isEmpty() ? " " : "").append(part);
        }
        return text.toString();
    }

    private static MarketCDRScreen screen() {
        return Robolectric.buildActivity(MarketCDRScreen.class).setup().get();
    }

    @Test
    public void baseListShowsTheHongKongGroupExpanded() throws InterruptedException {
        ExpandableListView list = open(screen(), R.id.cdr_tab_jichu);
        // The base tab shows a single group, already expanded, and the wait ends once its two
        // children have arrived.
        await(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals(List.of("港股", " 腾讯控股 384.200 +1.11%", " 汇丰控股 65.500 +0.77%"), rows(list));
    }

    @Test
    public void byMarketShowsThreeGroupsThatTheAutoRequestRefreshes() throws InterruptedException {
        ExpandableListView list = open(screen(), R.id.cdr_tab_sub);
        await(() -> list.getExpandableListAdapter().getChildrenCount(2) == 2);
        // The first group lists the children of both later groups together, 2 plus 2 giving 4, so
        // 3 groups and 8 children make the 11 rows.
        assertEquals(List.of("沪深CDR", " 九号公司 41.60 +4.00%", " 赛力斯 88.80 -1.33%", " 五粮液 152.40 +1.60%",
                " 宁德时代 201.50 +0.75%", "沪CDR", " 九号公司 41.60 +4.00%", " 赛力斯 88.80 -1.33%",
                "深CDR", " 五粮液 152.40 +1.60%", " 宁德时代 201.50 +0.75%"), rows(list));

        List<?> now = ((MarketCDRSubFragment.CdrListAdapter) list.getExpandableListAdapter()).childStocks;
        List<?> shown = new ArrayList<>(now);
        // Five seconds of looper time let the automatic request run again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The check uses identity, not equality: the entries at positions 0 to 2 must be replaced
        // by new objects, even when the values shown stay the same.
        await(() -> now.get(0) != shown.get(0) && now.get(1) != shown.get(1) && now.get(2) != shown.get(2));
        assertEquals(11, rows(list).size());
    }

    @Test
    public void linkageGroupExpandsToItsLinkedStocks() throws InterruptedException {
        MarketCDRScreen screen = screen();
        ExpandableListView list = open(screen, R.id.cdr_tab_link);
        MarketCDRLinkFragment.StockGroupAdapter adapter = (MarketCDRLinkFragment.StockGroupAdapter) list.getExpandableListAdapter();
        // The link tab starts with all four groups collapsed, so the rows show only group lines,
        // even though the last group already has a child.
        await(() -> adapter.getGroupCount() == 4 && adapter.getChildrenCount(3) == 1);
        assertEquals(List.of("九号公司 41.60 +4.00%", "赛力斯 88.80 -1.33%", "五粮液 152.40 +1.60%", "宁德时代 201.50 +0.75%"),
                rows(list));

        // Clicking stock_iv on a freshly built group view expands group 0 in the real list. Its
        // linked rows carry one more value than the group rows.
        adapter.getGroupView(0, false, null, list).findViewById(R.id.stock_iv).performClick();
        assertEquals(List.of("九号公司 41.60 +4.00%", " 浦发银行 10.20 +2.00% 0.82", " 中国平安 47.90 -0.21% 0.64",
                "赛力斯 88.80 -1.33%", "五粮液 152.40 +1.60%", "宁德时代 201.50 +0.75%"), rows(list));
        // With group 0 expanded, position 0 is the group and positions 1 and 2 are its children,
        // so position 2 opens the second linked stock.
        list.performItemClick(null, 2, 0);
        assertEquals("DealDeatilActivity stock_vo", MenuRows.started(screen).replaceAll("=.*", ""));
    }

    @Test
    public void tappingAStockOpensItsScreenAndTheTipOpensTheArticle() throws InterruptedException {
        MarketCDRScreen screen = screen();
        ExpandableListView list = open(screen, R.id.cdr_tab_jichu);
        await(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        // Position 2 is the second child of the expanded group. replaceAll keeps only the started
        // class name.
        list.performItemClick(null, 2, 0);
        assertEquals("DealDeatilActivity", MenuRows.started(screen).replaceAll(" .*", ""));
        ((View) list.getParent()).findViewById(R.id.ll_show_tip).performClick();
        assertEquals("BrowserActivity nexturl=http://news.example/wap/data/news/xmt/2018/06/266557.html",
                MenuRows.started(screen));
    }
}
