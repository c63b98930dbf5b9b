/*
 * Inflates a gzip payload in memory and reports any failure as a null result.
 */
package com.drateto.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * The push payloads are gzip-compressed text.
 */
public final class Compress {
    /** Returns the inflated bytes, or null when the data is not gzip. */
    public static byte[] getDecompressByByteArray(byte[] data) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; with a 4096-byte buffer it never returns 0
            // before then.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
