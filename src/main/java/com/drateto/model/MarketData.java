/*
 * Carries market data in public lists: quote records, alerts, buy and sell order rows, trade rows,
 * and bid and ask price levels.
 */
package com.drateto.model;

import com.drateto.core.Alert;
import com.drateto.core.FieldRow;
import com.drateto.core.Level;
import com.drateto.sdk.Quote;

import java.util.ArrayList;

/**
 * 市場資料模型
 */
public final class MarketData extends BaseModel{
    public ArrayList<Quote> records;//主資料

    public ArrayList<Alert> entries;
    public ArrayList<FieldRow> buyOrders;
    public ArrayList<FieldRow> sellOrders;
    public ArrayList<FieldRow> trades;

    public ArrayList<Level> bids;//買方
    public ArrayList<Level> asks;//賣方
}
