package com.drateto.quote2;

import com.drateto.push.Message2;
import com.drateto.push.ResponseHandler;
import com.drateto.model.Callback;
import com.drateto.model.StockGroup;
import com.drateto.parse.AdjustFactorParser;

final class PbCallback implements ResponseHandler
{
    final PbRequest request;
    final Callback callback;

    PbCallback(PbRequest request,Callback callback){
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Message2 response)
    {
        // Parses factors only when a body is present. On an empty body or an error, the wrapped
        // callback is never notified.
        if (response.symbol != null)
        {
            StockGroup data = AdjustFactorParser.parseAdjustFactors(response.symbol);//拿到若干条复权因子K线
            callback.onData(data);
        }
    }

    @Override
    public void onError(int errorCode, String error)
    {
    }
}
