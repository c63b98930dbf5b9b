/*
 * Builds a packet body in memory. The write methods append big-endian values to one byte buffer,
 * and getData returns a copy of everything written so far. Because each call returns a fresh copy,
 * a packet can be read before and after further writes.
 */
package com.android.dazhihui.cache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One request packet to the quote server: a packet id and a body. The body is big-endian; a string
 * is an unsigned short byte length followed by its UTF-8 bytes. PacketReader reads the same encoding.
 */
public class Packet {
    /** A label for logs only; it is not sent. */
    public String tag;
    private final int id;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public Packet(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public byte[] getData() {
        return bytes.toByteArray();
    }

    public void writeString(String value) {
        // null is written as the empty string, which is a bare length of 0. For example, "ab"
        // becomes 00 02 61 62.
        byte[] text = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        // Only the low 16 bits of the length are written, so lengths up to 65535 bytes fit.
        writeShort(text.length);
        // Writes straight to bytes rather than through out; the order stays right because
        // DataOutputStream passes each write through without buffering.
        bytes.write(text, 0, text.length);
    }

    public void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream don't fail, so this wrapping only satisfies the
            // checked signature of DataOutputStream.
            throw new IllegalStateException(e);
        }
    }

    public void writeShort(int value) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeByte(int value) {
        // Only the low 8 bits are kept; for example, 0x1FF is written as 0xFF.
        bytes.write(value);
    }
}
