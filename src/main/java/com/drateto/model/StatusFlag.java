/*
 * Wraps one boolean so it can pass as a BaseModel payload.
 */
package com.drateto.model;

/**
 * 狀態旗標模型
 */
public final class StatusFlag extends BaseModel {
    public boolean enabled;
}
