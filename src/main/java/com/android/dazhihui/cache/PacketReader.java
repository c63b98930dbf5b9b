/*
 * Reads a reply body front to back through a ByteBuffer, whose default big-endian order matches
 * what Packet writes. Each read advances the position, so fields must be read in the order they
 * were written.
 */
package com.android.dazhihui.cache;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Reads the body of a reply packet in the encoding Packet writes (big-endian, length-prefixed UTF-8). */
public class PacketReader {
    private ByteBuffer buffer;

    public PacketReader(byte[] data) {
        // null counts as an empty body, so any read then throws BufferUnderflowException.
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data);
    }

    public String readString() {
        // The mask undoes sign extension: a stored length of 40000 reads as a negative short and
        // becomes 40000 again.
        byte[] text = new byte[readShort() & 0xFFFF];
        buffer.get(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    /** Skips one string. */
    public void skip() {
        readString();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public int readShort() {
        // Signed: the bytes FF FF read as -1.
        return buffer.getShort();
    }

    public int readByte() {
        return buffer.get();
    }

    /** Ends reading; a second call does nothing. */
    public void close() {
        buffer = null;
    }
}
