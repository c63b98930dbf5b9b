/*
 * Wraps one long timestamp so it can pass as a BaseModel.
 */
package com.drateto.model;

/**
 * 時間戳記模型
 */
public final class Timestamp extends BaseModel {
    public long timestamp;
}
