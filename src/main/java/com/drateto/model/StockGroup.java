package com.drateto.model;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 商品群組模型
 */
public final class StockGroup extends BaseModel {
    /**
     * 群組名稱
     */
    public String name;
    /**
     * 群組商品清單
     */
    public CopyOnWriteArrayList<StockKey> stocks;
}
