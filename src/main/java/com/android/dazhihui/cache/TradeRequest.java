/*
 * Sends each body in turn on its own connection. call writes the length-prefixed message, reads
 * one length-prefixed reply and closes the socket; exchange wraps each reply as a ResponseMessage
 * and hands it on at once. A failure on any body ends the exchange: the bodies after it are never
 * sent, while earlier replies have already gone to the listener.
 */
package com.android.dazhihui.cache;

import android.content.Context;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.RequestBody;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.Consumer;

/**
 * A request to the trade server: one message per body, each answered by one ResponseMessage.
 * On the wire each message, either way, is a 4-byte big-endian length followed by the
 * TradeResult bytes; one connection carries one message and its reply.
 */
public class TradeRequest extends Request {
    /** host:port of the trade server, from the trade_server setting when first needed. */
    public static String serverAddress;
    /** Connect and read timeout in milliseconds. */
    public static int timeoutMillis = 15000;

    /** Whatever the sender keeps with the request (the request's TradeResult, say). */
    public Object extra;
    /**
     * The array is stored as passed, so bodies the caller changes before the worker reaches them
     * are sent changed.
     */
    private final RequestBody[] bodies;

    public TradeRequest(RequestBody[] bodies) {
        this.bodies = bodies;
    }

    @Override
    protected void exchange(Context context, Consumer<BaseResponse> replies) throws IOException {
        for (RequestBody body : this.bodies) {
            // The reply bytes get a new RequestBody; the request's own body is left untouched.
            replies.accept(new ResponseMessage(new RequestBody(call(context, body.data))));
        }
    }

    /** Sends one message and returns the reply's bytes. */
    private static byte[] call(Context context, byte[] message) throws IOException {
        // Lazy and static, shared by every TradeRequest; the context is only needed on the first
        // call.
        if (serverAddress == null) {
            serverAddress = context.getString(R.string.trade_server);
        }
        try (Socket socket = connect(serverAddress, timeoutMillis)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The output is not half-closed here, so the server has to go by the length prefix to
            // know where the message ends.
            out.writeInt(message.length);
            out.write(message);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // For example, a prefix of 00 00 00 0A means a 10-byte reply.
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return reply;
        }
    }
}
