/*
 * Tests the push path end to end under Robolectric. Each test first makes a quote session ready
 * through QuoteRequestsTest.startSession, then points MessageHub's handler at a main-looper
 * Handler that copies every message into got. Tests subscribe codes through the TcpManager
 * singleton and poll with QuoteSessionTest.await, which idles the main looper so that posted
 * messages reach got. pushed narrows got to the quotes of one code, and settle discards whatever
 * was already in flight, so later checks only see what arrives after an unsubscribe or a
 * reconnect. The last test fills WorkerPool directly to check how an interrupted caller is
 * refused.
 */
package com.drateto.push;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.drateto.db.DbManager;
import com.drateto.model.MarketData;
import com.drateto.quote2.QuoteRequestsTest;
import com.drateto.sdk.Quote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Collectors;

import io.moquette.broker.ClientDescriptor;
import standin.PushServer;

import static android.os.Looper.getMainLooper;
import static com.drateto.quote2.QuoteSessionTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TcpManagerTest {
    /** What the test's own Handler was sent (copies: the looper recycles the messages). */
    final List<Message> got = new CopyOnWriteArrayList<>();

    @Before
    public void startUp() throws Exception {
        // startSession is an instance method, so a throwaway instance runs it; the session must be
        // ready before any subscribe.
        new QuoteRequestsTest().startSession();
        // The Handler runs on the main looper, so nothing lands in got until that looper is idled,
        // which await and settle do.
        MessageHub.getInstance().handler = new Handler(getMainLooper(), m -> got.add(Message.obtain(m)));
    }

    /** The pushed quotes (what 1) of a code so far. */
    List<Quote> pushed(String code) {
        // For what 1 messages obj is cast to TcpManager.PushData; a what 1 message carrying
        // another type would throw ClassCastException here.
        return got.stream().filter(m -> m.what == 1).map(m -> ((TcpManager.PushData) m.obj).item)
                .filter(q -> code.equals(q.code)).collect(Collectors.toList());
    }

    /** Lets what is under way arrive, then forgets what was sent so far. */
    void settle() throws InterruptedException {
        // The pause lets messages already under way on worker threads be posted, and idling
        // delivers them before the clear, so they are never counted as new.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        got.clear();
    }

    static Set<String> clients() {
        // A snapshot of the client IDs connected to the broker at this moment.
        return PushServer.broker().listConnectedClients().stream().map(ClientDescriptor::getClientID).collect(Collectors.toSet());
    }

    @Test
    public void subscribedCodesGetTheirSnapshotThenLiveQuotesUntilUnsubscribed() throws Exception {
        TcpManager.getInstance().subscribe("600000.sh, 000001.sz");
        await(() -> !pushed("600000.sh").isEmpty() && !pushed("000001.sz").isEmpty());
        // The first what 3 message carries a MarketData; get() fails the test if none was
        // recorded.
        Message snapshot = got.stream().filter(m -> m.what == 3).findFirst().get();
        assertTrue(((MarketData) snapshot.obj).records.stream().anyMatch(q -> "600000.sh".equals(q.code)));
        // Compares list positions: the snapshot must be recorded before the first what 1 message
        // of any code.
        assertTrue(got.indexOf(snapshot) < got.indexOf(got.stream().filter(m -> m.what == 1).findFirst().get()));
        // The decoded last price: two decimals, within the day's low and high of stubs/data.
        String last = pushed("600000.sh").get(0).last;
        assertTrue(last, last.matches("\\d+\\.\\d\\d") && Double.parseDouble(last) >= 9.95 && Double.parseDouble(last) <= 10.30);

        TcpManager.getInstance().unsubscribe(new String[] {"000001.sz"});
        // Settling after the unsubscribe drops 000001.sz quotes already sent, so the final empty
        // check covers only later pushes, while three new 600000.sh quotes show the stream kept
        // running.
        settle();
        await(() -> pushed("600000.sh").size() >= 3);
        assertEquals(Collections.emptyList(), pushed("000001.sz"));
    }

    @Test
    public void aLostConnectionIsRebuiltAndTheQuotesResume() throws Exception {
        TcpManager.getInstance().subscribe("600036.sh");
        await(() -> !pushed("600036.sh").isEmpty());
        Set<String> before = clients();
        // Drops every current client on the broker side; the new quotes and an ID set disjoint
        // from the old one show new connections were made under new IDs.
        before.forEach(PushServer.broker()::disconnectClient);
        settle();
        await(() -> !pushed("600036.sh").isEmpty());
        assertTrue(Collections.disjoint(before, clients()));
    }

    @Test
    public void aCodeOfAMarketWithoutPushServerConnectsNothing() throws Exception {
        // 00005 listed as a Shenzhen-connect HK stock: the echo lists no push server for szhk1.
        ContentValues row = new ContentValues();
        row.put("type", "szhk1");
        row.put("code", "00005");
        DbManager.getHelper().getWritableDatabase().insert("HkCodes", null, row);
        TcpManager.getInstance().subscribe("00005.hk,601318.sh");
        await(() -> !pushed("601318.sh").isEmpty());
        // The code stays recorded under szhk1 even though nothing connects for it; 601318.sh must
        // keep streaming while 00005.hk gets nothing.
        assertEquals("[00005.hk]", TcpManager.getInstance().subscribedCodes.get("szhk1").toString());
        settle();
        await(() -> pushed("601318.sh").size() >= 3);
        assertEquals(Collections.emptyList(), pushed("00005.hk"));
    }

    @Test
    public void aTaskWaitingForTheFullPoolIsRefusedWhenItsThreadIsInterrupted() {
        CountDownLatch release = new CountDownLatch(1);
        Runnable waiting = () -> {
            try {
                release.await();
            } catch (InterruptedException e) {
            }
        };
        try {
            // the pool's 50 threads and its queue's 10 places
            for (int i = 0; i < 60; i++) {
                // Every task blocks on the latch, so the 60 calls hold all threads and queue
                // places without finishing.
                WorkerPool.execute(waiting);
            }
            // With the pool full, the next execute would have to wait; the flag is set first so
            // that wait is expected to end at once with a RejectedExecutionException.
            Thread.currentThread().interrupt();
            assertThrows(RejectedExecutionException.class, () -> WorkerPool.execute(waiting));
            // Thread.interrupted checks the flag survived the refusal and also clears it, so it
            // does not carry into later tests.
            assertTrue(Thread.interrupted());
        } finally {
            // Releasing in finally lets all 60 blocked tasks end even after a failed assertion,
            // freeing the shared pool.
            release.countDown();
        }
    }
}
