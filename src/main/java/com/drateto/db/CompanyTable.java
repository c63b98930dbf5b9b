/*
 * Builds the CREATE TABLE statement for the Company table: seven text columns are NOT NULL, the
 * last four are nullable, and IF NOT EXISTS lets the statement run again without error.
 */
package com.drateto.db;

/**
 * 公司基本資料表
 * 用於存放公司基本資訊（代碼、名稱、類型等）
 */
public final class CompanyTable {
    /**
     * DbHelper.onUpgrade drops the table by the literal name Company, so a change here must be
     * matched there.
     */
    static String TABLE_NAME = "Company";

    public static String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "StockID TEXT NOT NULL, " +
                "StockName TEXT NOT NULL, " +
                "StockID2 TEXT NOT NULL, " +
                "PinYin TEXT NOT NULL, " +
                "SubType TEXT NOT NULL, " +
                "market TEXT NOT NULL, " +
                "SortOrder TEXT NOT NULL, " +
                "stockType TEXT, " +
                "hkType TEXT, " +
                "st TEXT, " +
                "marketType TEXT" +
                ");";
    }
}
