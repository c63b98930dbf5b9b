/*
 * Turns a cff k-line reply into parsed data for the caller: onSuccess passes the reply body, with
 * the quote's market and type, to the k-line parser and hands the result to the callback. Errors
 * reach the callback unchanged.
 */
package com.drateto.quote2;

import com.drateto.model.Callback;
import com.drateto.parse.KlineJsonParser;
import com.drateto.push.NetMessage;
import com.drateto.push.ResponseHandler;
import com.drateto.sdk.Quote;

/**
 * Parses a cff k-line reply (/mink, /dayk) for KLineRequest. Prices are decoded by the quote's
 * market and type, as the cff quote parser does.
 */
final class CffCallback implements ResponseHandler
{
    final KlineJsonParser parser;
    final Quote quote;
    final Callback callback;

    CffCallback(CffRequest request, KlineJsonParser parser, Quote quote, String period, Callback callback){
        this.parser = parser;
        this.quote = quote;
        this.callback = callback;
    }

    @Override
    public void onSuccess(NetMessage response)
    {
        // The quote's market and type pick how prices are decoded, so both must be set on the
        // quote given to the constructor.
        callback.onData(parser.parseKline(response.body, quote.market, quote.type));
    }

    @Override
    public void onError(int errorCode, String error)
    {
        callback.onMessage(errorCode, error);
    }
}
