package com.drateto.sdk;

/**
 * One instrument's quote.
 */
public class Quote {
}
