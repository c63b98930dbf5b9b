/*
 * Queues a quote request on WorkerPool with API version "v3" and one extra field code, then hands
 * the request body to the listener when onStart is called.
 */
package com.drateto.push;

import com.drateto.model.Callback;
import com.drateto.quote2.QuoteRequest;

final class RequestTask extends QuoteRequest {
    RequestListener listener;

    protected final void execute(String[] codes, RequestListener listener) {
        // Set before the runnable is queued, because onStart reads it once the request runs.
        this.listener = listener;
        apiVersion = "v3";
        final int[] extraFieldCodes = new int[1];
        extraFieldCodes[0] = -2;
        WorkerPool.execute(new QuoteRequest.RequestRunnable(this, codes, extraFieldCodes, this.listener));
    }

    @Override
    public final void onStart(String body) {
        try {
            this.listener.onRequestStart(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static interface RequestListener extends Callback {
        public abstract void onRequestStart(String body);
    }
}
