/*
 * Sends one API request through the shared MessageHub. sendRequest fixes the version at v1 and
 * hands over to sendVersionedRequest. That method packs the arguments into RequestOptions and
 * registers a PendingRequest in messageHub.pendingRequests under its toString() key. It then
 * queues the request, runs it on WorkerPool, or reports an error and unregisters it. The path
 * depends on the api path, the static Network.state, AppStarter.isReady() and whether the device
 * is online. requestKey gets the registry key when the request is queued or started, and null when
 * it is dropped for lack of a server or a network.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.log.HciLog;
import com.drateto.ping.AppStarter;
import com.drateto.push.MessageHub;
import com.drateto.sdk.push.Network;
import com.drateto.push.PendingRequest;
import com.drateto.push.RequestOptions;
import com.drateto.push.ResponseHandler;
import com.drateto.push.WorkerPool;

public class ProtectedRequest {
    /**
     * Registry key of the latest request from sendVersionedRequest, or null if that call dropped
     * it; an empty market leaves the old value in place.
     */
    public String requestKey;
    private final String tag = ProtectedRequest.class.getSimpleName();
    public String defaultVersion = "v2";

    public final void sendRequest(String marketOrServer, String method,
                                  String[][] params, ResponseHandler responseHandler) {
        sendVersionedRequest(marketOrServer, method, params, responseHandler, "v1");
    }

    public final void sendVersionedRequest(String marketOrServer, String method,
                                           String[][] params, ResponseHandler responseHandler, String version) {
        // Stays null unless the request is queued or started, which is how requestKey becomes null
        // for dropped requests.
        String key = null;
        if (TextUtils.isEmpty(marketOrServer)) {
            if (responseHandler != null) {
                responseHandler.onError(-2, "市场为空");
            }
        } else {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.market = marketOrServer;
            requestOptions.params = params;
            requestOptions.api = method;
            requestOptions.priority = 0;
            requestOptions.retries = 2;
            requestOptions.responseHandler = responseHandler;
            requestOptions.version = version;
            MessageHub messageHub = MessageHub.getInstance();
            Network network = Network.getInstance();
            PendingRequest pendingRequest = new PendingRequest(requestOptions);
            // defaultServer is looked up from the market as given, before the sh/shl2 switch below
            // can rewrite requestOptions.market.
            requestOptions.defaultServer = network.getServer(requestOptions.market);
            requestOptions.attempt = 1;
            requestOptions.serverPicker = new MessageHub.ServerPicker(messageHub, requestOptions);
            // The request is registered before any dispatch so that flush() or a worker can find
            // it; each error path below removes it again by the same key.
            messageHub.pendingRequests.put(pendingRequest.toString(), pendingRequest);
            HciLog.info(messageHub.tag, "NetworkManager:authProtectedGet: [000000]= " + Network.state + " " + requestOptions.api);
            // && binds tighter than ||, so this reads: api is not ping, echo or marketinfo, and
            // either AppStarter is ready with state not 1 or state is 2. Example: ready, state 0,
            // api /quote takes this branch; state 1 falls to the else branch.
            if (!requestOptions.api.equals("/v1/service/ping") && !requestOptions.api.equals("/v1/service/echo")
                    && !requestOptions.api.equals("/service/marketinfo")
                    && (AppStarter.isReady() && Network.state != 1 || Network.state == 2)) {
                HciLog.error(messageHub.tag,
                        "NetworkManager:authProtectedGet: [111111]= " + Network.state + " " + requestOptions.api + " ");
                // When offline, -3 goes to the handler and the entry is removed, so nothing is
                // left waiting in the registry.
                if (!MessageHub.isOnline(com.drateto.sdk.AppConfig.appContext)) {
                    requestOptions.responseHandler.onError(-3, "网络连接失败");
                    messageHub.pendingRequests.remove(pendingRequest.toString(), pendingRequest);
                } else {
                    // The request stays in the registry marked as queued, and flush() is asked to
                    // send queued work.
                    pendingRequest.queued = true;
                    if (Network.state != 1) {
                        messageHub.flush();
                        key = pendingRequest.toString();
                    }
                }
            } else {
                String server;
                // ping and echo are addressed directly, because their market argument is the
                // server itself. Other apis, marketinfo included, resolve a server per market and
                // version. They switch sh to shl2, or shl2 back to sh, when MessageHub says so,
                // and rewrite market to match.
                if (!requestOptions.api.equals("/v1/service/ping") && !requestOptions.api.equals("/v1/service/echo")) {
                    if ("sh".equals(requestOptions.market) && MessageHub.isShl2Enabled(requestOptions)) {
                        requestOptions.market = "shl2";
                        server = network.getServer("shl2", requestOptions.version);
                    } else if ("shl2".equals(requestOptions.market) && MessageHub.isShFallback(requestOptions)) {
                        requestOptions.market = "sh";
                        server = network.getServer("sh", requestOptions.version);
                    } else {
                        server = network.getServer(requestOptions.market, requestOptions.version);
                    }
                } else {
                    server = requestOptions.market;
                }
                // With no server, -1006 is reported, the request is unregistered, and requestKey
                // becomes null.
                if (server == null) {
                    requestOptions.responseHandler.onError(-1006, "未获取到站点信息");
                    messageHub.pendingRequests.remove(pendingRequest.toString(), pendingRequest);
                } else {
                    requestOptions.server = server;
                    // When state is not 0, ordinary apis are only marked as queued. ping,
                    // marketinfo and any path containing echo run at once on WorkerPool whatever
                    // the state. Here echo is matched by substring, not by equality.
                    if (Network.state != 0 && !"/v1/service/ping".equals(requestOptions.api)
                            && !requestOptions.api.contains("/v1/service/echo") && !"/service/marketinfo".equals(requestOptions.api)) {
                        HciLog.error(messageHub.tag, "NetworkManager:authProtectedGet: [4444444]= " + Network.state + " " + requestOptions.api);
                        pendingRequest.queued = true;
                    } else {
                        WorkerPool.execute(pendingRequest);
                        HciLog.info(messageHub.tag, "NetworkManager:authProtectedGet: [333333]= " + Network.state + " " + requestOptions.api);
                    }
                    key = pendingRequest.toString();
                }
            }
            this.requestKey = key;
            HciLog.info(this.tag, "Request:get: [1111] type= " + marketOrServer
                    + " api= " + method + " version= " + version);
        }
    }
}
