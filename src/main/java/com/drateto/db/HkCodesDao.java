/*
 * Looks up HkCodes rows whose code column equals the given code and maps each row into an HkCode.
 * The code opens DbManager, runs the query with single quotes doubled in the literal, and then
 * closes it. DbManager.query returns null when there are no rows, so that case gives an empty
 * list. An exception gives null. The constructor only makes sure the shared DbHelper exists.
 */
package com.drateto.db;

import com.drateto.db.model.HkCode;
import com.drateto.log.HciLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 港股代號資料存取物件
 * 管理港股相關的代號資料
 */
public class HkCodesDao {

    private final String TAG = HkCodesDao.class.getSimpleName();

    /**
     * Package-private so that DbHelper.onCreate can read this name when it creates the table with
     * its type and code columns.
     */
    String tableName = "HkCodes";

    public HkCodesDao() {
        DbManager.getHelper();
    }

    /**
     * 根據代號查詢港股資訊
     *
     * @param code 股票代號
     * @return 港股代號資訊列表，發生錯誤時返回 null
     */
    public final List<HkCode> findByCode(String code) {
        ArrayList<HkCode> list = new ArrayList<>();
        ArrayList<Hashtable<String, String>> data = null;
        try {
            //打開db存取連結
            DbManager.open();
            // 單引號跳脫，避免 SQL 注入
            data = DbManager.query(tableName, " code = '" + String.valueOf(code).replace("'", "''") + "' ");
            //db存取連結關閉
            DbManager.close();
            // Row values come back as strings, with a null column value already turned into an
            // empty string by DbManager.query.
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    Hashtable<String, String> current = data.get(i);
                    HkCode hkCode = new HkCode();
                    hkCode.code = current.get("code");
                    hkCode.type = current.get("type");
                    list.add(hkCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HciLog.debug("HkCodes error:" + e);
            list = null;
        }
        return list;
    }
}
