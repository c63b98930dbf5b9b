/*
 * The dictionary sits in a mutable static field that is null until something assigns it.
 */
package com.drateto.core;

import com.drateto.model.StringMap;

/**
 * The HK participant (broker) id to name dictionary, built once on first use.
 */
public final class DictionaryCache {
    public static StringMap dictionary;
}
