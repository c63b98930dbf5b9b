package com.android.dazhihui.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class BatchRequestTest {
    /** A quote screen that keeps what comes back to it. */
    public static class Screen extends DelegateBaseActivity {
        final List<PacketResponse> replies = new ArrayList<>();
        Request failed;

        @Override
        public void handleResponse(Request request, BaseResponse response) {
            // The cast assumes every reply to a BatchRequest is a PacketResponse; any other type
            // makes the test throw.
            replies.add((PacketResponse) response);
        }

        @Override
        public void netException(Request request, Exception e) {
            failed = request;
        }
    }

    @BeforeClass
    public static void startServers() {
        // Runs once for the class, before any screen sends.
        StandIns.startAll();
    }

    /**
     * Each id becomes one packet of that type, all for the same symbol, so the reply count and
     * order can be checked per id.
     */
    private static BatchRequest quote(int... ids) {
        BatchRequest request = new BatchRequest();
        for (int id : ids) {
            Packet packet = new Packet(id);
            packet.writeString("SH600000");
            request.add(packet);
        }
        return request;
    }

    /**
     * Polls for up to 500 rounds of about 10 ms each, idling the main looper so posted callbacks
     * run. The final assert fails the test if the condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void infoAndQuoteComeBackOneReplyPerPacket() throws InterruptedException {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        BatchRequest request = quote(2939, 2940);
        screen.registRequestListener(request);
        screen.sendRequest(request);
        await(() -> screen.replies.size() == 2);

        // The reads must follow the payload's field order. Reads whose value is not asserted only
        // step past a field.
        PacketResponse.Payload info = screen.replies.get(0).payload;
        assertEquals(2939, info.type);
        PacketReader reader = new PacketReader(info.data);
        reader.skip();
        assertEquals("浦发银行", reader.readString());
        reader.readByte();
        assertEquals(2, reader.readByte());
        reader.readShort();
        assertEquals(1000, reader.readInt());
        reader.close();

        PacketResponse.Payload quote = screen.replies.get(1).payload;
        assertEquals(2940, quote.type);
        reader = new PacketReader(quote.data);
        reader.readByte();
        assertEquals(1020, reader.readInt());
        reader.close();
    }

    @Test
    public void autoRequestRepeatsWhileShownAndStopsWithTheScreen() throws InterruptedException {
        // The screen is created and started but not yet resumed, so the auto request is set up
        // before it begins.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create().start();
        Screen screen = controller.get();
        BatchRequest request = quote(2940);
        screen.registRequestListener(request);
        screen.setAutoRequestPeriod(1000);
        screen.setAutoRequest(request);
        controller.resume();
        // Each second of looper time should bring exactly one more reply. sent copies round
        // because the lambda needs an effectively final value.
        for (int round = 1; round <= 2; round++) {
            int sent = round;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(() -> screen.replies.size() == sent);
        }

        // After pause and stop, three seconds of looper time would have sent three more requests.
        // The sleep and idle let any late reply arrive before the count is checked.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.replies.size());
    }

    @Test
    public void serverDownReachesNetException() throws Exception {
        String address = BatchRequest.serverAddress;
        // Binding port 0 gets a free port. Closing the socket before sending leaves that port
        // refusing connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BatchRequest.serverAddress = InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort();
        }
        try {
            Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
            BatchRequest request = quote(2939);
            screen.registRequestListener(request);
            screen.sendRequest(request);
            await(() -> screen.failed != null);
            assertSame(request, screen.failed);
            assertTrue(screen.replies.isEmpty());
        } finally {
            BatchRequest.serverAddress = address;
        }
    }
}
