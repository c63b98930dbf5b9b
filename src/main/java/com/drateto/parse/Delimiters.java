package com.drateto.parse;

/**
 * The separators of the quote feed's text bodies (regexes for String.split).
 */
public final class Delimiters {
    public static final String ROW = "\u0003";
    public static final String FIELD = "\u0002";
}
