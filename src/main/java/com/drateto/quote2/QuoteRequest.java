/*
 * Fetches quotes for symbols spread across markets and merges the replies into one MarketData.
 * RequestRunnable.run groups the symbols by market suffix, sets requestTracker to the number of
 * groups and calls requestQuote once per group. requestQuote builds each query and sends it
 * through sendVersionedRequest. Replies reach onResponse, which parses them and appends their
 * lists to pendingResult, while failures go to the handler's onError. Both count down the shared
 * tracker, and only the call for which countDown() returns true gives the data or the error to the
 * callback and then clears pendingResult.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.sdk.AppConfig;
import com.drateto.sdk.RequestKeys;
import com.drateto.log.HciLog;
import com.drateto.model.Callback;
import com.drateto.model.MarketData;
import com.drateto.parse.CffQuoteParser;
import com.drateto.parse.QuoteParser;
import com.drateto.push.NetMessage;
import com.drateto.push.MessageHub;
import com.drateto.push.ResponseHandler;
import com.drateto.quote.QuoteFieldsBasic;
import com.drateto.sdk.server.ServerManager;
import com.drateto.store.FieldCodeUtils;
import com.drateto.util.Counter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QuoteRequest extends ProtectedRequest {
    final String tag = QuoteRequest.class.getSimpleName();
    /**
     * Shared by all groups of one batch: run sets it to the group count, and each success, error
     * and rejected group counts it down.
     */
    final Counter requestTracker = new Counter();
    /**
     * Merged data of the current batch. It is guarded by this object's monitor and reset to null
     * when the batch is delivered or fails.
     */
    private MarketData pendingResult;
    /**
     * Used both as the request version and as the parser version, so each reply is parsed with the
     * same value it was requested with.
     */
    protected String apiVersion = "v3";

    /**
     * Hook that receives each reply's raw body before parsing, inside the synchronized onResponse;
     * it is empty here, so subclasses may override it.
     */
    public void onStart(String body) {
    }

    /**
     * Empty codes or an empty market report -4 and send nothing; the group still counts down.
     */
    void requestQuote(String stockCodes, String market, int[] fieldCodes, int[] extraFieldCodes, final Callback callback) {
        if (TextUtils.isEmpty(stockCodes) || TextUtils.isEmpty(market)) {
            requestTracker.countDown();
            callback.onMessage(-4, "参数有误");
            return;
        }
        // One handler per group. It passes replies to onResponse with this group's field codes, so
        // each body is parsed with the fields that group asked for.
        final ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public final void onSuccess(NetMessage message) {
                QuoteRequest.this.onResponse(message.market, message, fieldCodes, extraFieldCodes, callback);
            }

            @Override
            public final void onError(int code, String message) {
                HciLog.info(tag, "QuoteRequest:handExpection: [3333]= " + code + " " + message);
                // Errors are only logged unless countDown() returns true. Only then is the error
                // passed to the callback, in place of any merged data, which is dropped so that the
                // next batch starts afresh.
                synchronized (QuoteRequest.this) {
                    if (requestTracker.countDown()) {
                        pendingResult = null;
                        callback.onMessage(code, message);
                    }
                }
            }
        };

        // cff groups ignore the field codes. Every QuoteFieldsBasic.FIELDS name is joined with
        // commas and the trailing comma is cut ("a","b" → "a,b," → "a,b"). The built path is then
        // sent as the method to the host resolved for "cff", with fixed default params and version
        // v1.
        if (market.contains("cff")) {
            String[] FIELDS = QuoteFieldsBasic.FIELDS;
            StringBuilder builder = new StringBuilder();
            for (String f : FIELDS) {
                builder.append(f).append(",");
            }
            String fields = builder.toString();
            fields = fields.substring(0, fields.length() - 1);
            RequestParams p = new RequestParams();
            p.path = "/list/self";
            p.codes = stockCodes;
            p.fields = fields;

            sendVersionedRequest(ServerManager.getInstance().resolveHost("cff"), p.build(), RequestParams.defaultParams(), responseHandler, "v1");
            return;
        }
        // The extended field codes, together with the extras, become the FIELDS value built below.
        int[] fullFieldCodes = FieldCodeUtils.appendDefaultFields(fieldCodes);
        String group = null;
        // For hk, the group is the upper-cased market name and market becomes the resolved host.
        // If no host resolves, nothing is sent and the handler hears -2, as for any empty market.
        if (market.contains("hk")) {
            group = market.toUpperCase();
            market = ServerManager.getInstance().resolveHost(market);
            if (TextUtils.isEmpty(market)) {
                responseHandler.onError(-2, "市场为空");
                return;
            }
        } else if (market.endsWith("INDEX") || market.endsWith("OPTION")) {
            market = "sh";
            if (stockCodes.contains(",")) {
                group = ServerManager.getInstance().lookupGroup(stockCodes.split(",")[0]);
            } else {
                group = ServerManager.getInstance().lookupGroup(stockCodes);
            }
        } else {
            if (stockCodes.contains(",")) {
                group = ServerManager.getInstance().lookupGroup(stockCodes.split(",")[0]);
            } else {
                group = ServerManager.getInstance().lookupGroup(stockCodes);
            }
        }
        String fieldsStr = FieldCodeUtils.buildCacheKey(fullFieldCodes, extraFieldCodes);
        // TYPE and CODE are always sent. FIELDS is added only when buildCacheKey returns non-null,
        // and MARKET only when a group was found, in the order TYPE, CODE, FIELDS, MARKET.
        String info[][] = TextUtils.isEmpty(group) ? (fieldsStr == null ? new String[][]{{RequestKeys.TYPE, AppConfig.sdkType}, {RequestKeys.CODE, stockCodes}}
                : new String[][]{{RequestKeys.TYPE, AppConfig.sdkType}, {RequestKeys.CODE, stockCodes}, {RequestKeys.FIELDS, fieldsStr}}) : (fieldsStr == null ?
                new String[][]{{RequestKeys.TYPE, AppConfig.sdkType}, {RequestKeys.CODE, stockCodes}, {RequestKeys.MARKET, group}} : new String[][]{
                {RequestKeys.TYPE, AppConfig.sdkType}, {RequestKeys.CODE, stockCodes}, {RequestKeys.FIELDS, fieldsStr}, {RequestKeys.MARKET, group}});
        // An empty host reaches sendVersionedRequest's -2 path through this group's handler, so
        // the group still counts down.
        sendVersionedRequest(ServerManager.getInstance().resolveHost(market), "/quote", info, responseHandler, apiVersion);
    }

    /**
     * Synchronized on this, the same monitor onError takes, so the merging and the final countDown
     * of different groups never interleave.
     */
    private synchronized void onResponse(String market, NetMessage message, int fieldCodes[], int[] extraFieldCodes, final Callback callback) {
        onStart(message.body);

        MarketData data;
        // The market name on the reply picks the parser: cff bodies use CffQuoteParser, and all
        // others use QuoteParser with this group's field codes.
        if (!TextUtils.isEmpty(market) && market.contains("cff")) {
            data = new CffQuoteParser().parseQuote(message.body);
        } else {
            data = QuoteParser.parse(fieldCodes, extraFieldCodes, message.body, apiVersion);
        }
        // The first non-null reply is taken whole, and later replies only add their non-empty
        // lists. A list that first appears in a later reply is adopted by reference, and lists
        // already held are extended in place.
        if (pendingResult == null) {
            pendingResult = data;
        } else if (data != null) {
            if (data.bids != null && !data.bids.isEmpty()) {
                if (pendingResult.bids == null) {
                    pendingResult.bids = data.bids;
                } else {
                    pendingResult.bids.addAll(data.bids);
                }
            }
            if (data.asks != null && !data.asks.isEmpty()) {
                if (pendingResult.asks == null) {
                    pendingResult.asks = data.asks;
                } else {
                    pendingResult.asks.addAll(data.asks);
                }
            }
            if (data.sellOrders != null && !data.sellOrders.isEmpty()) {
                if (pendingResult.sellOrders == null) {
                    pendingResult.sellOrders = data.sellOrders;
                } else {
                    pendingResult.sellOrders.addAll(data.sellOrders);
                }
            }
            if (data.buyOrders != null && !data.buyOrders.isEmpty()) {
                if (pendingResult.buyOrders == null) {
                    pendingResult.buyOrders = data.buyOrders;
                } else {
                    pendingResult.buyOrders.addAll(data.buyOrders);
                }
            }
            if (data.trades != null && !data.trades.isEmpty()) {
                if (pendingResult.trades == null) {
                    pendingResult.trades = data.trades;
                } else {
                    pendingResult.trades.addAll(data.trades);
                }
            }
            if (data.records != null && !data.records.isEmpty()) {
                if (pendingResult.records == null) {
                    pendingResult.records = data.records;
                } else {
                    pendingResult.records.addAll(data.records);
                }
            }

            if (data.entries != null && !data.entries.isEmpty()) {
                if (pendingResult.entries == null) {
                    pendingResult.entries = data.entries;
                } else {
                    pendingResult.entries.addAll(data.entries);
                }
            }
        }

        HciLog.info(tag, "QuoteRequest:success: [sssss]= " + requestTracker.counter.get());
        // Only the call for which countDown() returns true delivers. An exception from onData is
        // printed and swallowed, so pendingResult is still cleared for the next batch.
        if (requestTracker.countDown()) {
            try {
                callback.onData(pendingResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingResult = null;
        }
    }

    /**
     * Runs one batch: it checks and groups the symbols, then issues one requestQuote per group
     * while holding the tracker's lock.
     */
    public static final class RequestRunnable implements Runnable {
        final QuoteRequest quoteRequest;
        final String[] symbols;
        final int[] fieldCodes;
        final int[] extraFieldCodes;
        final Callback callback;

        public RequestRunnable(QuoteRequest request, String[] symbols, int[] extraFieldCodes, Callback callback) {
            this.quoteRequest = request;
            this.symbols = symbols;
            // fieldCodes is always null, so every group passes null field codes to requestQuote.
            // The bj branch below differs only in also dropping extraFieldCodes.
            this.fieldCodes = null;
            this.extraFieldCodes = extraFieldCodes;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Locking the tracker keeps the in-progress check and setCount together against other
            // RequestRunnables for the same QuoteRequest.
            synchronized (this.quoteRequest.requestTracker) {
                if (this.symbols != null) {
                    if (this.symbols.length != 0) {
                        // A counter above zero means an earlier batch is still outstanding. This
                        // batch is refused with -7 so its replies don't mix into pendingResult.
                        if (this.quoteRequest.requestTracker.counter.get() > 0) {
                            if (this.callback != null) {
                                this.callback.onMessage(-7, "使用有误,该类正在请求其他数据,可重新创建对象使用");
                            }
                        } else {
                            try {
                                HciLog.info(this.quoteRequest.tag, "QuoteRequest:send: [22222]= " + Arrays.asList(this.symbols));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Map<String, StringBuilder> groups = new HashMap<>();
                            for (String symbol : this.symbols) {
                                // A single symbol without a dot rejects the whole batch with -4
                                // before anything is sent.
                                if (symbol == null || !symbol.contains(".")) {
                                    if (this.callback != null) {
                                        this.callback.onMessage(-4, "参数有误");
                                    }
                                    return;
                                }
                                // kind is the text after the last dot; for example "00700.hk"
                                // gives "hk". hk kinds are replaced by lookupGroup, and the symbol
                                // is skipped without notice when that returns null.
                                String kind = symbol.substring(symbol.lastIndexOf(".") + 1);
                                if (kind.contains("hk")) {
                                    kind = ServerManager.getInstance().lookupGroup(symbol);
                                    if (kind == null) {
                                        continue;
                                    }
                                } else if (symbol.startsWith("1000") && symbol.endsWith(".sh") && symbol.length() == 11) {
                                    kind = "shOPTION";
                                } else if (kind.contains("sh") && MessageHub.indexCodes != null) {
                                    for (Map.Entry<String, String> entry : MessageHub.indexCodes.entrySet()) {
                                        if (symbol.equals(entry.getKey())) {
                                            kind = "shINDEX";
                                        }
                                    }
                                }
                                StringBuilder codes = groups.get(kind);
                                if (codes == null) {
                                    codes = new StringBuilder();
                                }
                                // cff codes are joined with underscores and all others with
                                // commas. The trailing separator is cut below, so "a.sh,b.sh,"
                                // becomes "a.sh,b.sh".
                                if (kind.contains("cff")) {
                                    codes.append(symbol).append("_");
                                } else {
                                    codes.append(symbol).append(",");
                                }
                                groups.put(kind, codes);
                            }
                            // The count is set to the number of groups before the first send, so
                            // even a group that fails inside requestQuote counts against the full
                            // batch. If every symbol was skipped, -6 is reported and nothing is
                            // sent.
                            if (groups.size() > 0) {
                                this.quoteRequest.requestTracker.setCount(groups.size());
                                Iterator<Map.Entry<String, StringBuilder>> it = groups.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, StringBuilder> group = it.next();
                                    String joined = group.getValue().toString();
                                    String groupCodes = joined.substring(0, joined.length() - 1);
                                    if (group.getKey().equals("bj")) {
                                        this.quoteRequest.requestQuote(groupCodes, group.getKey(), null, null, this.callback);
                                    } else {
                                        this.quoteRequest.requestQuote(groupCodes, group.getKey(), this.fieldCodes, this.extraFieldCodes, this.callback);
                                    }
                                }
                            } else {
                                if (this.callback != null) {
                                    this.callback.onMessage(-6, "抱歉,您无该股票类型权限");
                                }
                            }
                        }
                        return;
                    }
                }
                // Null or empty symbols end here with -4.
                if (this.callback != null) {
                    this.callback.onMessage(-4, "参数有误");
                }
            }
        }
    }
}
