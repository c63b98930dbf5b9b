/*
 * The entry at each index of keys goes with the entry at the same index of values. Both lists
 * start null.
 */
package com.drateto.core;

import java.util.ArrayList;

/**
 * One row of an order-book or broker-queue block: keys and values in parallel lists.
 */
public class FieldRow {
    public ArrayList<String> keys;
    public ArrayList<String> values;
}
