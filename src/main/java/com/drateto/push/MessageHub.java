/*
 * A singleton that holds the unanswered requests, keyed by PendingRequest.toString(), and static
 * checks used to route requests. flush hands each queued request to WorkerPool once. ServerPicker
 * fills in a request's server from Network when the request runs. The handler defaults to one on
 * the main looper.
 */
package com.drateto.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drateto.sdk.AppConfig;
import com.drateto.sdk.push.Network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of HTTP requests not yet answered; the queued ones go out on flush. Push results
 * are posted to handler, which the caller may set to its own (what 1: a TcpManager.PushData, 3: a
 * MarketData snapshot).
 */
public final class MessageHub {
    static final MessageHub instance = new MessageHub();
    /** SH index symbols ("000001.sh"), when known. */
    public static Map<String, String> indexCodes;
    public final String tag = MessageHub.class.getSimpleName();
    /**
     * PendingRequest removes its own entry by key and value, so a newer request under the same key
     * stays.
     */
    public final Map<String, PendingRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * It is volatile, so a handler swapped on one thread is seen by the other threads.
     */
    public volatile Handler handler = new Handler(Looper.getMainLooper());

    public static MessageHub getInstance() {
        return instance;
    }

    public static boolean isOnline(Context context) {
        // Only the active network counts. With no network getActiveNetworkInfo returns null, which
        // counts as offline. The call needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Sends every queued request. */
    public synchronized void flush() {
        // Iterating a ConcurrentHashMap's values is weakly consistent, so a request added during
        // flush may or may not go out this time.
        for (PendingRequest request : pendingRequests.values()) {
            if (request.queued) {
                // The flag is cleared before execute, so a second flush never sends the same
                // request again.
                request.queued = false;
                WorkerPool.execute(request);
            }
        }
    }

    /** An sh request goes to the shl2 servers at level 2 when there are any. */
    public static boolean isShl2Enabled(RequestOptions options) {
        // Mode "2" means level 2, and shl2 also needs a non-empty server entry for the request's
        // version.
        return "2".equals(AppConfig.getMode()) && !com.drateto.sdk.push.AppConfig.getInstance().getString("shl2", options.version).isEmpty();
    }

    /** An shl2 request goes back to sh when shl2 is not enabled. */
    public static boolean isShFallback(RequestOptions options) {
        return !isShl2Enabled(options);
    }

    public static boolean isIndexCode(String code) {
        // When indexCodes is null, every code counts as a non-index code.
        return indexCodes != null && indexCodes.containsKey(code);
    }

    /** Whether start-up has finished (state is Network.state). */
    public static boolean isReady(int state) {
        return state == 0;
    }

    /**
     * Picks the server of a request that has none yet (one held while start-up listed the servers).
     */
    public static final class ServerPicker implements Runnable {
        final MessageHub hub;
        final RequestOptions options;

        public ServerPicker(MessageHub hub, RequestOptions options) {
            this.hub = hub;
            this.options = options;
        }

        @Override
        public void run() {
            // A server that is already set is kept, so a request aimed at one address is never
            // rerouted.
            if (TextUtils.isEmpty(options.server)) {
                // This runs inside PendingRequest.run, so the server is chosen when the request
                // goes out, which may be after start-up has listed the servers.
                options.server = Network.getInstance().getServer(options.market, options.version);
            }
        }
    }
}
