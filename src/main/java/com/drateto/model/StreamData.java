/*
 * Holds a bar stream with start and end times, a type code and a title, kept in a copy-on-write
 * list.
 */
package com.drateto.model;

import com.drateto.core.Bar;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 串流資料模型
 */
public final class StreamData extends BaseModel {
    // 開始時間
    public long startTime;
    // 結束時間
    public long endTime;
    public int type;
    public String title;
    /**
     * K棒資料
     */
    public CopyOnWriteArrayList<Bar> items;
}
