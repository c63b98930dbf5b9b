/*
 * Holds a list row as raw scaled integers, set one by one by whoever decodes the reply, and
 * derives the price texts and colour on each call through StockVo's formatters. Until setZs and
 * setZxData are called both are 0, so the getters return "--" and grey; setDecl decides where
 * getZx and getZd place the point. The five-minute, amount and turnover texts and colours are
 * stored as they are given and never computed here.
 */
package com.android.dazhihui.ui.model.stock.market;

import com.android.dazhihui.ui.model.stock.StockVo;

/** One row of a market list as the screens show it; the texts are derived from latest, previous close and decimals. */
public class MarketStockVo {
    public int ggss;
    private String stockCode;
    private String stockName;
    private int decl;
    private int zs;
    private int zxData;
    private int cje;
    private int type;
    private boolean loanable;
    private boolean selfStock;
    private String fiveZf;
    private int fiveColor;
    private String je;
    private int jeColor;
    private String hsl;
    private int hslColor;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setDecl(int decl) {
        this.decl = decl;
    }

    /** Previous close, scaled by 10^decl. */
    public void setZs(int zs) {
        this.zs = zs;
    }

    /** Latest price, scaled by 10^decl. */
    public void setZxData(int zxData) {
        this.zxData = zxData;
    }

    public void setCje(int cje) {
        this.cje = cje;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLoanable() {
        return loanable;
    }

    public void setLoanable(boolean loanable) {
        this.loanable = loanable;
    }

    public void setFiveZf(String fiveZf) {
        this.fiveZf = fiveZf;
    }

    public void setFiveColor(int fiveColor) {
        this.fiveColor = fiveColor;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public void setJeColor(int jeColor) {
        this.jeColor = jeColor;
    }

    public void setHsl(String hsl) {
        this.hsl = hsl;
    }

    public void setHslColor(int hslColor) {
        this.hslColor = hslColor;
    }

    /** The latest price as text. */
    public String getZx() {
        return StockVo.formatPrice(zxData, decl);
    }

    /** The change in percent with its sign and "%", or "--". */
    public String getZf() {
        // formatPercent returns "--" or a signed number, and "%" is added only to the number, e.g.
        // "+4.17%".
        String percent = StockVo.formatPercent(zxData, zs);
        return percent.equals("--") ? percent : percent + "%";
    }

    /** The change in price with its sign, or "--". */
    public String getZd() {
        // Passes decl, unlike getZf, because a price difference keeps the price scale.
        return StockVo.formatChange(zxData, zs, decl);
    }

    public int getColor() {
        // Compares the same two values as getZf and getZd, so the colour and the sign of the texts
        // agree on direction.
        return StockVo.changeColor(zxData, zs);
    }

    /** Recomputes the self-stock (自选) flag; the app keeps no self-stock list, so it stays false. */
    public void checkIsSelfStock() {
        selfStock = false;
    }

    public boolean isSelfStock() {
        return selfStock;
    }
}
