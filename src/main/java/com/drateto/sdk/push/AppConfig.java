/*
 * A singleton map from a key to its ordered server addresses, plus a ping status per key.
 * getString always uses the first address, and putString rotates a failed address to the back.
 * Network and push code share the maps, which are concurrent so they can be read and written from
 * several threads.
 */
package com.drateto.sdk.push;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server registry: each market, role ("auth", "echo") or push key ("tcp" + market) has a list
 * of addresses ("host:port"), the one in use first, and a ping status.
 */
public final class AppConfig {
    static final AppConfig instance = new AppConfig();
    public final Map<String, String> statusMap = new ConcurrentHashMap<>();
    public final Map<String, String[]> ipMap = new ConcurrentHashMap<>();

    public static AppConfig getInstance() {
        return instance;
    }

    /** Points key at this one address. */
    public void setServerIp(String key, String ip) {
        ipMap.put(key, new String[] {ip});
    }

    /** "pingsuccess", "pingfail" or "pingfinish". */
    public void setStatus(String key, String status) {
        statusMap.put(key, status);
    }

    /** The address in use for key, or "" when there is none. One server serves every version. */
    public String getString(String key, String version) {
        // version is ignored. A key that is missing or has an empty list gives "".
        String[] ips = ipMap.get(key);
        return ips == null || ips.length == 0 ? "" : ips[0];
    }

    /** Moves a failed address to the end of key's list, so that the next one is used. */
    public void putString(String key, String address) {
        String[] ips = ipMap.get(key);
        // The list is copied because Arrays.asList is fixed-size and would reject remove and add.
        // For ["a","b","c"], putString(key, "a") gives ["b","c","a"]; an unknown address is
        // appended, and a missing key becomes [address].
        List<String> list = new ArrayList<>(ips == null ? new ArrayList<String>() : Arrays.asList(ips));
        list.remove(address);
        list.add(address);
        // A new array replaces the old one, so a reader holding the old array does not see the
        // change.
        ipMap.put(key, list.toArray(new String[0]));
    }
}
