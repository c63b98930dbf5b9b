package com.drateto.push;

import java.util.concurrent.ConcurrentHashMap;

public final class Message2 {
    public int code;
    public String sessionKey;
    public String requestCode;
    public String sessionId;
    public String symbol;
    public byte[] payload;
    public ConcurrentHashMap<String, String> values;
    public ResponseHandler callback;
    public String errorMessage;

    /**
     * values starts as an empty map. All other fields keep Java defaults.
     */
    public Message2() {
        values = new ConcurrentHashMap<>();
    }
}
