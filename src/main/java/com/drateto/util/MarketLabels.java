/*
 * Maps a market type code to a one-letter label, or an empty string for 0 or an unknown code. The
 * type must not be null, because a switch on a null String throws NullPointerException.
 */
package com.drateto.util;

/**
 * 市場標籤對照表
 * 用於查詢市場代號對應的標籤
 */
public final class MarketLabels {


    public static String labelOf(String type) {
        switch (type) {
            case "100":return "Y";
            case "101":return "X";
            case "102":return "D";
            case "103":return "U";
            case "22":  return "M";
            case "4":   return "P";
            case "0":
            default:    return "";
        }
    }
}
