/*
 * A mutable holder filled by PriceScaleRegistry.load; each field stays 0 until it is set.
 */
package com.drateto.core;

/**
 * How a market's (or one code's) raw integer prices are shown: shift by scale digits, or divide by
 * unit, and show precision decimals.
 */
public final class ScaleEntry {
    public int scale;
    public int unit;
    public int precision;
}
