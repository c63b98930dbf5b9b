// Stand-in for the push client library com.quote.tcp.client (see TcpConnection).
package com.quote.tcp.client;

/** The outcome of one connection action. */
public interface ActionCallback {
    void onSuccess(String serverAddress);

    void onFailure(Throwable throwable, String serverAddress);
}
