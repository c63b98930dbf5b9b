package com.drateto.core;

/**
 * One chart bar.
 */
public class Bar {
}
