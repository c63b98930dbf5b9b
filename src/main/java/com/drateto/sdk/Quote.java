/*
 * A mutable holder of one instrument's quote, with public fields and no behaviour, filled by
 * parsers and read by callers. CffCallback, for one, passes its market and type to the k-line
 * parser to decode prices. The groups below hold the stock fields, the depth book, the futures and
 * options fields, and the extra fields of pushed quotes.
 */
package com.drateto.sdk;

import java.util.ArrayList;

/**
 * One instrument's quote. Every value is display text; "一" marks no value.
 */
public class Quote {
    /** The code with its market suffix, e.g. "600000.sh" or "60.cff". */
    public String code;
    /**
     * As with every field here, this is null on a quote made with new until something fills it.
     * The "一" no-value mark appears only on filled values.
     */
    public String name;
    /** yyyyMMddHHmmss of the quote. */
    public String timestamp;
    /** The market ("cff") or, for a pushed or snapshot quote, the scale type (field 5). */
    public String market;
    /** The scale kind (field 6). */
    public String marketCode;
    /** The code whose close is this index's previous close (Shanghai index details). */
    public String sourceCode;
    /**
     * Read with market by CffCallback. Both must be set before a quote is used for a cff k-line
     * request.
     */
    public String type;

    public String prevClose;
    public String open;
    public String high;
    public String low;
    public String last;
    public String close;
    public String avg;
    public String change;
    public String changeRate;
    /** "+", "-", "=" (no change or no previous close) or "!" (no last price). */
    public String trend;
    public String ampRate;
    public String volume;
    public String amount;
    public String nowVolume;
    public String sellVolume;
    public String buyVolume;

    /**
     * The depth lists start as null, so readers must not index them before a parser has set them.
     */
    public ArrayList<String> bidPrices;
    public ArrayList<String> bidVolumes;
    public ArrayList<String> askPrices;
    public ArrayList<String> askVolumes;
    public String entrustRatio;
    public String entrustDiff;

    // futures and options (cff)
    public String tradingDay;
    public String settlementGroupId;
    public String settlementId;
    public String preSettlement;
    public String preSettle;
    public String preOpenInterest;
    public String option;
    public String positionChange;
    public String settlement;
    public String upperLimit;
    public String lowerLimit;
    public String preDelta;
    public String currDelta;
    public String updateMillisec;
    public String posDiff;
    public String currDiff;
    public String extraPrice1;
    public String extraPrice2;
    public String underlyingType;
    public String underlyingSymbol;
    public String underlyingLastPrice;
    public String underlyingPreClose;
    public String underlyingChange;

    // pushed quotes: the extra ids
    public String totalOfferQty;
    public String totalBidQty;
    public String avgBidPrice;
    public String avgOfferPrice;
    public String warrantBuyNum;
    public String warrantBuyAmount;
    public String warrantBuyMoney;
    public String warrantSellNum;
    public String warrantSellAmount;
    public String warrantSellMoney;
    public String upCount;
    public String downCount;
    public String equalCount;
}
