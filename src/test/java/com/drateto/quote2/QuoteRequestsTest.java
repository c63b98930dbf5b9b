/*
 * Drives the quote request classes against local servers started by StandIns. startSession starts
 * those servers and, only when AppStarter is not yet ready, runs SessionInitializer and waits for
 * it; TcpManagerTest reuses it as its own setup. Each test issues a request through ask, which
 * supplies a callback, idles the main looper until the first answer arrives and returns either the
 * model or the int message code. detail and bar build inputs that later steps reuse, and
 * askWhileFailing swaps one server route for a delayed failure for the length of one request.
 * Expected prices and counts are the values the local server answers with.
 */
package com.drateto.quote2;

import android.content.ContentValues;

import com.drateto.core.Bar;
import com.drateto.db.DbManager;
import com.drateto.model.BaseModel;
import com.drateto.model.Callback;
import com.drateto.model.MarketData;
import com.drateto.model.StreamData;
import com.drateto.model.TableData;
import com.drateto.ping.AppStarter;
import com.drateto.sdk.AppConfig;
import com.drateto.sdk.Quote;
import com.drateto.sdk.push.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.Function;

import standin.QuoteLibraryServer;
import standin.StandIns;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class QuoteRequestsTest {

    @Before
    public void startSession() throws Exception {
        // The servers must be up before the start-up runs, since the start-up lists and pings
        // them.
        StandIns.startAll();
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        // A start under way (the app's, perhaps begun before the stand-ins ran) ends first.
        QuoteSessionTest.await(() -> Network.state != 1);
        // Skipped when an earlier test already made the session ready; the callback is empty
        // because readiness is polled through AppStarter.isReady instead.
        if (!AppStarter.isReady()) {
            new SessionInitializer().init("app", "key", RuntimeEnvironment.getApplication(), new Callback() {
                @Override
                public void onMessage(int code, String msg) {
                }

                @Override
                public void onData(BaseModel data) {
                }
            });
            QuoteSessionTest.await(AppStarter::isReady);
        }
    }

    /** Starts a request and gives its first answer: the model, or the message code. */
    static Object ask(Consumer<Callback> request) throws InterruptedException {
        // A thread-safe list because the callback may be called off the test thread; only the
        // first entry is returned, so any later answer is ignored.
        List<Object> got = new CopyOnWriteArrayList<>();
        request.accept(new Callback() {
            @Override
            public void onMessage(int code, String msg) {
                got.add(code);
            }

            @Override
            public void onData(BaseModel data) {
                got.add(data);
            }
        });
        // Fails with "timed out" after 15 seconds if the request never answers.
        QuoteSessionTest.await(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void batchSnapshotMergesEveryMarketIntoOneModel() throws Exception {
        String[] symbols = {"600000.sh", "000001.sz", "00005.hk", "204001.sh", "IF2406.cff"};
        // run() is called directly, so the batch executes on the test thread rather than being
        // scheduled.
        MarketData data = (MarketData) ask(cb -> new QuoteRequest.RequestRunnable(new QuoteRequest(), symbols, new int[] {-2}, cb).run());
        Map<String, Quote> quotes = new HashMap<>();
        for (Quote quote : data.records) {
            quotes.put(quote.code, quote);
        }
        // A map of five entries shows five distinct codes came back in a single MarketData.
        assertEquals(5, quotes.size());
        // The strings keep each instrument's decimals: two for the sh and sz stocks, three for
        // 00005.hk and 204001.sh, one for the cff contract.
        assertEquals("10.20", quotes.get("600000.sh").last);
        assertEquals("12.00", quotes.get("000001.sz").prevClose);
        assertEquals("65.500", quotes.get("00005.hk").last);
        assertEquals("2.050", quotes.get("204001.sh").last);
        assertEquals("+0.30", quotes.get("000001.sz").change);
        assertEquals("3541.8", quotes.get("IF2406.cff").last);
    }

    static MarketData detail(String symbol, String sourceCode) throws InterruptedException {
        return (MarketData) ask(cb -> new QuoteDetailRequest().requestQuote(symbol, sourceCode, cb));
    }

    @Test
    public void detailQuoteHasTheBookAndCffSnapshotTheContract() throws Exception {
        MarketData detail = detail("000001.sz", "500");
        Quote quote = detail.records.get(0);
        assertEquals("12.30", quote.last);
        assertEquals("12.00", quote.prevClose);
        // The timestamp is eight date digits followed by 150000.
        assertTrue(quote.timestamp.matches("\\d{8}150000"));
        assertEquals(5, detail.buyOrders.get(0).keys.size());
        // The first buy order holds five entries, the first at 12.29, 0.01 below the last price
        // 12.30.
        assertEquals("12.29", detail.buyOrders.get(0).keys.get(0));

        Quote contract = detail("IF2406.cff", null).records.get(0);
        assertEquals("3541.8", contract.last);
        assertEquals("3520.0", contract.prevClose);
        assertTrue(contract.timestamp.matches("\\d{8}150000"));
        assertEquals("3541.9", contract.askPrices.get(0));
    }

    static double value(Bar bar) {
        return Double.parseDouble(bar.close);
    }

    @Test
    public void kLinesMergeTheLiveBarAndAdjustIt() throws Exception {
        Quote quote = detail("600000.sh", null).records.get(0);
        StreamData days = (StreamData) ask(cb -> new KLineRequest().requestKLine(quote, "dayk ", 2, cb));
        // The last of the 31 items is the live bar built from the quote: it is dated by the first
        // eight characters of the quote timestamp and closes at the last price 10.20, while the
        // bar before it closes at 10.00.
        assertEquals(31, days.items.size());
        assertEquals(quote.timestamp.substring(0, 8), days.items.get(30).date);
        assertEquals("10.20", days.items.get(30).close);
        assertEquals("10.00", days.items.get(29).close);

        StreamData minutes = (StreamData) ask(cb -> new KLineRequest().requestKLine(quote, "m5", 2, cb));
        assertEquals(48, minutes.items.size());
        assertEquals("093000", minutes.items.get(0).time);

        // Backward adjusted (a bonus share per 10 and a dividend): the live bar gets the factors
        // too, so it stays (10.20 - 10.00) * 1.1 above the adjusted previous close.
        StreamData adjusted = (StreamData) ask(cb -> new KLineRequest().requestKLine(quote, "dayk ", 1, cb));
        assertEquals(31, adjusted.items.size());
        // Worked numbers: the unadjusted gap 10.20 - 10.00 = 0.20, times 1.1 gives 0.22; the 0.011
        // tolerance absorbs rounding of two-decimal prices.
        assertEquals(0.22, value(adjusted.items.get(30)) - value(adjusted.items.get(29)), 0.011);
        // Above 11, that is above 10.00 * 1.1, so the stored history was scaled by the factors as
        // well.
        assertTrue(value(adjusted.items.get(29)) > 11);

        Quote contract = detail("IF2406.cff", null).records.get(0);
        StreamData futures = (StreamData) ask(cb -> new KLineRequest().requestKLine(contract, "m5", 2, cb));
        assertEquals(48, futures.items.size());
        // Futures minute bars carry a four-digit time, unlike the six-digit 093000 of the stock
        // bars above.
        assertEquals("0930", futures.items.get(0).time);

        // A stock without history and without a live quote still gets its (empty) answer.
        Quote unknown = new Quote();
        unknown.code = "600999.sh";
        // The quote has only a code, with no timestamp or last price, yet the callback must still
        // be called with an empty list.
        assertTrue(((StreamData) ask(cb -> new KLineRequest().requestKLine(unknown, "dayk ", 1, cb))).items.isEmpty());
    }

    static Bar bar(String date) {
        Bar bar = new Bar();
        bar.date = date;
        bar.open = bar.high = bar.low = bar.close = "10.00";
        bar.volume = "100";
        bar.amount = "1000";
        return bar;
    }

    @Test
    public void aLiveBarInTheFirstWeekOrMonthOfANewYearIsAppended() {
        Quote quote = new Quote();
        quote.code = "600000.sh";
        // The quote's day lies in a new year after the single stored bar's day.
        quote.timestamp = "20250102150000";
        for (String period : new String[] {"weekk", "monthk"}) {
            CopyOnWriteArrayList<Bar> items = new CopyOnWriteArrayList<>(List.of(bar("20241227")));
            // For both periods the live bar must be appended as a second item rather than merged
            // into the stored bar.
            assertEquals(period, 2, KLineRequest.mergeBars(items, period, quote, bar("20250102")).size());
        }
    }

    @Test
    public void dealListPagesBackFromTheQuoteTime() throws Exception {
        Quote quote = detail("000001.sz", "500").records.get(0);
        // The page holds 44 rows ordered oldest first; as the asserts read a row, column 0 is B or
        // S, 1 the time, 2 a positive integer and 3 the price.
        TableData page = (TableData) ask(cb -> new DealListRequest().requestDealList("000001.sz", "0,44,-1", quote.timestamp, cb));
        assertEquals(44, page.rows.length);
        String[] latest = page.rows[43];
        assertTrue(latest[1].startsWith("1459"));
        assertEquals("12.30", latest[3]);
        assertTrue(latest[0].matches("[BS]") && Integer.parseInt(latest[2]) > 0);

        // The next page starts from the oldest time of the first page, and its newest row must be
        // earlier than that time, so paging moves strictly back without overlap.
        TableData older = (TableData) ask(cb -> new DealListRequest().requestDealList("000001.sz", "1,44,-1", page.rows[0][1], cb));
        assertEquals(44, older.rows.length);
        assertTrue(Integer.parseInt(older.rows[43][1]) < Integer.parseInt(page.rows[0][1]));
    }

    @Test
    public void errorsReachTheCallbackAndFreeTheBatch() throws Exception {
        ContentValues hk10 = new ContentValues();
        hk10.put("type", "hk10");
        hk10.put("code", "00700");
        // The row makes 00700 an hk10 code, and the batch for it answers -6.
        DbManager.getHelper().getWritableDatabase().insert("HkCodes", null, hk10);
        QuoteRequest batch = new QuoteRequest();
        assertEquals(-6, ask(cb -> new QuoteRequest.RequestRunnable(batch, new String[] {"00700.hk"}, null, cb).run()));
        // "600000." carries no market after the dot.
        assertEquals(-2, ask(cb -> new QuoteDetailRequest().requestQuoteDetail("600000.", null, null, null, cb)));
        // A group without market fails, and the next batch on the same object is not refused.
        assertEquals(-4, ask(cb -> new QuoteRequest.RequestRunnable(batch, new String[] {"600000."}, null, cb).run()));
        // A MarketData from the same batch object right after the -4 shows the failure released
        // it.
        assertTrue(ask(cb -> new QuoteRequest.RequestRunnable(batch, new String[] {"600000.sh"}, null, cb).run()) instanceof MarketData);
        // A 10-level detail that does not parse is reported.
        AppConfig.sdkType = "2";
        try {
            assertEquals(-4, ask(cb -> new QuoteDetailRequest().requestQuoteDetail("999999.sh", null, null, null, cb)));
        } finally {
            // Restored in finally so later tests run with sdkType "1" even if the assertion above
            // fails.
            AppConfig.sdkType = "1";
        }
        // A batch whose last group fails leaves nothing behind for the next batch.
        assertEquals(400, askWhileFailing("/list/self", cb -> new QuoteRequest.RequestRunnable(batch, new String[] {"600000.sh", "IF2406.cff"}, null, cb).run()));
        List<Quote> next = ((MarketData) ask(cb -> new QuoteRequest.RequestRunnable(batch, new String[] {"000001.sz"}, null, cb).run())).records;
        assertEquals(1, next.size());
        // A failed factor request reaches the k-line callback.
        Quote quote = detail("600000.sh", null).records.get(0);
        // Making /service/xrStock fail turns the adjusted day k-line request (type 1) into a 400
        // code.
        assertEquals(400, askWhileFailing("/service/xrStock", cb -> new KLineRequest().requestKLine(quote, "dayk ", 1, cb)));
    }

    /** ask while the stand-in answers path with an error, after a moment, so other replies come first. */
    static Object askWhileFailing(String path, Consumer<Callback> request) throws InterruptedException {
        // put returns the route it replaced, which finally puts back so later tests see the normal
        // route; if the path had none, null is put back.
        Function<Map<String, String>, String> route = QuoteLibraryServer.ROUTES.put(path, params -> {
            // parkNanos returns early on an interrupt instead of throwing, so the delay never
            // changes the failure that follows.
            LockSupport.parkNanos(200_000_000L);
            throw new IllegalStateException("down");
        });
        try {
            return ask(request);
        } finally {
            QuoteLibraryServer.ROUTES.put(path, route);
        }
    }
}
