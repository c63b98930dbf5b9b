/*
 * Sends every packet on one connection and reads the replies back in the same order. exchange
 * writes each packet's id, length and body, flushes, and half-closes the output so the server sees
 * the end. It then reads exactly one id/length/body frame per packet and hands each one to the
 * reply consumer from Request.
 */
package com.android.dazhihui.cache;

import android.content.Context;

import com.android.dazhihui.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * A request to the quote server of one or more packets; each packet's reply comes back as its own
 * PacketResponse, in packet order. On the wire each packet is an int id, an int body length and the
 * body; the client then closes its side and reads one such frame per packet.
 */
public class BatchRequest extends Request {
    /** host:port of the quote server, from the quote_server setting when first needed. */
    public static String serverAddress;
    /** Connect and read timeout in milliseconds. */
    public static int timeoutMillis = 15000;

    /** A label for logs only. */
    public String requestName;
    /**
     * Kept in add order, which is both the send order and the order in which replies are read.
     */
    private final List<Packet> packets = new ArrayList<>();

    public BatchRequest() {
    }

    public BatchRequest(Packet[] packets) {
        Collections.addAll(this.packets, packets);
    }

    public void add(Packet packet) {
        packets.add(packet);
    }

    @Override
    protected void exchange(Context context, Consumer<BaseResponse> replies) throws IOException {
        // Read lazily and kept static for all batches; a value assigned before the first send is
        // used instead of the resource.
        if (serverAddress == null) {
            serverAddress = context.getString(R.string.quote_server);
        }
        // try-with-resources closes the socket both after the last reply and when a read or write
        // throws.
        try (Socket socket = connect(serverAddress, timeoutMillis)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            for (Packet packet : packets) {
                byte[] body = packet.getData();
                out.writeInt(packet.getId());
                out.writeInt(body.length);
                out.write(body);
            }
            out.flush();
            // Ends the output stream so the server sees end of input, while the socket stays open
            // for reading the replies.
            socket.shutdownOutput();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            for (int i = 0; i < packets.size(); i++) {
                int type = in.readInt();
                // The server's length sizes the buffer; a negative length throws
                // NegativeArraySizeException, which send reports as a network failure.
                byte[] data = new byte[in.readInt()];
                // Blocks until the whole body arrives. An early end of stream gives EOFException
                // (a network failure); a stall longer than timeoutMillis gives
                // SocketTimeoutException (a timeout).
                in.readFully(data);
                // Each reply is handed on as soon as it is read, so the listener still gets the
                // earlier replies when a later read fails.
                replies.accept(new PacketResponse(type, data));
            }
        }
    }
}
