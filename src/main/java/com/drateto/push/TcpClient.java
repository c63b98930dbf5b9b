/*
 * A push subscriber for one server address. It tracks the codes it should carry in wantedCodes and
 * can move to a new address. getCodeMap checks TcpManager's per-market code lists, so that after a
 * connection loss each affected market can reconnect to this address. Level 2 mode changes which
 * sh key is used.
 */
package com.drateto.push;

import com.drateto.sdk.AppConfig;
import com.drateto.util.Counter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A push connection as TcpManager keeps it: the subscriber of one market key (or of several that
 * share its address), with the codes it should carry.
 */
final class TcpClient extends TcpSubscriber {
    String market;
    final String appKey;
    /** Counts connection losses; the failed address is passed on every second one. */
    Counter counter;

    TcpClient(String serverAddress, String appKey) {
        super(serverAddress, appKey);
        this.appKey = appKey;
    }

    /** Moves the client to another address, rebuilding its connection. */
    void setServerAddress(String address) {
        // The same address does nothing and keeps the live connection. Otherwise disconnect runs
        // before the address changes, so the old connection closes on its own address.
        if (!address.equals(serverAddress)) {
            disconnect();
            serverAddress = address;
            reconnect();
        }
    }

    /** Adds codes to carry; the next subscribe sends them. */
    public void subscribeCodes(String[] codes) {
        // addAllAbsent skips codes that are already held, so no code is added twice.
        wantedCodes.addAllAbsent(Arrays.asList(codes));
    }

    String[] getCodes() {
        return wantedCodes.toArray(new String[0]);
    }

    boolean containsCode(String code) {
        return wantedCodes.contains(code);
    }

    /** Stops carrying codes (the wire unsubscribe is unsubscribe(String[])). */
    void unsubscribe(List<String> codes) {
        wantedCodes.removeAll(codes);
    }

    /**
     * The markets whose codes this client carries, with its address. Each key is the one that
     * TcpManager, after a connection loss, turns back into the push key that connect reads for
     * that market ("tcp" + key, with "l2" at level 2 unless the key holds "hk").
     */
    Map<String, String> getCodeMap() {
        // Mode "2" means level 2.
        boolean l2 = "2".equals(AppConfig.getMode());
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, CopyOnWriteArrayList<String>> entry : TcpManager.getInstance().subscribedCodes.entrySet()) {
            String key = entry.getKey();
            // shINDEX maps to "sh" at level 2 and to "shl2" otherwise.
            if ("shINDEX".equals(key)) {
                key = l2 ? "sh" : "shl2";
            } else if ("shOPTION".equals(key)) {
                // Level 2 reads "tcpsh" for options, a key that is never written back.
                key = l2 ? null : "sh";
            } else if (l2 && "hk".equals(key)) {
                key = "hkl2";
            }
            // A market is listed only if it shares at least one code with this client; disjoint is
            // false as soon as one code is common to both.
            if (key != null && !Collections.disjoint(entry.getValue(), wantedCodes)) {
                map.put(key, serverAddress);
            }
        }
        return map;
    }

    void reset() {
        // reset does nothing but reconnect.
        reconnect();
    }

    /** Forgets what was subscribed, so that subscribe sends every code again. */
    void prepareResubscribe() {
        // This clears the record of what was sent and leaves wantedCodes as it is, so the next
        // subscribe sends every wanted code again.
        subscribedCodes.clear();
    }
}
