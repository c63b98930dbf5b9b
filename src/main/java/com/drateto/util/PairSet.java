/*
 * A HashSet of SiteFilterBean entries built from one index and many codes. addPairs rejects the
 * whole call when PingController.isPingableMarket refuses the index or the code array is null or
 * empty. Otherwise it adds one bean for each code that PingController.isMarketValid accepts.
 */
package com.drateto.util;

import com.drateto.sdk.bean.SiteFilterBean;
import com.drateto.ping.PingController;

import java.util.HashSet;

/**
 * 鍵值對集合
 * 用於存放鍵值對資料
 */
public class PairSet extends HashSet<SiteFilterBean> {

    private final String TAG = PairSet.class.getSimpleName();


    /**
     * 將傳進來的參數轉換為SiteFilterBean新增進此集合
     *
     * @param index 要建立的SiteFilterBean的index
     * @param stockcodes 要建立的SiteFilterBean的代號清單
     */
    public final boolean addPairs(String index, String stockcodes[]) {
        boolean result = true;
        // 確認參數
        if (!PingController.isPingableMarket(index) || stockcodes == null || stockcodes.length == 0) {
            result = false;
        } else {
            // 進行拆解
            String code;
            for (int i = 0, j = stockcodes.length; i < j; i++) {
                code = stockcodes[i];
                if (PingController.isMarketValid(code)) {
                    add(new SiteFilterBean(index, code));
                }
            }
        }
        // true only means the index and array passed the checks. It stays true even when no code
        // passes and nothing is added.
        return result;
    }


}
