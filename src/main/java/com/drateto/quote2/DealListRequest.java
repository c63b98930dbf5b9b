/*
 * Sends one deal-list request for a symbol and returns the reply as a table of split rows. It
 * checks the arguments, looks up the symbol's quote group through ServerManager, and builds the
 * headers. The request goes to the group's host, and the reply body becomes TableData.rows.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.model.Callback;
import com.drateto.model.TableData;
import com.drateto.parse.Delimiters;
import com.drateto.push.NetMessage;
import com.drateto.push.ResponseHandler;
import com.drateto.sdk.AppConfig;
import com.drateto.sdk.RequestKeys;
import com.drateto.sdk.server.ServerManager;

/**
 * The deal list (tick-by-tick trades) of one stock: GET /deallist (v3) on the stock's quote server.
 * range is "offset,count,direction": direction -1 takes the deals at or before the time cursor,
 * 1 those at or after it, skipping offset deals from the cursor; without a cursor it starts at the
 * latest (or first) deal. The cursor is a time, HHmmss or yyyyMMddHHmmss (a quote's timestamp).
 * The reply rows (Delimiters.ROW, fields Delimiters.FIELD) are [side "B"|"S", time HHmmss, volume,
 * price], oldest first; they reach the callback as TableData.rows.
 */
public final class DealListRequest extends ProtectedRequest {

    public final void requestDealList(String marketCode, String range, String timeCursor, final Callback callback) {
        // Fails with -4 before any lookup, so a call without a symbol or range never reaches the
        // network.
        if (TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(range)) {
            callback.onMessage(-4, "参数有误");
            return;
        }
        // The group is null when the symbol has no market suffix or, for HK, no added HK group;
        // that case is reported as -6.
        String type = ServerManager.getInstance().lookupGroup(marketCode);
        if (type == null) {
            callback.onMessage(-6, "抱歉,您无该股票类型权限");
            return;
        }
        // The time header is sent only with a non-empty cursor. Without one the server starts from
        // the latest or first deal, as range's direction says.
        String[][] params = TextUtils.isEmpty(timeCursor)
                ? new String[][] {{RequestKeys.APP_KEY, AppConfig.appId}, {RequestKeys.SYMBOL, marketCode}, {RequestKeys.RANGE, range}}
                : new String[][] {{RequestKeys.APP_KEY, AppConfig.appId}, {RequestKeys.SYMBOL, marketCode}, {RequestKeys.RANGE, range},
                        {RequestKeys.TIME, timeCursor}};
        // resolveHost maps any HK group to "hk", so every HK type shares one server.
        sendVersionedRequest(ServerManager.getInstance().resolveHost(type), "/deallist", params, new ResponseHandler() {
            @Override
            public void onSuccess(NetMessage response) {
                // An empty body gives zero rows. Splitting "" would give one row holding a single
                // empty field.
                String[] lines = TextUtils.isEmpty(response.body) ? new String[0] : response.body.split(Delimiters.ROW);
                TableData data = new TableData();
                data.rows = new String[lines.length][];
                for (int i = 0; i < lines.length; i++) {
                    data.rows[i] = lines[i].split(Delimiters.FIELD);
                }
                callback.onData(data);
            }

            @Override
            public void onError(int code, String error) {
                callback.onMessage(code, error);
            }
        }, "v3");
    }
}
