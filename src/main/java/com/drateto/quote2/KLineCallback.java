/*
 * Adjusts one latest K-line bar with the factor list it receives, merges it into previously parsed
 * history, and hands that history on. The constructor captures the bar, the quote, the history and
 * the outer callback. onData takes a StockGroup of factors and copies the bar. It applies each
 * factor that falls on the right side of the bar's date, then calls KLineRequest.mergeBars and
 * passes the StreamData to the wrapped callback. Hong Kong volumes are zeroed before the merge,
 * and messages are forwarded unchanged.
 */
package com.drateto.quote2;

import com.drateto.core.Bar;
import com.drateto.sdk.Quote;
import com.drateto.model.BaseModel;
import com.drateto.model.Callback;
import com.drateto.model.StockGroup;
import com.drateto.model.StockKey;
import com.drateto.model.StreamData;
import com.drateto.parse.PriceAdjuster;

import java.util.List;

final class KLineCallback implements Callback
{
    /**
     * 0 applies adjustBackward and 1 applies adjustForward; any other value yields an empty Bar.
     */
    final int adjust;
    /**
     * Latest bar, which may itself be the last element of streamData.items, so it is copied before
     * its prices change.
     */
    final Bar bar;
    final Quote quote;
    final String symbol;
    final String marketCode;
    /**
     * History that mergeBars extends and that is passed to callback; its items are changed in
     * place.
     */
    final StreamData streamData;
    final String period;
    final Callback callback;


    KLineCallback(int adjust,Bar bar,Quote quote,String symbol,String marketCode,StreamData streamData,String period,Callback callback){
        this.adjust = adjust;
        this.bar = bar;
        this.quote = quote;
        this.symbol = symbol;
        this.marketCode = marketCode;
        this.streamData = streamData;
        this.period = period;
        this.callback = callback;
    }
    @Override
    public void onData(BaseModel model)
    {
        // model must be a StockGroup; any other type throws ClassCastException here.
        StockGroup group = (StockGroup) model;//复权因子
        Bar resultBar = null;
        if (adjust == 0)
        {
            Bar barData = bar;//最新的一条K线
            List<StockKey> stockKeyList = group.stocks;

            // With no bar or no bar date, resultBar stays null and mergeBars returns the history
            // unchanged.
            if (barData != null && barData.date != null)
            {

                // Copying keeps the adjustments off the caller's bar, which may still sit in the
                // history list.
                Bar barDataNew = new Bar();
                barDataNew.open = barData.open;
                barDataNew.high = barData.high;
                barDataNew.low = barData.low;
                barDataNew.close = barData.close;
                barDataNew.date = barData.date;
                barDataNew.volume = barData.volume;
                barDataNew.market = barData.market;
                barDataNew.marketCode = barData.marketCode;
                barDataNew.prevClose = barData.prevClose;
                barDataNew.factor = barData.factor;
                barDataNew.amount = barData.amount;
                barDataNew.symbol = barData.symbol;

                for (int i = 0; i < stockKeyList.size(); i++)
                {
                    StockKey item = stockKeyList.get(i);

                    String factorDate = PriceAdjuster.normalizeDate(item.code);

                    // Factors dated before the bar are skipped, so only those on or after its date
                    // apply; both dates are parsed as longs, so a non-numeric date throws
                    // NumberFormatException.
                    if (Long.valueOf(barDataNew.date) > Long.valueOf(factorDate))
                    {
                        continue;
                    }
                    // Each factor works on the result of the previous one, so list order decides
                    // the order of application; volume and amount are left as they are.
                    barDataNew.open = PriceAdjuster.adjustBackward(barDataNew.open, item);
                    barDataNew.high = PriceAdjuster.adjustBackward(barDataNew.high, item);
                    barDataNew.low = PriceAdjuster.adjustBackward(barDataNew.low, item);
                    barDataNew.close = PriceAdjuster.adjustBackward(barDataNew.close, item);

                }
                resultBar = barDataNew;
            }
        }
        else if (adjust == 1)
        {
            Bar barData = bar;
            List<StockKey> stockKeyList = group.stocks;

            if (barData != null && barData.date != null)
            {
                Bar barDataNew = new Bar();
                barDataNew.open = barData.open;
                barDataNew.high = barData.high;
                barDataNew.low = barData.low;
                barDataNew.close = barData.close;
                barDataNew.date = barData.date;
                barDataNew.volume = barData.volume;
                barDataNew.market = barData.market;
                barDataNew.marketCode = barData.marketCode;
                barDataNew.prevClose = barData.prevClose;
                barDataNew.factor = barData.factor;
                barDataNew.amount = barData.amount;
                barDataNew.symbol = barData.symbol;


                //求取收盘价等数据的复权数据
                for (int i = stockKeyList.size() - 1; i >= 0; i--)
                {
                    StockKey item = stockKeyList.get(i);

                    String factorDate = PriceAdjuster.normalizeDate(item.code);

                    // The loop walks the factors from last to first and skips those dated after
                    // the bar, so only factors on or before its date apply.
                    if (Long.valueOf(barDataNew.date) < Long.valueOf(factorDate))
                    {
                        continue;
                    }
                    barDataNew.open = PriceAdjuster.adjustForward(barDataNew.open, item);
                    barDataNew.high = PriceAdjuster.adjustForward(barDataNew.high, item);
                    barDataNew.low = PriceAdjuster.adjustForward(barDataNew.low, item);
                    barDataNew.close = PriceAdjuster.adjustForward(barDataNew.close, item);
                }

                resultBar = barDataNew;//进行复权因子计算后的数据

            }
        }
        else
        {
            // This empty Bar has a null date, so mergeBars leaves the history unchanged.
            resultBar = new Bar();
        }
        //港股vol忽略
        if(symbol != null && symbol.contains("hk") &&
                marketCode != null && !marketCode.equals("") && marketCode.equals("1400")){
            // resultBar may be null here when no bar was available.
            if(resultBar != null){
                resultBar.volume = "0";
            }
            // Every history bar is zeroed too, so merged week, month and year volumes add up to
            // zero.
            for (Bar item : streamData.items) {
                item.volume = "0";
            }
        }
        // The merge runs after adjustment and zeroing, on the same list object that callback then
        // receives.
        streamData.items = KLineRequest.mergeBars(streamData.items, period, quote, resultBar);

        callback.onData(streamData);
    }

    @Override
    public void onMessage(int code, String message)
    {
        // Errors, including those from the factor request, reach callback unchanged.
        callback.onMessage(code, message);
    }
}
