/*
 * Carries one trade reply from TradeRequest to the listener, which checks it with
 * RequestBody.isValid and reads body.data with TradeResult.parse.
 */
package com.android.dazhihui.cache;

import com.android.dazhihui.ui.delegate.model.RequestBody;

/** A reply of the trade server; body.data holds the reply's TradeResult bytes. */
public class ResponseMessage extends BaseResponse {
    public RequestBody body;

    public ResponseMessage(RequestBody body) {
        this.body = body;
    }
}
