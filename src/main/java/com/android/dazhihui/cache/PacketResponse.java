/*
 * Wraps one reply frame read by BatchRequest. The frame's leading id goes to payload.type and its
 * body to payload.data, ready for PacketReader.
 */
package com.android.dazhihui.cache;

/** The quote server's reply to one packet of a BatchRequest. */
public class PacketResponse extends BaseResponse {
    public Payload payload;

    public PacketResponse(int type, byte[] data) {
        // This constructor never leaves payload null.
        payload = new Payload();
        payload.type = type;
        payload.data = data;
    }

    /** One reply packet: the id of the packet it answers and its body. */
    public static class Payload {
        public int type;
        public byte[] data;
    }
}
