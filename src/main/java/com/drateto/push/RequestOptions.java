/*
 * A mutable set of settings that PendingRequest and ServerPicker read; nothing here checks it.
 */
package com.drateto.push;

/**
 * One HTTP request: where it goes (market or, for ping and echo, the server itself), the api path,
 * the parameters and who hears the result.
 */
public final class RequestOptions {
    public String market;
    public String[][] params;
    public String api;
    public int priority;
    public int retries;
    /**
     * PendingRequest.fail increments this and compares it with retries.
     */
    public int attempt;
    public ResponseHandler responseHandler;
    public String version;
    public String defaultServer;
    /** The server ("host:port") the request is sent to; picked by serverPicker when it is still empty. */
    public String server;
    /**
     * It is called at the start of every run, so it must not be null.
     */
    public Runnable serverPicker;
}
