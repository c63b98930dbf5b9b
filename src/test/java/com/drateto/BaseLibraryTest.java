/*
 * Exercises small pieces of the quote library under Robolectric: HkCodesDao lookups, EventBus
 * delivery rules, TokenStore, amount formatting driven by PriceScaleRegistry, FieldCodeUtils with
 * Counter and MarketLabels, PingController completion and PairSet filtering. setContext runs
 * before each test. It gives the library the application context and waits for any library start
 * already under way, so that start cannot overwrite what a test stores.
 */
package com.drateto;

import android.content.ContentValues;

import com.drateto.core.PriceScaleRegistry;
import com.drateto.core.ScaleEntry;
import com.drateto.db.DbManager;
import com.drateto.db.HkCodesDao;
import com.drateto.db.model.HkCode;
import com.drateto.eventbus.EventBus;
import com.drateto.eventbus.EventBusException;
import com.drateto.eventbus.HttpMessage;
import com.drateto.eventbus.Subscribe;
import com.drateto.ping.PingController;
import com.drateto.quote2.QuoteSessionTest;
import com.drateto.sdk.AppConfig;
import com.drateto.sdk.bean.SiteFilterBean;
import com.drateto.sdk.push.Network;
import com.drateto.store.FieldCodeUtils;
import com.drateto.store.TokenStore;
import com.drateto.util.Counter;
import com.drateto.util.MarketLabels;
import com.drateto.util.NumberUtils;
import com.drateto.util.PairSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
    @Before
    public void setContext() throws InterruptedException {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        // The app's start of the quote library, if under way, ends first: it stores the auth server.
        QuoteSessionTest.await(() -> Network.state != 1);
    }

    @Test
    public void hkCodeLookupFindsStoredRowsOnly() {
        HkCodesDao dao = new HkCodesDao();
        ContentValues row = new ContentValues();
        row.put("type", "hk10");
        row.put("code", "00700");
        // The row is written through DbManager's helper, bypassing the DAO, so findByCode is the
        // only DAO code under test.
        DbManager.getHelper().getWritableDatabase().insert("HkCodes", null, row);
        List<HkCode> found = dao.findByCode("00700");
        assertEquals(1, found.size());
        assertEquals("hk10", found.get(0).type);
        // A code containing a single quote finds nothing, and the lookup throws nothing.
        assertTrue(dao.findByCode("0'9").isEmpty());
    }

    /**
     * The two handlers take HttpMessage and Object. One post therefore reaches both, which is why
     * the test can compare the two lists.
     */
    static class Listener {
        final List<HttpMessage> got = new ArrayList<>();
        final List<Object> any = new ArrayList<>();

        @Subscribe
        void onMessage(HttpMessage m) {
            got.add(m);
        }

        @Subscribe
        void onAny(Object m) {
            any.add(m);
        }
    }

    @Test
    public void eventBusDeliversToTheRegisteredClass() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        // The second argument aims the post at the registered instance of Listener.
        EventBus.getDefault().post(new HttpMessage("down", 7), Listener.class);
        assertEquals(7, listener.got.get(0).code);
        // a handler of a supertype gets the event too
        assertEquals(listener.got, listener.any);
        assertThrows(EventBusException.class, () -> EventBus.getDefault().register(new Counter()));
    }

    @Test
    public void eventBusDeliversToTheLatestInstanceOfAClass() {
        // The bus is shared across tests. Delivery to only the latest instance of a class keeps
        // listeners registered earlier from receiving this post.
        Listener old = new Listener();
        Listener recreated = new Listener();
        EventBus.getDefault().register(old);
        EventBus.getDefault().register(recreated);
        EventBus.getDefault().post(new HttpMessage("down", 7), Listener.class);
        assertTrue(old.got.isEmpty());
        assertEquals(7, recreated.got.get(0).code);
    }

    @Test
    public void tokenStoreKeepsValuesInPreferences() {
        // The value makes a round trip through the application's preferences.
        TokenStore.saveAuth("127.0.0.1:1");
        assertEquals("127.0.0.1:1", TokenStore.getAuth());
    }

    @Test
    public void amountsArePaddedToTheirPrecision() {
        ScaleEntry entry = new ScaleEntry();
        entry.scale = 1;
        entry.unit = 100;
        entry.precision = 4;
        // Under key "1", the digits 12345 come out as 1234.5 from formatAmount and 123.45 from
        // formatValue, each padded to four decimals. Zero gives the placeholder instead of 0.0000.
        PriceScaleRegistry.put("1", entry);
        assertEquals("1234.5000", NumberUtils.formatAmount("12345", "1", "0"));
        assertEquals("123.4500", NumberUtils.formatValue("12345", "1", "0"));
        assertEquals("一", NumberUtils.formatAmount("0", "1", "0"));
        // long amounts keep their low digits
        entry.scale = 2;
        entry.precision = 2;
        assertEquals("12345678.91", NumberUtils.formatAmount("1234567891", "1", "0"));
        assertEquals("12345678.91", NumberUtils.padTwoDecimals("12345678.912"));
    }

    @Test
    public void isNumericTellsNumbersFromText() {
        assertTrue(NumberUtils.isNumeric("-10.5"));
        assertFalse(NumberUtils.isNumeric("abc"));
    }

    @Test
    public void fieldCodesCountersAndLabels() {
        // -3 is replaced in place by 7 and 11, so it expands whether it comes first or last. A
        // null second argument gives the suffix "|-1", and a null array gives null.
        assertEquals("7,11,12|-1", FieldCodeUtils.buildCacheKey(new int[]{-3, 12}, null));
        assertEquals("17,7,11|-1", FieldCodeUtils.buildCacheKey(new int[]{17, -3}, null));
        assertNull(FieldCodeUtils.buildCacheKey(null, null));
        Counter counter = new Counter(2);
        // Counter(2) returns true only on the call that reaches zero, the second. The third call
        // returns false again.
        assertFalse(counter.countDown());
        assertTrue(counter.countDown());
        assertFalse(counter.countDown());
        assertEquals("M", MarketLabels.labelOf("22"));
        assertEquals("", MarketLabels.labelOf("7"));
    }

    @Test
    public void aPingRoundWhoseLastMarketHasNoAddressCompletes() {
        PingController ping = new PingController();
        boolean[] done = {false};
        // The callback is set by reflection on the field named callback. The boolean array gives
        // the lambda a value it can change.
        ReflectionHelpers.setField(ping, "callback", (PingController.Callback) () -> done[0] = true);
        ping.initPing(1, false);
        // The round expects one market. A market with an empty address still counts as done, so
        // the callback fires before pingServerIp returns.
        ping.pingServerIp(new SiteFilterBean("sh", ""));
        assertTrue(done[0]);
    }

    @Test
    public void pairSetKeepsOnlyPingableMarketsAndAddresses() {
        PairSet pairs = new PairSet();
        assertTrue(pairs.addPairs("sh", new String[]{"127.0.0.1:1", "", "tcp://x"}));
        assertFalse(pairs.addPairs("auth", new String[]{"127.0.0.1:2"}));
        // Markets named "auth" or starting with "tcp" are refused as a whole, so the set ends with
        // the single "sh" pair.
        assertFalse(pairs.addPairs("tcpsh", new String[]{"127.0.0.1:3"}));
        assertEquals(Collections.singleton(new SiteFilterBean("sh", "127.0.0.1:1")), pairs);
    }
}
