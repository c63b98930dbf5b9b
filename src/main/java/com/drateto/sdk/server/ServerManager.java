/*
 * Resolves which quote group serves a symbol and which registry key serves that group. Non-HK
 * symbols use their suffix directly. HK symbols take a type from the HkCodes table through
 * toHkCode, and that type counts only if addServer has added it.
 */
package com.drateto.sdk.server;

import com.drateto.db.HkCodesDao;
import com.drateto.db.model.HkCode;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Maps symbols ("code.market") to the quote group they are served under and a group to the
 * Network market key of its server. HK groups ("hk1", "szhk1"...) are those added with addServer.
 */
public final class ServerManager {
    static final ServerManager instance = new ServerManager();
    /**
     * A copy-on-write set, so lookups need no lock while addServer adds groups.
     */
    final Set<String> servers = new CopyOnWriteArraySet<>();

    public static ServerManager getInstance() {
        return instance;
    }

    public ServerManager addServer(String group) {
        servers.add(group);
        return this;
    }

    /**
     * The group of a symbol: its market suffix, or for HK its added HK group; null when there is
     * none (no permission for that stock type).
     */
    public String lookupGroup(String symbol) {
        // "600000.sh" gives "sh" and "600000." gives "", which returns null. A symbol with no dot
        // is taken whole as its market.
        String market = symbol.substring(symbol.lastIndexOf('.') + 1);
        if (!market.contains("hk")) {
            return market.isEmpty() ? null : market;
        }
        // For "00700.hk", toHkCode might give "00700.hk10"; the group is "hk10" only if that type
        // was added, otherwise null.
        String group = getMarket(toHkCode(symbol));
        return group.isEmpty() ? null : group;
    }

    /** The Network market key that serves a group: every HK group is served by "hk"; none for none. */
    public String resolveHost(String group) {
        // "szhk1" and "hk10" both give "hk", "sh" stays "sh", and null stays null.
        return group != null && group.contains("hk") ? "hk" : group;
    }

    /**
     * The HK code with its HK type as suffix ("00700.hk10"); the type comes from the HkCodes table,
     * "hk1" when the code is not listed there.
     */
    public String toHkCode(String code) {
        int dot = code.lastIndexOf('.');
        String plain = dot < 0 ? code : code.substring(0, dot);
        // The table is queried on every call. When several rows match, the first row's type is
        // used.
        List<HkCode> rows = new HkCodesDao().findByCode(plain);
        String type = rows == null || rows.isEmpty() ? "hk1" : rows.get(0).type;
        return plain + "." + type;
    }

    /** The group of a toHkCode result when it was added, else "". */
    public String getMarket(String hkCode) {
        String type = hkCode.substring(hkCode.lastIndexOf('.') + 1);
        return servers.contains(type) ? type : "";
    }
}
