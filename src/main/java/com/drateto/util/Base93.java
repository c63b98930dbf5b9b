/*
 * Decodes the feed's base-93 numbers into decimal text. DIGITS is built once from the ASCII range,
 * and a character's position in it is that character's digit value.
 */
package com.drateto.util;

/**
 * The quote feed's number encoding: an integer written in base 93, most significant digit first,
 * with a leading "-" when negative.
 */
public final class Base93 {
    /** The digits 0 to 92: the visible ASCII characters from '!' to '~' except '-'. */
    public static final String DIGITS;

    static {
        StringBuilder digits = new StringBuilder();
        // '!' through '~' is 94 characters; dropping '-' leaves 93. Characters after '-' therefore
        // sit one place lower than their ASCII offset from '!'.
        for (char c = '!'; c <= '~'; c++) {
            if (c != '-') {
                digits.append(c);
            }
        }
        DIGITS = digits.toString();
    }

    /**
     * Decodes to decimal text, e.g. "#!" gives "186". Null and "" come back as they are, and so
     * does text that holds any other character (such as "一").
     */
    public static String getDecodeNumber(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        boolean negative = value.charAt(0) == '-';
        long number = 0;
        // A lone "-" skips the loop and gives "0".
        for (int i = negative ? 1 : 0; i < value.length(); i++) {
            int digit = DIGITS.indexOf(value.charAt(i));
            if (digit < 0) {
                return value;
            }
            // Horner's rule: '"' is 1 and '#' is 2, so "\"#" is 1×93+2 = 95. Up to nine digits
            // always fit in a long; longer text can exceed it.
            number = number * 93 + digit;
        }
        return String.valueOf(negative ? -number : number);
    }
}
