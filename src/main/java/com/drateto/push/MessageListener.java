package com.drateto.push;

/**
 * Receives a NetMessage on the request path and on the response path.
 */
public interface MessageListener {

    void onRequest(NetMessage request);

    void onResponse(NetMessage response);
}
