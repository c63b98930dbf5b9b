package com.drateto.quote2;

import com.drateto.log.HciLog;
import com.drateto.model.Callback;
import com.drateto.push.MessageHub;
import com.drateto.sdk.server.ServerManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Groups symbols by market kind and issues one requestQuote per group. It holds the requestTracker
 * lock, so the busy check and setCount happen as one step.
 */
public final class QuoteRequest$1 implements Runnable {
    final QuoteRequest quoteRequest;
    final String[] symbols;
    final int[] fieldCodes;
    final int[] extraFieldCodes;
    final Callback callback;

    public QuoteRequest$1(QuoteRequest request, String[] symbols, int[] extraFieldCodes, Callback callback) {
        this.quoteRequest = request;
        this.symbols = symbols;
        // fieldCodes is always null here. Only extraFieldCodes reaches requestQuote.
        this.fieldCodes = null;
        this.extraFieldCodes = extraFieldCodes;
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (this.quoteRequest.requestTracker) {
            if (this.symbols != null) {
                if (this.symbols.length != 0) {
                    // A positive count means an earlier batch is still outstanding. The new batch
                    // is rejected with -7 so that results don't mix.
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
                        Map hashMap = new HashMap();
                        for (String str : this.symbols) {
                            // A null symbol or one without '.' aborts the whole batch with -4
                            // before any request is sent.
                            if (str == null || !str.contains(".")) {
                                if (this.callback != null) {
                                    this.callback.onMessage(-4, "参数有误");
                                }
                                return;
                            }
                            // The kind is the text after the last dot, e.g. "600000.sh" gives
                            // "sh".
                            String nStkKindID = str.substring(str.lastIndexOf(".") + 1);
                            // hk symbols are grouped by lookupGroup. Symbols it doesn't know are
                            // skipped silently.
                            if (nStkKindID.contains("hk")) {
                                nStkKindID = ServerManager.getInstance().lookupGroup(str);
                                if (nStkKindID == null) {
                                    continue;
                                }
                            } else if (str.startsWith("1000") && str.endsWith(".sh") && str.length() == 11) {
                                nStkKindID = "shOPTION";
                            } else if (nStkKindID.contains("sh") && MessageHub.indexCodes != null) {
                                for (Map.Entry<String, String> entry : MessageHub.indexCodes.entrySet()) {
                                    if (str.equals(entry.getKey())) {
                                        nStkKindID = "shINDEX";
                                    }
                                }
                            }
                            StringBuilder stringBuilder = (StringBuilder) hashMap.get(nStkKindID);
                            if (stringBuilder == null) {
                                stringBuilder = new StringBuilder();
                            }
                            // cff codes are joined with "_" and all others with ",". The trailing
                            // separator is cut off when sending.
                            if (nStkKindID.contains("cff")) {
                                stringBuilder.append(str).append("_");
                            } else {
                                stringBuilder.append(str).append(",");
                            }
                            hashMap.put(nStkKindID, stringBuilder);
                        }
                        if (hashMap.size() > 0) {
                            // The count is set to the number of groups before any request goes
                            // out, so each reply or error counts down exactly once. If every
                            // symbol was skipped, -6 is reported instead.
                            this.quoteRequest.requestTracker.setCount(hashMap.size());
                            Iterator it = hashMap.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry2 = (Map.Entry) it.next();
                                String stringBuilder2 = ((StringBuilder) entry2.getValue()).toString();
                                String substring = stringBuilder2.substring(0, stringBuilder2.length() - 1);
                                // The "bj" group is always requested without field codes.
                                if (((String) entry2.getKey()).equals("bj")) {
                                    this.quoteRequest.requestQuote(substring, (String) entry2.getKey(), null, null, this.callback);
                                } else {
                                    this.quoteRequest.requestQuote(substring, (String) entry2.getKey(), this.fieldCodes, this.extraFieldCodes, this.callback);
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
            // A null or empty symbol array reports -4.
            if (this.callback != null) {
                this.callback.onMessage(-4, "参数有误");
            }
        }
    }
}
