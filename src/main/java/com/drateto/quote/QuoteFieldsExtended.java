/*
 * Ordered field names for an extended quote record. It shares the leading basic names, adds
 * amp_rate after chg_rate, and replaces the bidpx1, askpx1 and matching volume fields with
 * entrust, diff, bid and offer names.
 */
package com.drateto.quote;

public interface QuoteFieldsExtended {
	public static final String[] FIELDS = {
			"code", "name", "type", "prev_close", "open", "high", "low", "last", "avg", "change", "chg_rate", "amp_rate",
			"volume", "amount", "now_vol", "sell_vol", "buy_vol", "tradingDay", "settlementGroupID", "settlementID", "preSettlement",
			"preOpenInterest", "opt", "position_chg", "close", "settlement", "upperLimit", "downLimit", "preDelta", "currDelta",
			"updateMillisec", "entrustRatio", "entrustDiff", "posDiff", "currDiff", "underlyingType", "underlyingLastPx", "bid", "offer",
			"type", "underlyingLastPx", "underlyingPreClose", "underlyingchg", "underlyingSymbol",
	};
}
