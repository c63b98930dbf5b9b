package com.android.dazhihui.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TradeRequestTest {
    /** A trade screen that keeps what comes back to it. */
    public static class Screen extends DelegateBaseActivity {
        Request answered;
        TradeResult result;
        boolean onMainThread;
        Exception failure;

        @Override
        public void handleResponse(Request request, BaseResponse response) {
            // super runs first so the base screen's handling still happens. The thread is recorded
            // before parsing, so a parse failure cannot hide it.
            super.handleResponse(request, response);
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            // The reply body is parsed with TradeResult and then compared by field id.
            result = TradeResult.parse(((ResponseMessage) response).body.data);
            answered = request;
        }

        @Override
        public void netException(Request request, Exception e) {
            // failure is set before answered because send's loop stops as soon as answered is
            // non-null.
            super.netException(request, e);
            failure = e;
            answered = request;
        }
    }

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    /**
     * Each call builds a fresh screen, so results never carry over between tests.
     */
    private static Screen send(TradeResult message) throws InterruptedException {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TradeRequest request = new TradeRequest(new RequestBody[]{new RequestBody(message.build())});
        screen.registRequestListener(request);
        screen.sendRequest(request, true);
        // Waits up to about five seconds, idling the main looper each round so callbacks can run.
        // assertSame then checks that the answer belongs to this request.
        for (int i = 0; i < 500 && screen.answered == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertSame(request, screen.answered);
        return screen;
    }

    @Test
    public void codeLookupComesBackParsedOnTheMainThread() throws InterruptedException {
        Screen screen = send(AccountManager.createRequest("11102").put("1003", "0").put("1036", "430047"));
        assertTrue(screen.onMainThread);
        // getString(id) reads a field of the whole reply, while getString(row, id) reads a field
        // of one returned row.
        assertTrue(screen.result.isSuccess());
        assertEquals("2", screen.result.getString("3801"));
        assertEquals(1, screen.result.getRowCount());
        assertEquals("诺思兰德", screen.result.getString(0, "1037"));
        assertEquals("9", screen.result.getString(0, "1021"));
        assertEquals("5.10", screen.result.getString(0, "1181"));
    }

    @Test
    public void unknownFunctionFailsWithItsText() throws InterruptedException {
        TradeResult result = send(AccountManager.createRequest("99999")).result;
        assertFalse(result.isSuccess());
        // A failing reply still reaches handleResponse, which parses it. The error text sits under
        // field 21009, and there are no rows, so the row lookup gives null.
        assertEquals("不支持的功能号：99999", result.getString("21009"));
        assertNull(result.getString(0, "1042"));
    }

    @Test
    public void serverDownReachesNetException() throws IOException, InterruptedException {
        String address = TradeRequest.serverAddress;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TradeRequest.serverAddress = InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort();
        }
        try {
            Screen screen = send(AccountManager.createRequest("11104"));
            // handleResponse never runs on a refused connection, so result stays null.
            assertTrue(screen.failure instanceof IOException);
            assertNull(screen.result);
        } finally {
            TradeRequest.serverAddress = address;
        }
    }
}
