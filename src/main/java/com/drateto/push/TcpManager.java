/*
 * Keeps one push connection per market and turns its quote updates into messages for MessageHub.
 * subscribe sorts codes into per-market lists in subscribedCodes. connect then picks a server
 * address from config for each market and reuses, redirects or creates a TcpClient in connections.
 * Each client's connect, reconnect and unsubscribe work runs on that market's own single-thread
 * executor in executors. The shared executor runs subscribe, unsubscribe, event-driven
 * resubscribes and lost-connection handling one at a time. Incoming fields are decoded into a
 * Quote with depth rows and posted as a PushData message, and a lost connection may record the
 * failed address before every market is reconnected.
 */
package com.drateto.push;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.sdk.AppConfig;
import com.drateto.core.FieldRow;
import com.drateto.sdk.Quote;
import com.drateto.eventbus.DataMessage;
import com.drateto.eventbus.EventBus;
import com.drateto.eventbus.Subscribe;
import com.drateto.log.HciLog;
import com.drateto.model.MarketData;
import com.drateto.parse.BlockParser;
import com.drateto.parse.FieldListParser;
import com.drateto.parse.QuoteDecoder;
import com.drateto.parse.QuoteFields;
import com.drateto.parse.QuoteParser;
import com.drateto.sdk.server.ServerManager;
import com.drateto.util.Counter;
import com.drateto.util.NumberUtils;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpManager {
    /**
     * Set once under the class lock in getInstance; volatile so the unlocked first check never
     * sees a half-built object.
     */
    private static volatile TcpManager instance;
    private final String tag = TcpManager.class.getSimpleName();
    /**
     * Maps a market key ("sh", "shOPTION", "shINDEX", "sz" or an HK market name from
     * ServerManager) to the codes subscribed there. subscribe and unsubscribe write it and
     * reconnectAll reads it; entries are only emptied, never removed.
     */
    ConcurrentHashMap<String, CopyOnWriteArrayList<String>> subscribedCodes = new ConcurrentHashMap<>();
    /**
     * Clients keyed by market; when markets share a server address, one client serves the codes of
     * several markets (see connect).
     */
    private ConcurrentMap<String, TcpClient> connections = new ConcurrentHashMap<>();
    /**
     * Shared single-thread queue, so subscribe, unsubscribe, resubscribe and lost-connection
     * handling run one at a time in submission order. Every connect call in this class comes from
     * one of these tasks.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps an HK code as subscribed (spaces removed) to the code ServerManager.toHkCode gave for
     * it; created on first HK subscribe and read when deciding whether to keep HK depth.
     */
    ConcurrentHashMap<String, String> hkCodeMap;

    /**
     * One single-thread executor per market, so a client's unsubscribe, disconnect, connect and
     * read-loop start run in order and never overlap.
     */
    private ConcurrentHashMap<String, ExecutorService> executors = new ConcurrentHashMap<>();
    boolean logEnabled = true;

    private TcpManager() {
    }

    /**
     * Double-checked locking creates the instance and registers it with the default EventBus
     * exactly once, which is what lets onDrateto receive DataMessage events.
     */
    public static TcpManager getInstance() {
        if (instance == null) {
            synchronized (TcpManager.class) {
                if (instance == null) {
                    instance = new TcpManager();
                    EventBus.getDefault().register(instance);
                }
            }
        }
        return instance;
    }

    /**
     * Takes a comma-separated list; spaces inside each piece are removed before it is classified,
     * and empty pieces are skipped.
     */
    public final void subscribe(String codes) {

        if (TextUtils.isEmpty(codes)) {
            return;
        }

        final String[] pieces = codes.split(",");
        try {
            Log.e(tag, "TCPManager:subscribe: [codes******]=" + Arrays.asList(pieces));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pieces == null || pieces.length <= 0) {
            return;
        }

        // Sorting and connecting happen on the shared executor, so this returns before any
        // connection work starts and calls are handled in the order made.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pieces.length; i++) {
                    if (!TextUtils.isEmpty(pieces[i])) {
                        String code = pieces[i].replace(" ", "");
                        // Routing is by suffix: "...sh" codes go to shOPTION, shINDEX or sh,
                        // "...sz" codes to sz, and "...hk" codes to the HK market ServerManager
                        // reports. Codes with any other ending are ignored.
                        if (code.endsWith("sh")) {
                            // Option test: "10001234.sh" starts with "1000", ends with ".sh" and
                            // is 11 characters, so it lands in shOPTION; "600000.sh" has 9
                            // characters and falls through to the index check.
                            if (code.startsWith("1000") && code.endsWith(".sh") && code.length() == 11) {
                                CopyOnWriteArrayList<String> mMarketCodes = subscribedCodes.get("shOPTION");
                                if (mMarketCodes == null) {
                                    mMarketCodes = new CopyOnWriteArrayList<>();
                                }
                                // The contains check keeps each list free of duplicates when the
                                // same code is subscribed twice.
                                if (!mMarketCodes.contains(code)) {
                                    mMarketCodes.add(code);
                                }
                                // The put matters only for a newly created list; for an existing
                                // one it stores the same object again.
                                subscribedCodes.put("shOPTION", mMarketCodes);
                            } else if (MessageHub.isIndexCode(code)) {
                                CopyOnWriteArrayList<String> mMarketCodes = subscribedCodes.get("shINDEX");
                                if (mMarketCodes == null) {
                                    mMarketCodes = new CopyOnWriteArrayList<>();
                                }
                                if (!mMarketCodes.contains(code)) {
                                    mMarketCodes.add(code);
                                }
                                subscribedCodes.put("shINDEX", mMarketCodes);
                            } else {
                                CopyOnWriteArrayList<String> mMarketCodes = subscribedCodes.get("sh");
                                if (mMarketCodes == null) {
                                    mMarketCodes = new CopyOnWriteArrayList<>();
                                }
                                if (mMarketCodes != null && !mMarketCodes.contains(code)) {
                                    mMarketCodes.add(code);
                                }
                                subscribedCodes.put("sh", mMarketCodes);
                            }

                        } else if (code.endsWith("sz")) {
                            CopyOnWriteArrayList<String> mMarketCodes = subscribedCodes.get("sz");
                            if (mMarketCodes == null) {
                                mMarketCodes = new CopyOnWriteArrayList<>();
                            }
                            if (!mMarketCodes.contains(code)) {
                                mMarketCodes.add(code);
                            }
                            subscribedCodes.put("sz", mMarketCodes);

                        } else if (code.endsWith("hk")) {
                            // The market is looked up on the converted HK code. If none comes
                            // back, the code is dropped and recorded nowhere.
                            String codeTemp = ServerManager.getInstance().toHkCode(code);
                            String market = ServerManager.getInstance().getMarket(codeTemp);
                            if (!TextUtils.isEmpty(market)) {
                                if (hkCodeMap == null) {
                                    hkCodeMap = new ConcurrentHashMap<>();
                                }
                                // The key is the code as subscribed, which is the form unsubscribe
                                // removes by.
                                hkCodeMap.put(code, codeTemp);
                                // The list is keyed by the market name but holds the code as
                                // subscribed, not the converted one.
                                CopyOnWriteArrayList<String> mMarketCodes = subscribedCodes.get(market);
                                if (mMarketCodes == null) {
                                    mMarketCodes = new CopyOnWriteArrayList<>();
                                }
                                if (!mMarketCodes.contains(code))
                                    mMarketCodes.add(code);
                                subscribedCodes.put(market, mMarketCodes);
                            }
                        }
                    }
                }

                // Every market recorded so far is passed to connect, not just those touched by
                // this call. connect finds existing clients by address or market, so a repeat
                // updates a client rather than adding another.
                for (Map.Entry<String, CopyOnWriteArrayList<String>> entry : subscribedCodes.entrySet()) {
                    CopyOnWriteArrayList<String> codesList = entry.getValue();
                    connect(codesList.toArray(new String[codesList.size()]), entry.getKey());
                }

            }
        });


    }

    /**
     * Resolves the server address for a market, then tries three paths in order. It reuses a
     * client already on that address, else redirects the client already holding this market, else
     * creates a new one. Each path hands the actual connecting to a market executor and returns at
     * once.
     */
    final void connect(final String[] codes, final String market) {
        String tcpServer = "";
        HciLog.info(tag, "TCPManager:createTcpConnect: [createTcpConnect111]= " + market);
        // The config key depends on mode and market. In mode "2", sz reads "tcpszl2", shINDEX
        // reads "tcpshl2" and shOPTION reads "tcpsh"; in mode "1", sz reads "tcpsz". Any other
        // mode leaves the address empty, so the method returns early.
        if (AppConfig.getMode().equals("2")) {

            if (market.equals("sh") || market.equals("sz") || market.equals("hk")) {
                tcpServer = com.drateto.sdk.push.AppConfig.getInstance().getString("tcp" + market + "l2", "v1");

            } else if (market.equals("shOPTION")) {
                tcpServer = com.drateto.sdk.push.AppConfig.getInstance().getString("tcpsh", "v1");

            } else if (market.equals("shINDEX")) {
                tcpServer = com.drateto.sdk.push.AppConfig.getInstance().getString("tcpshl2", "v1");
            } else {
                tcpServer = com.drateto.sdk.push.AppConfig.getInstance().getString("tcp" + market, "v1");
            }
        } else if (AppConfig.getMode().equals("1")) {
            if (market.equals("shINDEX")) {
                tcpServer = com.drateto.sdk.push.AppConfig.getInstance().getString("tcpshl2", "v1");
            } else if (market.equals("shOPTION")) {
                tcpServer = com.drateto.sdk.push.AppConfig.getInstance().getString("tcpsh", "v1");
            } else {
                tcpServer = com.drateto.sdk.push.AppConfig.getInstance().getString("tcp" + market, "v1");
            }
        }
        try {
            HciLog.info(tag, "TCPManager:createtcpConnect: [codess, market]= " + market + " " + Arrays.asList(codes) + " " + tcpServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no address nothing is connected; the codes remain only in subscribedCodes until a
        // later call.
        if (TextUtils.isEmpty(tcpServer)) {
            return;
        }
        // The first pass matches by address. Markets resolving to the same server, such as sh and
        // shINDEX in mode "2" (both "tcpshl2"), share one client, which gains the new codes.
        Iterator<Map.Entry<String, TcpClient>> iterator = connections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TcpClient> entry = iterator.next();
            TcpClient client = entry.getValue();
            if (!TextUtils.isEmpty(tcpServer) && tcpServer.equals(client.getServerAddress())) {
                client.subscribeCodes(codes);
                client.setServerAddress(tcpServer);
                if (logEnabled) {
                    try {
                        Log.e("TcpManager", "mMarketCodes:==" + client.market + "连线已存在更新code" +
                                client.serverAddress + " " + client.appKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The client goes back under its existing key, not under this market, so one
                // client still has a single entry.
                connections.put(entry.getKey(), client);

                // The executor is found by the client's own market, which can differ from the
                // market passed in when markets share an address.
                ExecutorService service = executors.get(client.market);
                if (service == null) {
                    service = Executors.newSingleThreadExecutor();
                    executors.put(client.market, service);
                }
                service.submit(new Runnable() {
                    @Override
                    public void run() {

                        // A connected client is left connected. Otherwise client.unsubscribe is
                        // called with its current codes, and the client is disconnected and
                        // connected again before the read loop starts.
                        if (!client.isConnected()) {
                            client.unsubscribe(client.getCodes());
                            client.disconnect();

                            try {
                                Log.e("TcpManager", "mMarketCodes:66666666==" + client.market + "连线已存在更新code" +
                                        client.serverAddress + " " + client.appKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            client.connect();
                        }
                        try {
                            HciLog.info(tag, "TCPManager:dsConnecttcp: [ds233333]=" + client.market + " " + Arrays.asList(client.getCodes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TcpRunnable tcpRunnable = new TcpRunnable();
                        tcpRunnable.setClient(client);
                        tcpRunnable.execute();
                    }
                });

                return;
            }
        }

        // Reaching this pass means no client uses the resolved address. A client found here for
        // the market is on another address, so it is pointed at the new server and given the
        // codes.
        iterator = connections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TcpClient> entry = iterator.next();
            TcpClient client = entry.getValue();

            if (market.equals(client.market)) {


                client.setServerAddress(tcpServer);
                client.subscribeCodes(codes);

                // Stored under the market key, so this client stays the one found for the market
                // next time.
                connections.put(market, client);

                ExecutorService service = executors.get(client.market);
                if (service == null) {
                    service = Executors.newSingleThreadExecutor();
                    executors.put(client.market, service);
                }
                service.submit(new Runnable() {
                    @Override
                    public void run() {

                        // Unlike the address pass there is no isConnected check: the client has to
                        // leave its previous server before it connects to the new address.
                        client.unsubscribe(client.getCodes());
                        client.disconnect();

                        try {
                            Log.e("TcpManager", "mMarketCodes:0000==" + client.market + "连线已存在更新code" +
                                    client.serverAddress + " " + client.appKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        client.connect();
                        try {
                            HciLog.info(tag, "TCPManager:dsConnecttcp: [ds233333]=" + client.market + " " + Arrays.asList(client.getCodes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TcpRunnable tcpRunnable = new TcpRunnable();
                        tcpRunnable.setClient(client);
                        tcpRunnable.execute();
                    }
                });

                return;
            }

        }


        if (logEnabled) {
            Log.e("TcpManager", "mMarketCodes:==" + market + "==连线不存在创建连线对象tcp=  " + tcpServer);
        }

        // No client matched by address or by market, so a new one is created with AppConfig.appKey.
        final TcpClient client = new TcpClient(tcpServer, AppConfig.appKey);
        // market has to be set before the client is stored, because both passes above and the
        // executor lookups read client.market.
        client.market = market;
        client.subscribeCodes(codes);
        client.listener = new TcpSubscriber.TcpListener() {
            @Override
            public void onQuoteUpdated(String symbol, ConcurrentHashMap<String, String> fields) {
                // Each update carries one symbol's raw field map. It is wrapped as a single
                // RawQuote so QuoteDecoder.decodeQuotes can turn it into decoded results.
                if (fields != null) {
                    QuoteDecoder.RawQuote raw = new QuoteDecoder.RawQuote();
                    ConcurrentHashMap<String, QuoteDecoder.RawQuote> map = new ConcurrentHashMap<>();
                    raw.fields = fields;
                    map.put(symbol, raw);
                    ArrayList<QuoteDecoder.RawQuote> results = QuoteDecoder.decodeQuotes(map);
                    if (results.size() > 0) {
                        for (int i = 0; i < results.size(); i++) {
                            Quote item = new Quote();
                            ArrayList<FieldRow> orderItems = new ArrayList<>();
                            ArrayList<FieldRow> bidItems = new ArrayList<>();
                            // A result that is null or has no fields is skipped, so no message is
                            // sent for it.
                            if (results.get(i) == null || results.get(i).fields == null || results.get(i).fields.size() <= 0) {
                                continue;
                            }
                            // The scale type ("5") and kind ("6") are read before the loop because
                            // the quantity, price and depth conversions below take them.
                            item.market = results.get(i).fields.get("5");
                            item.marketCode = results.get(i).fields.get("6");
                            for (Map.Entry<String, String> entry : results.get(i).fields.entrySet()) {
                                String id = entry.getKey();
                                String value = entry.getValue();
                                if (TextUtils.isEmpty(id)) {
                                    continue;
                                }
                                // matches needs the whole id to be digits, so "31" goes to
                                // QuoteFields.setField while "toq" falls through to the named
                                // checks. A field that throws is printed, and the remaining fields
                                // still apply.
                                if (id.matches("^[0-9]*")) {
                                    try {
                                        QuoteFields.setField(id, item, value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (id.contains("toq")) {
                                    // Named ids are matched with contains, and the first check
                                    // that matches wins, so the order of these checks decides
                                    // which field an id fills. Quantities are Base93-decoded and
                                    // then scaled by formatValue using the scale type and kind
                                    // read above.
                                    item.totalOfferQty = Base93.getDecodeNumber(value);
                                    item.totalOfferQty = NumberUtils.formatValue(
                                            item.totalOfferQty, item.market, item.marketCode);
                                } else if (id.contains("tbq")) {
                                    item.totalBidQty = Base93.getDecodeNumber(value);
                                    item.totalBidQty = NumberUtils.formatValue(
                                            item.totalBidQty, item.market, item.marketCode);
                                } else if (id.contains("abp")) {
                                    // Average prices are Base93-decoded and scaled with
                                    // formatAmount instead of formatValue.
                                    item.avgBidPrice = Base93.getDecodeNumber(value);
                                    item.avgBidPrice = NumberUtils.formatAmount(item.avgBidPrice,
                                            item.market, item.marketCode);
                                } else if (id.contains("aop")) {
                                    item.avgOfferPrice = Base93.getDecodeNumber(value);
                                    item.avgOfferPrice = NumberUtils.formatAmount(
                                            item.avgOfferPrice, item.market, item.marketCode);
                                } else if (id.contains("bs")) {
                                    // HK symbols use a different depth format
                                    if (results.get(i).symbol.endsWith("hk")) {
                                        // HK depth is a plain field list. Other markets use
                                        // blocks: bid rows come from parseBlocks and order rows
                                        // from parseBlocksAlt, both of which take the scale type
                                        // and kind.
                                        bidItems = FieldListParser.parseFields(value);
                                    } else {
                                        bidItems = BlockParser.parseBlocks(value, item.market,
                                                item.marketCode);
                                    }
                                } else if (id.contains("os")) {
                                    if (results.get(i).symbol.endsWith("hk")) {
                                        orderItems = FieldListParser.parseFields(value);
                                    } else {
                                        orderItems = BlockParser.parseBlocksAlt(value,
                                                item.market, item.marketCode);
                                    }
                                } else if (id.contains("wbn")) {
                                    // Warrant figures are only Base93-decoded, with no scaling by
                                    // market.
                                    item.warrantBuyNum = Base93.getDecodeNumber(value);
                                } else if (id.contains("wba")) {
                                    item.warrantBuyAmount = Base93.getDecodeNumber(value);
                                } else if (id.contains("wbm")) {
                                    item.warrantBuyMoney = Base93.getDecodeNumber(value);
                                } else if (id.contains("wsn")) {
                                    item.warrantSellNum = Base93.getDecodeNumber(value);
                                } else if (id.contains("wsa")) {
                                    item.warrantSellAmount = Base93.getDecodeNumber(value);
                                } else if (id.contains("wsm")) {
                                    item.warrantSellMoney = Base93.getDecodeNumber(value);
                                } else if (id.contains("down")) {
                                    // The down, equal and up counts are stored as the raw strings,
                                    // without decoding.
                                    item.downCount = value;
                                } else if (id.contains("equal")) {
                                    item.equalCount = value;
                                } else if (id.contains("up")) {
                                    item.upCount = value;
                                }
                            }

                            // These run only after every field is set, so each sees the complete
                            // quote.
                            QuoteParser.computeDerived(item);
                            QuoteFields.applyRules(item);
                            QuoteFields.applyExtras(item);
                            if (!TextUtils.isEmpty(item.code) && item.code.endsWith("hk")) {
                                try {
                                    // An exception in this block is printed and leaves the depth
                                    // rows as parsed.
                                    String codeTemp = hkCodeMap.get(item.code);

                                    // depth is kept only for HK codes whose mapped code ends with "10"
                                    if (codeTemp == null || !codeTemp.endsWith("10")) {
                                        // removeAll with the list itself empties it, so the
                                        // PushData still carries lists, just empty ones.
                                        if (orderItems != null)
                                            orderItems.removeAll(orderItems);
                                        if (bidItems != null)
                                            bidItems.removeAll(bidItems);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // what = 1 marks a quote update for MessageHub's handler; snapshots
                            // use what = 3.
                            PushData data = new PushData(item, orderItems, bidItems);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = data;
                            MessageHub.getInstance().handler.sendMessage(msg);
                        }
                    }
                }

            }

            @Override
            public void onSnapshotReceived(MarketData data) {

                if (logEnabled) {
                    try {
                        // The snapshot object is forwarded as is, in a pooled Message.
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = data;
                        MessageHub.getInstance().handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onConnected() {

                client.getCodes();
                // Once connected, the client sends its subscription for the codes it holds.
                client.subscribe();

            }

            @Override
            public void onDisconnected() {
                if (logEnabled) {
                    Log.e("TCPLog", "----TCPDs2--------onDisconnect------------");
                }

            }

            @Override
            public void onConnectionLost(final String address) {
                Log.e("TCPLog", "===>>><< TCPDs2 onFailure " + "");

                // Recovery runs on the shared executor, so it is ordered with subscribe and
                // unsubscribe work and never runs twice at once.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // A failure counts only when the network is reported ready. The client's
                        // counter is created on the first failure. A failure that finds it
                        // non-zero only decrements it, and one that finds it at zero drops the
                        // counter and stores the failed address.
                        if (MessageHub.isReady(com.drateto.sdk.push.Network.state)) {
                            if (client.counter == null) {
                                client.counter = new Counter(1);
                            }
                            Counter mCounter = client.counter;
                            boolean isZero = false;
                            if (mCounter.isZero()) {
                                isZero = true;
                            } else {
                                mCounter.counter.decrementAndGet();

                            }
                            try {
                                if (isZero) {
                                    if (mCounter.isZero()) {
                                        client.counter = null;
                                    }

                                    // the failed address is stored for every market of this connection
                                    if (AppConfig.getMode().equals("2")) {

                                        // In mode "2", keys without "hk" get the "l2" suffix, so
                                        // key "sz" writes "tcpszl2", the same key connect reads
                                        // for sz. Keys containing "hk" write "tcp" plus the key.
                                        for (Map.Entry<String, String> entry : client.getCodeMap().entrySet()) {
                                            if (!entry.getKey().contains("hk")) {
                                                com.drateto.sdk.push.AppConfig.getInstance().putString("tcp" + entry.getKey() + "l2", address);
                                                continue;
                                            }
                                            com.drateto.sdk.push.AppConfig.getInstance().putString("tcp" + entry.getKey(), address);
                                        }

                                    } else {
                                        for (Map.Entry<String, String> entry : client.getCodeMap().entrySet()) {
                                            com.drateto.sdk.push.AppConfig.getInstance().putString("tcp" + entry.getKey(), address);
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                        // Without network the task waits 2000 ms before resetting the client and
                        // reconnecting, and this holds back any other work queued on the shared
                        // executor.
                        if (!MessageHub.isReady(com.drateto.sdk.push.Network.state))
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        client.reset();
                        // reconnectAll runs connect for every market, so this client is matched
                        // again by address or market and reconnected to whatever address config
                        // now holds.
                        reconnectAll();
                    }
                });

            }
        };


        // The new client replaces any entry for this market, and the new executor takes its place
        // in executors, so later passes for this market use it.
        connections.put(market, client);

        ExecutorService service = Executors.newSingleThreadExecutor();
        executors.put(market, service);

        // Unlike the reuse paths, client.connect is not called here before TcpRunnable runs.
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HciLog.info(tag, "TCPManager:dsConnecttcp: [ds233333]=" + client.market + " " + Arrays.asList(client.getCodes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TcpRunnable tcpRunnable = new TcpRunnable();
                tcpRunnable.setClient(client);
                tcpRunnable.execute();
            }
        });

    }

    /**
     * Carrier posted to MessageHub with what = 1: the decoded quote plus its order and bid depth
     * rows. Either list may be empty.
     */
    public final class PushData {
        public Quote item;
        public ArrayList<FieldRow> orderItems;
        public ArrayList<FieldRow> bidItems;

        public PushData(Quote item, ArrayList<FieldRow> orderItems, ArrayList<FieldRow> bidItems) {
            this.item = item;
            this.orderItems = orderItems;
            this.bidItems = bidItems;
        }

        @Override
        public String toString() {
            return "PushData{" +
                    "item=" + item +
                    ", orderItems=" + orderItems +
                    ", bidItems=" + bidItems +
                    '}';
        }
    }

    /**
     * PingController's round of server pings has finished: every market connects again, to the
     * addresses now in use.
     */
    @Subscribe
    public void onDrateto(DataMessage message) {
        // Handled through resubscribe, so the reconnect is queued on the shared executor rather
        // than done inside the event call.
        resubscribe();
    }

    protected final void resubscribe() {

        // Queued so the reconnect runs after any subscribe or unsubscribe already waiting on the
        // shared executor.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                reconnectAll();
            }
        });
    }

    /**
     * Callers in this class run it on the shared executor. Markets whose list has been emptied are
     * skipped, so no connect is attempted for them.
     */
    final void reconnectAll() {

        for (Map.Entry<String, CopyOnWriteArrayList<String>> entry : subscribedCodes.entrySet()) {
            String key = entry.getKey();
            CopyOnWriteArrayList<String> value = entry.getValue();
            if (value.size() > 0)
                connect(value.toArray(new String[value.size()]), key);
        }
    }

    /**
     * Codes are matched with spaces removed, the same form subscribe stores them in; the work is
     * queued on the shared executor.
     */
    public final void unsubscribe(final String[] codes) {


        executor.submit(new Runnable() {
            @Override
            public void run() {
                HciLog.error(tag, "TCPManager:unsubscribe: [rrrrrrru]=");
                try {
                    if (codes != null && codes.length > 0) {
                        int length = codes.length;
                        // The lists are cleaned up whether or not a client exists yet.
                        final List<String> all = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            String code = "";

                            try {
                                // A null element makes replace throw, and that element is skipped.
                                code = codes[i].replace(" ", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            if (!TextUtils.isEmpty(code)) {
                                all.add(code);

                                // The caller gives no market, so each code is removed from every
                                // market list; the put writes back the same list object.
                                Iterator<Map.Entry<String, CopyOnWriteArrayList<String>>> it1 = subscribedCodes.entrySet().iterator();
                                while (it1.hasNext()) {
                                    Map.Entry<String, CopyOnWriteArrayList<String>> entry = it1.next();
                                    CopyOnWriteArrayList<String> mMarketCodes = entry.getValue();
                                    mMarketCodes.remove(code);
                                    subscribedCodes.put(entry.getKey(), mMarketCodes);
                                }
                            }


                            if (hkCodeMap != null)
                                hkCodeMap.remove(code);

                        }
                        // Each client is then asked only about the codes it actually holds.
                        for (Iterator<Map.Entry<String, TcpClient>> it = connections.entrySet().iterator();
                             it.hasNext(); ) {
                            Map.Entry<String, TcpClient> request = it.next();
                            final TcpClient value = request.getValue();
                            final List<String> list = new ArrayList<>();
                            for (String code : all) {
                                if (value.containsCode(code)) {
                                    list.add(code);
                                }
                            }

                            value.unsubscribe(list);

                            // Clients holding none of the codes get no task. The removal goes
                            // through that market's executor, so it follows any connect already
                            // queued there.
                            if (value != null && !list.isEmpty()) {
                                ExecutorService executorService = executors.get(value.market);
                                if (executorService != null) {
                                    executorService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            value.unsubscribe(list.toArray(new String[list.size()]));
                                        }
                                    });

                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


}
