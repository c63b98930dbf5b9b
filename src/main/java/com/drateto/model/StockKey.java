/*
 * Plain record of a product's code, name, market, sub type and pinyin. It does not extend
 * BaseModel.
 */
package com.drateto.model;

/**
 * 商品資料模型
 */
public final class StockKey {
    /**
     * 代號
     */
    public String code;
    /**
     * 名稱
     */
    public String name;
    /**
     * 市場
     */
    public String market;
    public String subType;
    /**
     * 拼音
     */
    public String pinyin;
}
