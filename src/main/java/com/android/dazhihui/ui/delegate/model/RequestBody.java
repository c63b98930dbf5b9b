/*
 * Carries trade message bytes between TradeResult, TradeRequest and the listeners; isValid only
 * checks that a body and its bytes are present, and never reads the context.
 */
package com.android.dazhihui.ui.delegate.model;

import android.content.Context;

/** One trade message, either way: a request's TradeResult bytes or a reply's. */
public class RequestBody {
    public byte[] data;

    public RequestBody(byte[] data) {
        this.data = data;
    }

    /** The gate every reply passes before it is read: a body that holds a message. */
    public static boolean isValid(RequestBody body, Context context) {
        return body != null && body.data != null;
    }
}
