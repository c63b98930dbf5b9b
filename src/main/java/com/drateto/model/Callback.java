package com.drateto.model;

/**
 * 資料回調介面
 */
public interface Callback {
    /**
     * 接收到訊息回調
     * @param messageType 訊息類型
     * @param rawData 原始資料字串
     */
    public void onMessage(int messageType, String rawData);

    /**
     * 接收到資料物件回調
     * @param data 資料物件
     */
    public void onData(BaseModel data);
}
