/*
 * A mutable container for one HTTP reply and its routing data. PendingRequest fills in the status
 * code, body and market and passes it to ResponseHandler.onSuccess.
 */
package com.drateto.push;

import java.util.concurrent.ConcurrentHashMap;

public final class NetMessage {
    public int code;
    public String sessionKey;
    public String requestCode;
    public String sessionId;
    public String body;
    public byte[] payload;
    public ConcurrentHashMap<String, String> values;
    public ResponseHandler callback;
    public String market;

    /**
     * values starts as an empty map. All other fields keep Java defaults.
     */
    public NetMessage() {
        values = new ConcurrentHashMap<>();
    }
}
