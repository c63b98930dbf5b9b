/*
 * Holds a bar series with its open, high, low, last, count, title and labels. items is
 * copy-on-write, so it can be iterated while bars are added.
 */
package com.drateto.model;

import com.drateto.core.Bar;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * K棒/報價資料模型
 */
public final class QuoteData extends BaseModel {
    public int count;
    public float open;
    public float high;
    public float low;
    public float last;
    public String title;
    public CopyOnWriteArrayList<Bar> items;
    public ArrayList<String> labels;
}
