/*
 * Holds one currency's 11104 summary values as the server's text, with no parsing or formatting.
 */
package com.android.dazhihui.ui.delegate.model;

/** One currency's capital summary (11104): assets, stock value, profit, available and withdrawable cash. */
public class CapitalInfo {
    public String capital;
    public String marketValue;
    public String profit;
    public String available;
    public String withdrawable;
}
