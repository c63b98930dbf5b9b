package com.drateto.model;

/**
 * 表格資料模型
 */
public final class TableData extends BaseModel {
    /** 表格名稱 */
    public String name;
    /** 表格資料（二維陣列） */
    public String[][] rows;
}
