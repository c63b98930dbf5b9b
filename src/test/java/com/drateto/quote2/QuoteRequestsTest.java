package com.drateto.quote2;

import com.drateto.model.BaseModel;
import com.drateto.model.Callback;
import com.drateto.model.MarketData;
import com.drateto.ping.AppStarter;
import com.drateto.sdk.AppConfig;
import com.drateto.sdk.Quote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import standin.StandIns;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class QuoteRequestsTest {

    @Before
    public void startSession() throws Exception {
        StandIns.startAll();
        AppConfig.appContext = RuntimeEnvironment.getApplication();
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
        QuoteSessionTest.await(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void batchSnapshotMergesEveryMarketIntoOneModel() throws Exception {
        String[] symbols = {"600000.sh", "000001.sz", "00700.hk", "204001.sh"};
        MarketData data = (MarketData) ask(cb -> new QuoteRequest$1(new QuoteRequest(), symbols, new int[] {-2}, cb).run());
        Map<String, Quote> quotes = new HashMap<>();
        for (Quote quote : data.records) {
            quotes.put(quote.code, quote);
        }
        assertEquals(4, quotes.size());
        assertEquals("10.20", quotes.get("600000.sh").last);
        assertEquals("12.00", quotes.get("000001.sz").prevClose);
        assertEquals("384.200", quotes.get("00700.hk").last);
        assertEquals("2.050", quotes.get("204001.sh").last);
        assertEquals("+0.30", quotes.get("000001.sz").change);
    }
}
