/*
 * Holds a keyed parameter table, indexed by single keys and by key pairs.
 */
package com.drateto.model;

import java.util.Hashtable;

/**
 * 參數表
 */
public final class ParamTable extends BaseModel{
    public String key;
    public Hashtable<String, String[]> rowsByKey;
    public Hashtable<String[], String[]> rowsByPair;
}
