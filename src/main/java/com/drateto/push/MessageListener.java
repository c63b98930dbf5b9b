package com.drateto.push;

/**
 * Receives a Message2 on the request path and on the response path.
 */
public interface MessageListener {

    void onRequest(Message2 request);

    void onResponse(Message2 response);
}
