/*
 * Tests session start-up and the low-level request classes against local servers started by
 * StandIns. One shared list records what both listener styles report: message codes and models
 * from the Callback, and HTTP codes or error codes from the ResponseHandler. Each test then
 * asserts on that list's contents. await is the polling helper the other test classes import; it
 * idles the Robolectric main looper every 20 ms until its condition holds and fails after 15
 * seconds.
 */
package com.drateto.quote2;

import com.drateto.core.PriceScaleRegistry;
import com.drateto.model.BaseModel;
import com.drateto.model.Callback;
import com.drateto.model.StatusFlag;
import com.drateto.model.Timestamp;
import com.drateto.ping.AppStarter;
import com.drateto.push.NetMessage;
import com.drateto.push.MessageHub;
import com.drateto.push.ResponseHandler;
import com.drateto.sdk.push.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.QuoteLibraryServer;
import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuoteSessionTest {
    /** Codes from onMessage/onError, models from onData, HTTP codes from onSuccess. */
    final List<Object> got = new CopyOnWriteArrayList<>();

    final Callback callback = new Callback() {
        @Override
        public void onMessage(int code, String msg) {
            got.add(code);
        }

        @Override
        public void onData(BaseModel data) {
            got.add(data);
        }
    };

    final ResponseHandler handler = new ResponseHandler() {
        @Override
        public void onSuccess(NetMessage response) {
            got.add(response.code);
        }

        @Override
        public void onError(int code, String error) {
            got.add(code);
        }
    };

    @Before
    public void startStandIns() throws InterruptedException {
        StandIns.startAll();
        // The app's start of the quote library, if under way, ends before the tests start it.
        await(() -> Network.state != 1);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first and the sleep only comes between checks, so a condition
        // already true returns without idling.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            // Idling runs whatever was posted to the main looper; without it, answers delivered
            // there never run and the lists stay empty.
            shadowOf(getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void startUpListsAndPingsTheServersThenSendsTheHeldRequest() throws Exception {
        new SessionInitializer().init("app", "key", RuntimeEnvironment.getApplication(), callback);
        ProtectedRequest held = new ProtectedRequest();
        // Sent before the start-up finishes, so it is held in MessageHub.pendingRequests under its
        // requestKey and nothing has answered yet.
        held.sendRequest("sz", "/quote", null, handler);
        assertTrue(MessageHub.getInstance().pendingRequests.get(held.requestKey).queued);
        assertTrue(got.isEmpty());

        // The two entries are the held request's HTTP code and the StatusFlag reporting that the
        // start-up finished, in either order.
        await(() -> got.size() == 2);
        assertTrue(AppStarter.isReady());
        assertEquals("127.0.0.1:" + QuoteLibraryServer.PORT, Network.getInstance().getServer("sz", "v3"));
        // After the start-up the sz v3 server resolves to the local library server, and the price
        // scale registered for sz16 is 3.
        assertEquals(3, PriceScaleRegistry.find("sz16").scale);
        // The held request reached the stand-in (which answers with an HTTP code), and the
        // callback heard that the start-up is done.
        assertTrue(got.stream().anyMatch(o -> o instanceof Integer && (Integer) o > 0));
        assertTrue(got.stream().anyMatch(o -> o instanceof StatusFlag && ((StatusFlag) o).enabled));
    }

    @Test
    public void pingTimesALiveServerAndReportsAClosedPort() throws Exception {
        int closed;
        // Binding port 0 and closing the socket yields a port nothing listens on, so that ping
        // fails with -3 while the live one answers a Timestamp.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        new PingRequest().ping("127.0.0.1:" + QuoteLibraryServer.PORT, callback);
        new PingRequest().ping("127.0.0.1:" + closed, callback);
        await(() -> got.size() == 2);
        assertTrue(got.stream().anyMatch(o -> o instanceof Timestamp));
        assertTrue(got.contains(-3));
    }

    @Test
    public void aFailedRequestIsTriedAgain() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the first call gets 500; a list equal to [200] shows the 500 never reached the
            // handler and exactly one answer came after the retry.
            exchange.sendResponseHeaders(calls.getAndIncrement() == 0 ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        try {
            new ProtectedRequest().sendRequest("127.0.0.1:" + server.getAddress().getPort(), "/v1/service/ping", null, handler);
            await(() -> !got.isEmpty());
            assertEquals(List.of(200), got);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestsWithoutMarketOrSiteFail() throws Exception {
        new ProtectedRequest().sendRequest("", "/quote", null, handler);
        // An empty market fails at once with -2, before any await, while the unknown site
        // "nowhere" fails later with -1006.
        assertEquals(List.of(-2), got);
        new ProtectedRequest().sendRequest("nowhere", "/quote", null, handler);
        await(() -> got.size() == 2);
        assertEquals(-1006, got.get(1));
    }
}
