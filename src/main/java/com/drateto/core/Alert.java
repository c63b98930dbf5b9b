package com.drateto.core;

/**
 * An element type of the result models; no file reads a member of it.
 */
public final class Alert {
}
