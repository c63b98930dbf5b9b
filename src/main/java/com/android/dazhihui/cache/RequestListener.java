/*
 * Request calls all three on the main thread: handleResponse once per reply, then at most one
 * handleTimeout or netException when the exchange ends by an exception.
 */
package com.android.dazhihui.cache;

/** Receives a request's replies and failures on the main thread (the screen bases implement it). */
public interface RequestListener {
    void handleResponse(Request request, BaseResponse response);

    void handleTimeout(Request request);

    void netException(Request request, Exception e);
}
