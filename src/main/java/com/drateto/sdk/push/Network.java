/*
 * Reads the server registry for requests and tracks start-up progress in the shared state field.
 * getServer decides between "" and null from that state, while getServerList, filterServers and
 * setServers load the configured auth and echo addresses into the registry.
 */
package com.drateto.sdk.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The request side of the server registry, and the start-up state: 0 ready (or not started),
 * 1 starting, 2 start-up failed.
 */
public final class Network {
    static final Network instance = new Network();
    /**
     * Volatile, so request threads see start-up move from 1 to 0 or 2 without a lock.
     */
    public static volatile int state;
    /** The server list init uses in debug mode, comma-separated. */
    public static String forcedServers;
    public final String tag = Network.class.getSimpleName();

    public static Network getInstance() {
        return instance;
    }

    public String getServer(String market) {
        return getServer(market, "v1");
    }

    /**
     * The server in use for market. While start-up runs, a market it has not listed yet gives ""
     * (the request picks its server when it is sent); after that, null.
     */
    public String getServer(String market, String version) {
        String server = AppConfig.getInstance().getString(market, version);
        // With no address, this gives "" while state is 1, and null when state is 0 or 2.
        return !server.isEmpty() || state == 1 ? server : null;
    }

    /**
     * The configured auth/echo servers: the app's string resource quote_library_servers
     * (src/main/res/values/settings.xml), comma-separated.
     */
    public String getServerList() {
        Context context = com.drateto.sdk.AppConfig.appContext;
        // appContext must be set, or this call fails. getIdentifier returns 0 when the resource
        // does not exist, which gives "".
        int id = context.getResources().getIdentifier("quote_library_servers", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** Keeps the entries that are an address ("host:port"), trimmed. */
    public static String[] filterServers(String[] servers) {
        List<String> kept = new ArrayList<>();
        for (String server : servers) {
            if (server.trim().matches("[^\\s:/]+:\\d+")) {
                kept.add(server.trim());
            }
        }
        return kept.toArray(new String[0]);
    }

    public void setServers(String role, String[] servers) {
        // Replaces the role's whole list; its first entry becomes the address getString returns.
        AppConfig.getInstance().ipMap.put(role, servers);
    }
}
