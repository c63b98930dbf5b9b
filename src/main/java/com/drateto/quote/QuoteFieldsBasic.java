/*
 * Ordered field names for a basic quote record, running from code and name through prices,
 * volumes, settlement and delta values to the underlying instrument's fields.
 */
package com.drateto.quote;

public interface QuoteFieldsBasic {
	public static final String[] FIELDS = {
			"code", "name", "type", "prev_close", "open", "high", "low", "last", "avg", "change", "chg_rate", "volume", "amount",
			"now_vol", "sell_vol", "buy_vol", "tradingDay", "settlementGroupID", "settlementID", "preSettlement", "preOpenInterest",
			"opt", "position_chg", "close", "settlement", "upperLimit", "downLimit", "preDelta", "currDelta", "updateMillisec",
			"bidpx1", "bidvol1", "askpx1", "askvol1", "underlyingLastPx", "underlyingPreClose", "underlyingchg", "underlyingSymbol",
	};
}
