/*
 * A plain holder for the text fields of one chart bar, kept in the chart stores. It has no
 * behaviour and no defaults, so any field left unset is null.
 */
package com.drateto.core;

/**
 * One chart bar. Every value is display text; "一" marks no value.
 */
public class Bar {
    /** yyyyMMdd (k-lines, ticks) or yyyyMMddHHmm (timelines). */
    public String date;
    /** HHmmss (k-lines) or HHmm[ss] (timelines). */
    public String time;
    public String open;
    public String high;
    public String low;
    public String close;
    public String volume;
    public String amount;
    public String average;
    public String prevClose;
    public String referencePrice;
    public String openInterest;
    public String symbol;
    public String market;
    public String marketCode;
    public String factor;
}
