/*
 * Wraps a string-to-string Hashtable so it can pass as a BaseModel.
 */
package com.drateto.model;

import java.util.Hashtable;

/**
 * 字串映射表
 */
public final class StringMap extends BaseModel {
    public Hashtable<String, String> map;
}
