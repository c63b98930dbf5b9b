package com.drateto.quote2;

import com.drateto.push.NetMessage;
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
    public void onSuccess(NetMessage response)
    {
        // Parses factors only when a body is present; an empty one gives no factors. An error
        // goes to the wrapped callback as it is.
        if (response.body != null)
        {
            StockGroup data = AdjustFactorParser.parseAdjustFactors(response.body);//拿到若干条复权因子K线
            callback.onData(data);
        }
    }

    @Override
    public void onError(int errorCode, String error)
    {
        callback.onMessage(errorCode, error);
    }
}
