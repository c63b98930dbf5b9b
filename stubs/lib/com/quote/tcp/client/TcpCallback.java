// Stand-in for the push client library com.quote.tcp.client (see TcpConnection).
package com.quote.tcp.client;

/** What a connection reports: a pushed message (topic = code) and the loss of the connection. */
public interface TcpCallback {
    void onMessage(String topic, byte[] data);

    void onConnectionLost(String cause);
}
