/*
 * Keeps one quote-push TCP connection to a server address, along with three things: the codes the
 * caller wants, the codes the server has accepted, and a per-code cache of quote fields. connect,
 * subscribe, unsubscribe and disconnect set busy when they have work to do, run the connection
 * call, let an ActionCallback or catch clear busy, and then poll busy every 100 ms before
 * returning. subscribe first fetches snapshots through RequestTask for new codes with no cached
 * quote and stores them in quoteCache, and only after onData asks the server for pushes. Pushed
 * messages arrive on the TcpCallback built in initConnection, which merges key=value updates into
 * the cached map and reports them to the TcpListener. splitRecords, parseQuote and fillQuoteMap
 * are the static parsers for snapshot records and incremental updates.
 */
package com.drateto.push;

import android.text.TextUtils;
import android.util.Log;

import com.drateto.log.HciLog;
import com.drateto.model.BaseModel;
import com.drateto.model.MarketData;
import com.drateto.parse.Delimiters;
import com.drateto.parse.QuoteFields;
import com.drateto.util.Compress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcpSubscriber {

    public static void logInfo(String info) {
        Log.i(tag, info);
    }

    /**
     * Codes the caller wants pushed; subscribe sends those not yet in subscribedCodes, and
     * onMessage drops any pushed code that is missing from this list.
     */
    protected CopyOnWriteArrayList<String> wantedCodes = new CopyOnWriteArrayList<>();
    /**
     * Codes the server has accepted. This list is cleared by initConnection, by onConnectionLost
     * and by disconnect, so the next subscribe sends every wanted code again.
     */
    protected CopyOnWriteArrayList<String> subscribedCodes = new CopyOnWriteArrayList<>();
    // 该实例负责连接的服务器IP地址
    protected String serverAddress = null;
    /**
     * connect returns -1 without trying when this is null or empty.
     */
    private String authInfo = null;
    public String type;
    private static final String tag = TcpSubscriber.class.getSimpleName();
    TcpListener listener;
    com.quote.tcp.client.TcpCallback callback;
    private com.quote.tcp.client.TcpConnection connection;
    /**
     * Identity string of the callback currently attached to the connection.
     */
    String callbackId = "";
    /**
     * Latest field map per code. Snapshots from subscribe fill it, and pushed messages update it
     * in place; a wanted code with no entry here never gets onQuoteUpdated.
     */
    ConcurrentMap<String, ConcurrentHashMap<String, String>> quoteCache = new ConcurrentHashMap<>();
    /**
     * Set before a blocking operation and cleared by its callback or error path; the method that
     * set it sleeps in 100 ms steps until it reads false.
     */
    boolean busy;

    /**
     * Instantiates a new Tcp subscriber.
     *
     * @param serverAddress the server address
     * @param auth          the authen
     */
    public TcpSubscriber(String serverAddress, String auth) {
        // 该实例负责连接的服务器IP地址
        this.serverAddress = serverAddress;
        // The auth value is kept for connect, which returns -1 when it is null or empty.
        authInfo = auth;
        // 初始化TCP连接
        initConnection();
    }

    /**
     * Gets server address.
     *
     * @return the server address
     */
    public final String getServerAddress() {
        return serverAddress;
    }

    /**
     * 初始化一条TCP连接和回调
     */
    private void initConnection() {
        // Rebuilds the connection and its callback together. Each new callback gets a new
        // callbackId, so messages still reaching a replaced callback are ignored.
        try {
            connection = new com.quote.tcp.client.TcpConnection(serverAddress, authInfo);
            //onReceive接受实时行情信息 可能产生快照行情，也可能产生增量行情
            HciLog.info(TcpSubscriber.tag, "Ds2:initTcpConnect: [tcptpppp]=type= " + type + serverAddress);
            // A new connection has no accepted subscriptions yet, so the accepted list starts
            // empty.
            subscribedCodes.clear();
            callback = new com.quote.tcp.client.TcpCallback() {
                @Override
                public final void onMessage(String code, byte[] data) {
                    // 统计数据量出错时仍继续处理该消息
                    checks:
                    {
                        // The checks block returns early for a stale callback, a null code or an
                        // empty code. If the checks themselves throw, the break leaves the block
                        // and the message is still processed.
                        int length;
                        try {
                            if (data != null) {
                                // Bytes are counted before the stale-callback test, so messages on
                                // replaced callbacks are counted too. Counting only runs while the
                                // accumulator has a sink, under the same TcpManager.class lock as
                                // accumulate; for example, volumeIn "0" plus a 512-byte message
                                // becomes "512".
                                VolumeAccumulator accumulator = VolumeAccumulator.getInstance();
                                String size = "" + data.length;
                                if (accumulator.sink != null) {
                                    synchronized (TcpManager.class) {
                                        accumulator.volumeIn = VolumeAccumulator.addDecimal(accumulator.volumeIn, size);
                                    }
                                }
                            }
                            // callbackId holds the newest callback's toString, so a callback
                            // replaced by a later initConnection fails this test and drops the
                            // message.
                            if (!this.toString().equals(callbackId) || code == null) {
                                return;
                            }
                            length = code.length();
                        } catch (Exception e) {
                            e.printStackTrace();
                            break checks;
                        }
                        if (length == 0) {
                            return;
                        }
                    }
                    try {
                        HciLog.info("Ds2Log", "Ds2 aaaatcp11111= :" + type + " " + serverAddress + " " + code + " " + wantedCodes.toString() + " sss " + subscribedCodes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A push for a code that is no longer wanted only removes it from the
                        // accepted list; nothing is parsed or reported.
                        if (!wantedCodes.contains(code)) {
                            subscribedCodes.remove(code);
                        } else {
                            String byteStr;
                            // Null data or a failed decompression becomes an empty payload, which
                            // carries no key=value field.
                            if (data == null) {
                                byteStr = "";
                            } else {
                                byte[] tmp = Compress.getDecompressByByteArray(data);
                                if (tmp == null) {
                                    byteStr = "";
                                } else {
                                    // Bytes are decoded with the platform default charset.
                                    byteStr = new String(tmp);
                                }
                            }
                            try {
                                HciLog.error("Ds2Log", "Ds2 aaaatcp= :" + serverAddress + " " + code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only codes with a cached snapshot are updated. For example, a cache
                            // of {3=10} and a payload "3=11" leave {3=11}, and the listener
                            // receives that same map object.
                            ConcurrentHashMap<String, String> oldQuote = quoteCache.get(code);
                            if (oldQuote != null) {
                                // 处理增量数据
                                fillQuoteMap(byteStr, oldQuote);
                                if(listener != null) {
                                    try {
                                        listener.onQuoteUpdated(code, oldQuote);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onConnectionLost(String cause) {
                    HciLog.info(tag, "Ds2:connectionLost: [cause]= " + type + " " + serverAddress);
                    subscribedCodes.clear();
                    // The listener receives this subscriber's own address, not the cause text.
                    if (listener != null) {
                        listener.onConnectionLost(serverAddress);
                    }
                }
            };
            callbackId = callback.toString();
            if (connection != null) {
                connection.setCallback(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaching the callback first stops the old connection from delivering into this subscriber.
     * With an empty address no new connection is built, and isConnected then returns false.
     */
    protected final void reconnect() {
        HciLog.info(tag, "Ds2:reConnect: [tcp]=");
        if (connection != null) {
            connection.setCallback(null);
            connection = null;
        }
        if (!TextUtils.isEmpty(serverAddress)) {
            initConnection();
        }
    }

    /**
     * Connect to this server
     *
     * @return 0:connect attempted or already connected,-1:missing auth or server address
     */
    public final int connect() {
        // Returns -1 only when auth or address is null or empty. An already-connected subscriber
        // and a failed attempt both return 0; a failure is reported only through
        // listener.onConnectionLost.
        int result = 0;
        if (authInfo != null && authInfo.length() != 0) {
            if (serverAddress != null && serverAddress.length() != 0) {
                if (!isConnected()) {
                    busy = true;
                    try {
                        com.quote.tcp.client.TcpConnection conn = connection;
                        // The callback is invoked inline, right after conn.client.connect returns
                        // or throws. The outer catch clears busy if building or calling it throws
                        // first.
                        com.quote.tcp.client.ActionCallback aCbListener = new com.quote.tcp.client.ActionCallback() {
                            @Override
                            public final void onSuccess(String pServerAddress) {
                                // 连接成功
                                if (listener != null) {
                                    try {
                                        listener.onConnected();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                busy = false;
                            }

                            @Override
                            public final void onFailure(Throwable throwable, String pServerAddress) {
                                // 连接失败
                                throwable.printStackTrace();
                                if (listener != null) {
                                    listener.onConnectionLost(pServerAddress);
                                }
                                busy = false;
                            }
                        };
                        try {
                            conn.client.connect(conn.auth);
                            aCbListener.onSuccess(conn.serverAddress);
                        } catch (Exception e) {
                            aCbListener.onFailure(e, conn.serverAddress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        busy = false;
                    }
                    // Waits in 100 ms sleeps until a callback or catch clears busy; an interrupted
                    // sleep is printed and the wait continues.
                    while (busy) {
                        try {
                            HciLog.error(tag, "Ds2:subscribe: [connect1dddddtcp]链接队列等待=");
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    HciLog.error(tag, "Ds2:subscribe: [connect1dddddtcp0000mTCPManager]链接队列等待结束= ");
                }
            } else {
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * 断线
     */
    public final void disconnect() {
        // Does nothing unless currently connected. quoteCache is left untouched, so cached
        // snapshots survive a disconnect.
        if (connection != null && isConnected()) {
            busy = true;
            //离线情况 清除记录条目
            subscribedCodes.clear();
            com.quote.tcp.client.TcpConnection conn = connection;
            com.quote.tcp.client.ActionCallback aCbListener = new com.quote.tcp.client.ActionCallback() {
                @Override
                public final void onSuccess(String pServerAddress) {
                    logInfo("Ds2 disconnect onSuccess! " + type + " " + serverAddress);
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    busy = false;
                }

                @Override
                public final void onFailure(Throwable throwable, String pServerAddress) {
                    throwable.printStackTrace();
                    try {
                        logInfo("Ds2 disconnect onFailure! " + throwable.toString() + " " + type + " " + serverAddress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    busy = false;
                }
            };
            try {
                // Only a successful disconnect notifies the listener; on failure busy is still
                // cleared, so the wait below ends.
                conn.client.disconnect();
                aCbListener.onSuccess(conn.serverAddress);
            } catch (Exception e) {
                aCbListener.onFailure(e, conn.serverAddress);
            }
            while (busy) {
                try {
                    HciLog.error(tag, "Ds2:subscribe: [connect1dddddtcp]断线队列等待=");
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 订阅
     *
     * @return 0
     */
    @SuppressWarnings("unchecked")
    public final int subscribe() {
        try {
            // Works on a copy, so codes added to wantedCodes during the call do not change this
            // round. It returns at once when no wanted code is missing from the accepted list.
            CopyOnWriteArrayList<String> subCodes = (CopyOnWriteArrayList<String>) wantedCodes.clone();
            if (subCodes.isEmpty() || subscribedCodes.containsAll(subCodes)) {
                return 0;
            }
            busy = true;
            // Example: wantedCodes [A,B,C] with subscribedCodes [A] leaves [B,C]. If only B is
            // cached, a snapshot is requested for C alone, and then B and C are both subscribed.
            subCodes.removeAll(subscribedCodes);

            // 先检查本地缓存中是否有该股的快照行情，
            // 如果有则不需要重复向服务器发起请求
            List<String> uncachedCodes = new ArrayList<>();
            for (String s : subCodes) {
                if (!quoteCache.containsKey(s)) {
                    uncachedCodes.add(s);
                }
            }
            final String[] codes = subCodes.toArray(new String[0]);
            try {
                HciLog.info(tag, "Ds2:subscribeeeeee: [codes]=66666666666 "+ type + " " +  subscribedCodes + " " + codes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uncachedCodes.isEmpty()) {
                subscribeCodes(codes);
            } else {
                // 向服务器请求快照行情
                String[] uncachedCodesArray = uncachedCodes.toArray(new String[0]);
                new RequestTask().execute(uncachedCodesArray, new RequestTask.RequestListener() {
                    @Override
                    public final void onData(BaseModel result) {
                        try {
                            MarketData marketData = (MarketData) result;
                            if (listener != null) {
                                listener.onSnapshotReceived(marketData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        subscribeCodes(codes);
                    }

                    @Override
                    public final void onMessage(int errorCode, String errorMessage) {
                        // 当TCP连接异常时也需要进行重连
                        HciLog.info(tag, "Ds2:exception: [exceptionexception]=" + errorMessage);
                        try {
                            TcpManager.getInstance().resubscribe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        busy = false;
                    }

                    @Override
                    public final void onRequestStart(String result) {
                        // Splits the raw snapshot text into records and maps each record's fields
                        // by position. Each record is cached under its value for key "1"; records
                        // that parse to no fields or have an empty key value are skipped.
                        if (result == null) {
                            return;
                        }
                        String[] allStockInfo = splitRecords(result);
                        if (allStockInfo == null || allStockInfo.length == 0) {
                            return;
                        }
                        for (String s : allStockInfo) {
                            ConcurrentHashMap<String, String> stockMap = parseQuote(s);
                            if (stockMap == null || stockMap.size() == 0) {
                                continue;
                            }
                            String ric = stockMap.get("1");
                            try {
                                logInfo("tcpsubscribe===>>> allStockInfo.length " + allStockInfo.length + "," + s + "," + s.length() + "," + ric);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(ric)) {
                                quoteCache.put(ric, stockMap);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            busy = false;
        }
        while (busy) {
            try {
                HciLog.error(tag, "Ds2:subscribe: [codes1dddddtcp]订阅队列等待= " + type + " " + busy);
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every path ends here or at the early return, so the result is always 0; failures show up
        // only through the listener, logs or TcpManager.resubscribe.
        return 0;
    }

    /*
     * 向服务器TCP请求订阅包含在codes中所有证券的行情
     */
    private void subscribeCodes(final String[] codes) {
        HciLog.info(TcpSubscriber.tag, "Ds2:subCodes: [codes, times]tcp=ssssssssss ");
        try {
            // Without a live connection, or with no codes, nothing is sent and busy is cleared
            // here, since no callback will run.
            if (connection != null && isConnected() && codes != null && codes.length > 0) {
                com.quote.tcp.client.TcpConnection conn = connection;
                com.quote.tcp.client.ActionCallback aCbListener = new com.quote.tcp.client.ActionCallback() {
                    // 将新增的订阅码放到subscribedCodes数据中
                    @Override
                    public final void onSuccess(String pServerAddress) {
                        try {
                            List<String> addCodes = Arrays.asList(codes);
                            // addAllAbsent keeps the accepted list free of duplicates when the
                            // same code is subscribed again.
                            subscribedCodes.addAllAbsent(addCodes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            HciLog.info(TcpSubscriber.tag, "Ds2:onSuccesssubscribetcp: [66666]=" + type + " " + Arrays.asList(codes) + " " + pServerAddress + " " + wantedCodes + " sss " + subscribedCodes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        busy = false;
                    }

                    @Override
                    public final void onFailure(Throwable throwable, String pServerAddress) {
                        // 当TCP连接异常时也需要进行重连
                        try {
                            // A failed subscribe call hands recovery to TcpManager.resubscribe
                            // rather than retrying here.
                            TcpManager.getInstance().resubscribe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        busy = false;
                    }
                };
                if (codes == null || codes.length == 0) {
                    aCbListener.onFailure(new Throwable("empty subscribe array"), conn.serverAddress);
                } else {
                    try {
                        // qos holds one entry per code, each 0.
                        int[] qos = new int[codes.length];
                        for (int i1 = 0; i1 < qos.length; i1++) {
                            qos[i1] = 0;
                        }
                        conn.client.subscribe(codes, qos);
                        aCbListener.onSuccess(conn.serverAddress);
                    } catch (Exception e) {
                        aCbListener.onFailure(e, conn.serverAddress);
                    }
                }
                connection.setCallback(callback);
            } else {
                busy = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            busy = false;
        }
    }

    /**
     * 取消订阅
     *
     * @param unsubscribeArray 需要被取消订阅的
     */
    public final void unsubscribe(String[] unsubscribeArray) {
        // Needs a non-empty array and a connection object, but not a live connection. Codes leave
        // subscribedCodes and quoteCache before the server call, so a later subscribe treats them
        // as new and requests a fresh snapshot.
        if (unsubscribeArray != null && unsubscribeArray.length != 0 && connection != null) {
            // 将取消订阅的从subscribedCodes数据中删除
            List<String> unRics = Arrays.asList(unsubscribeArray);
            subscribedCodes.removeAll(unRics);
            try {
                HciLog.info(TcpSubscriber.tag, "Ds2:unsubscribe: [unsubscribesubscribeArray11111]======  " + type + " " + serverAddress + " " + Arrays.asList(unsubscribeArray));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                busy = true;
                for (String s : unsubscribeArray) {
                    if (s == null || quoteCache == null || quoteCache.get(s) == null) {
                        continue;
                    }
                    if (quoteCache.containsKey(s)) {
                        quoteCache.remove(s);
                    }
                }
                com.quote.tcp.client.TcpConnection conn = connection;
                com.quote.tcp.client.ActionCallback aCbListener = new com.quote.tcp.client.ActionCallback() {
                    @Override
                    public final void onSuccess(String pServerAddress) {
                        busy = false;
                    }

                    @Override
                    public final void onFailure(Throwable throwable, String pServerAddress) {
                        busy = false;
                    }
                };
                // Both callbacks only clear busy, so a failed server unsubscribe leaves the local
                // lists already changed.
                try {
                    conn.client.unsubscribe(unsubscribeArray);
                    aCbListener.onSuccess(conn.serverAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                    aCbListener.onFailure(e, conn.serverAddress);
                }
            } catch (Exception e) {
                e.printStackTrace();
                busy = false;
            }
            while (busy) {
                try {
                    HciLog.error(tag, "Ds2:subscribe: [codes1dddddtcp]解订阅队列等待=");
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是否已经连接到该服务器
     *
     * @return true:<br>
     *         顺利连接到serverAddress指定的服务器<br>
     *         false:<br>
     *         未连接到该服务器
     */
    public final boolean isConnected() {
        // True only when the connection reports connected and its serverAddress equals this
        // subscriber's address; any exception during the check yields false.
        boolean result = false;
        try {
            if (connection != null && !TextUtils.isEmpty(serverAddress) && connection.isConnected() && serverAddress.equals(connection.serverAddress)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将行情资料按记录分隔符拆分，没有记录时返回null
     *
     * @param pRecords
     * @return 记录数组
     */
    public static String[] splitRecords(String pRecords) {
        // String.split treats Delimiters.ROW as a regular expression. Null input throws inside the
        // try and yields null; input made only of ROW delimiters splits into no elements and also
        // yields null.
        String[] result = null;
        try {
            result = pRecords.split(Delimiters.ROW);
        } catch (Exception e) {
            return null;
        }
        if (result != null && result.length == 0) {
            return null;
        }
        return result;
    }

    /**
     * 解析单个股票内容
     */
    public static ConcurrentHashMap<String, String> parseQuote(String allStockInfoStr) {
        // Field i is stored under QuoteFields.KEYS[i], and fields past the end of KEYS are
        // dropped: with three keys and five fields, only the first three are kept. Null input
        // yields null.
        ConcurrentHashMap<String, String> result = null;
        try {
            String[] allStockInfo = allStockInfoStr.split(Delimiters.FIELD);
            if (allStockInfo == null || allStockInfo.length == 0) {
                return null;
            }
            result = new ConcurrentHashMap<>();
            try {
                for (int i = 0; i < allStockInfo.length; i++) {
                    if (i < QuoteFields.KEYS.length) {
                        result.put(QuoteFields.KEYS[i], allStockInfo[i]);
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Unlike parseQuote, each field names its own key as key=value and overwrites that key in
     * quoteMap in place. The split stops at the first '=', so "7=a=b" stores "a=b" under "7".
     * Fields with no '=', or starting with '=', are skipped, and a null string throws to the
     * caller.
     */
    public static void fillQuoteMap(String allStockInfoStr, ConcurrentHashMap<String, String> quoteMap) {
        String[] allStockInfo = allStockInfoStr.split(Delimiters.FIELD);
        for (int i = 0; i < allStockInfo.length; i++) {
            String eleInfoStr = allStockInfo[i];
            if (eleInfoStr.indexOf("=") > 0) {
                String isEl[] = eleInfoStr.split("=", 2);
                if (isEl == null || isEl[0] == null || isEl.length < 2 || isEl[1] == null) {
                    continue;
                }
                quoteMap.put(isEl[0], isEl[1]);
            }
        }
    }

    /**
     * Events from this subscriber: onConnected after connect succeeds, and onConnectionLost from a
     * failed connect or a dropped connection. onDisconnected follows a successful disconnect,
     * onSnapshotReceived comes from subscribe, and onQuoteUpdated carries the live cached map.
     */
    public interface TcpListener {

        void onConnected();

        void onConnectionLost(String pServerAddress);

        void onDisconnected();

        void onSnapshotReceived(MarketData result);

        void onQuoteUpdated(String ric, ConcurrentHashMap<String, String> oldQuote);
    }
}
