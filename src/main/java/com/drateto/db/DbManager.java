package com.drateto.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.sdk.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 資料庫管理類
 * 提供資料庫操作的高階介面
 * 使用單例模式與計數器管理連線生命週期
 * <p>
 * 主要功能：
 * 1. 管理 DbHelper 的單例
 * 2. 提供安全的開啟與關閉操作（使用 AtomicInteger 引用計數）
 * 3. 提供查詢功能
 */
public class DbManager {

    /**
     * Static state is shared by every caller in the process.
     */
    private static DbHelper helper;
    private static AtomicInteger openCount = new AtomicInteger();
    private static SQLiteDatabase database;

    /**
     * 取得 DbHelper 單例
     * 使用雙重檢查鎖定確保執行緒安全
     */
    public static DbHelper getHelper() {
        // The helper is built once from AppConfig.appContext, which must already be set before first
        // use.
        if (helper == null) {
            synchronized (DbManager.class) {
                if (helper == null) {
                    helper = new DbHelper(AppConfig.appContext, "drateto.sse.sqlite.db");
                }
            }
        }
        return helper;
    }


    /**
     * 開啟資料庫連線並增加引用計數
     */
    public synchronized static void open() {
        // The count rises on every open, so close() closes only after each open() has a matching
        // close().
        openCount.incrementAndGet();
        // While it stays open, getReadableDatabase hands back the same cached database object on
        // each call.
        database = getHelper().getReadableDatabase();
    }

    /**
     * 關閉資料庫連線
     * 使用引用計數機制，只有當所有操作都完成時才真正關閉連線
     */
    public synchronized static void close() {
        try {
            // Only the close() that brings the count down to zero actually closes the database.
            boolean closed = openCount.decrementAndGet() == 0;
            if (closed && database != null && database.isOpen()) {
                database.close();
                // Cleared so that the next query reopens the database through open().
                database = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 執行資料庫查詢
     * 
     * 若資料庫尚未開啟會先開啟，並將查詢結果轉換為 Hashtable 陣列
     * 每個 Hashtable 代表一行資料，Key 為欄位名稱，Value 為欄位值
     * Synchronized with close(), so the database cannot be closed in the middle of a query.
     * 
     * @param tableName 要查詢的表格名稱
     * @param selection WHERE 條件（不含 WHERE 關鍵字）
     * @return 查詢結果的列表，沒有資料時返回 null
     */
    public synchronized static ArrayList<Hashtable<String, String>> query(String tableName, String selection) {
        Cursor c = null;
        ArrayList<Hashtable<String, String>> rows = null;
        try {
            if(database == null){
                open();
            }
            c = database.query(
                    tableName,
                    null,
                    selection,
                    null,
                    null,
                    null,
                    null
            );
            if (c == null || c.getCount() == 0) {
                // No rows gives null, not an empty list, so callers must check for null.
                return null;
            }
            rows = new ArrayList<>();
            // 將 Cursor 的資料逐行轉換為 Hashtable
            if (!c.isFirst()) {
                c.moveToFirst();
            }
            // 遍歷所有資料列
            for (int i = 0; i < c.getCount(); i++) {
                Hashtable<String, String> row = new Hashtable<>(c.getColumnCount());

                // 將每個欄位的值存入 Hashtable
                // Key: 欄位名稱, Value: 欄位值（null 則轉為空字串）
                for (int j = 0; j < c.getColumnCount(); j++) {
                    String val = c.getString(j);
                    // NULL columns become empty strings, because Hashtable rejects null values.
                    row.put(c.getColumnName(j), val == null ? "" : val);
                }
                c.moveToNext();
                rows.add(row);
            }
        } catch (Exception e) {
            // On error, whatever has been collected is returned: null or a partial list.
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return rows;
    }

    /**
     * 執行 SQL 語句
     * 自動使用 Transaction 確保原子性
     *
     * @param db SQLite 資料庫
     * @param sql 要執行的 SQL 語句
     */
    public static void execSql(SQLiteDatabase db, String sql) {
        // endTransaction rolls back unless setTransactionSuccessful ran, so the statement applies
        // fully or not at all.
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
