/*
 * Wraps one Payload value so it can pass as a BaseModel.
 */
package com.drateto.model;

import com.drateto.core.Payload;

/**
 * 數值持有者
 */
public final class ValueHolder extends BaseModel {
    public Payload value;
}
