package com.drateto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.store.TokenStore;

/**
 * 資料庫輔助類
 * 繼承自 SQLiteOpenHelper，負責資料庫的建立與升級
 * 提供資料庫初始化、結構變更與執行緒安全的開啟方法
 */
public final class DbHelper extends SQLiteOpenHelper {
    /** 版本號 */
    private int version;
    /** 資料庫名稱 */
    private String dbName;

    /**
     * 建構函式
     *
     * @param context Context
     * @param name 資料庫名稱
     */
    public DbHelper(Context context, String name) {
        // Schema version 23. Raising it runs onUpgrade, which drops and rebuilds both tables.
        super(context,name, null, 23);
        dbName = name;
        version = 23;
    }

    /**
     * 建立 Company 與 HkCodes 資料表。
     *
     * @param db
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        //建立 Company 股票基本資料表
        DbManager.execSql(db, CompanyTable.createSql());
        //  建立港股代號表
        DbManager.execSql(db, "CREATE TABLE IF NOT EXISTS "+ new HkCodesDao().tableName
                +" (type TEXT , code TEXT);");

    }

    /**
     * 升版或降版時刪除舊資料表並重新建立。
     *
     * @param db
     * @param oldVersion 欲進行升版或降版中的舊版本號碼
     * @param newVersion 欲進行升版或降版中的新版本號碼
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

        // Tables are dropped, not migrated, so all stored company and code rows are lost on a
        // version change.
        DbManager.execSql(db, "DROP TABLE IF EXISTS Company");
        DbManager.execSql(db, "DROP TABLE IF EXISTS HkCodes");

        TokenStore.getInstance();
        // Runs on every version change, right after both tables are dropped.
        TokenStore.clearCodesTime();
        // Both tables are recreated in the same pass, so later queries find them, empty.
        onCreate(db);
    }

    // 覆寫 SQLiteOpenHelper 的方法
    // --------------------------------------------------

    /**
     * 關閉目前的資料庫物件。
     */
    @Override
    public final synchronized void close() {
        // These overrides are synchronized on the helper, so open, read and close calls from
        // different threads run one at a time.
        super.close();
    }

    /**
     * 取得只讀型的 <code>SQLiteDatabase</code> 物件。
     */
    @Override
    public final synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * 取得會修改 DATABASE 內容的 <code>SQLiteDatabase</code> 物件。
     */
    @Override
    public final synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * 資料庫開啟時呼叫此函式
     */
    @Override
    public final void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
    }
}
