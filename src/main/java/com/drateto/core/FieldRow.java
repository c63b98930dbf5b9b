package com.drateto.core;

/**
 * One row of an order-book or broker-queue block.
 */
public class FieldRow {
}
