/*
 * Runs server discovery as a chain of asynchronous steps on one singleton. pingAuth pings the auth
 * servers, and PingResult then calls loadServers. loadServers saves the auth server, stores the
 * echo lists in Network, then loads the market info into PriceScaleRegistry and preferences.
 * pingServers then pings every listed address and finally calls done. Each step starts the next
 * only from the previous step's success callback, and every failure ends in fail.
 */
package com.drateto.ping;

import com.drateto.core.PriceScaleRegistry;
import com.drateto.eventbus.EventBus;
import com.drateto.eventbus.HttpMessage;
import com.drateto.parse.Delimiters;
import com.drateto.push.NetMessage;
import com.drateto.push.ResponseHandler;
import com.drateto.quote2.PingRequest;
import com.drateto.quote2.ProtectedRequest;
import com.drateto.quote2.SessionInitializer;
import com.drateto.sdk.bean.SiteFilterBean;
import com.drateto.sdk.push.AppConfig;
import com.drateto.sdk.push.Network;
import com.drateto.store.TokenStore;
import com.drateto.util.PairSet;
import com.drateto.util.PrefsHelper;

import java.util.Map;

/**
 * Runs the server discovery in PingController rounds: the auth pings, then the server lists
 * ("/v1/service/echo": rows of market, comma-separated addresses) and the market info
 * ("/service/marketinfo", for PriceScaleRegistry) from the echo server, then the server pings.
 */
public final class GetServerIpController {
    static final GetServerIpController instance = new GetServerIpController();
    public final String tag = GetServerIpController.class.getSimpleName();
    /** Told when a round of server pings has finished. */
    volatile PingController.Callback done;

    public static GetServerIpController getInstance() {
        return instance;
    }

    /**
     * Pings every auth server. At the end PingController posts to PingResult, or when polling,
     * tells SessionInitializer and starts the PollingTask.
     */
    void pingAuth(boolean polling) {
        // The auth list comes from AppConfig.ipMap; a missing or empty entry fails with -1006
        // before any ping is sent.
        String[] servers = AppConfig.getInstance().ipMap.get("auth");
        if (servers == null || servers.length == 0) {
            fail(-1006, "未获取到站点信息");
            return;
        }
        PingController ping = new PingController();
        ping.polling = polling;
        // The round is sized by the number of auth servers, and one ping per server follows.
        ping.initPing(servers.length, false);
        for (String server : servers) {
            new PingRequest().ping(server, new PingController.AuthCallback(ping, new SiteFilterBean("auth", server)));
        }
    }

    void loadServers() {
        // The auth server chosen by the pings is saved before the lists are fetched.
        TokenStore.saveAuth(Network.getInstance().getServer("auth"));
        // This request is sent to the echo server's address, while the nested marketinfo request
        // passes the name "echo" as its server.
        new ProtectedRequest().sendRequest(Network.getInstance().getServer("echo"), "/v1/service/echo", null, new ResponseHandler() {
            @Override
            public void onSuccess(NetMessage response) {
                for (String row : response.body.split(Delimiters.ROW)) {
                    String[] fields = row.split(Delimiters.FIELD);
                    // Rows that do not have exactly two fields are skipped. A row of market and
                    // "h1:80,h2:80" gives that market two addresses.
                    if (fields.length == 2) {
                        Network.getInstance().setServers(fields[0], fields[1].split(","));
                    }
                }
                // This is nested in the success handler, so the market info is fetched only after
                // the server lists are stored.
                new ProtectedRequest().sendRequest("echo", "/service/marketinfo", null, new ResponseHandler() {
                    @Override
                    public void onSuccess(NetMessage response) {
                        PriceScaleRegistry.load(response.body);
                        new PrefsHelper(com.drateto.sdk.AppConfig.appContext, "All_MarketInfo").putString("All_MarketInfo", response.body);
                        // The server pings start only once PriceScaleRegistry holds the scales.
                        pingServers();
                    }

                    @Override
                    public void onError(int code, String error) {
                        fail(code, error);
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                fail(code, error);
            }
        });
    }

    /** Pings every (market, address) pair of the lists; the round ends in done. */
    void pingServers() {
        PairSet pairs = new PairSet();
        // Every market in ipMap, auth included, adds its addresses as (market, address) pairs.
        for (Map.Entry<String, String[]> entry : AppConfig.getInstance().ipMap.entrySet()) {
            pairs.addPairs(entry.getKey(), entry.getValue());
        }
        // With no pairs there is nothing to ping, so done is called at once; done must already
        // have been set, as AppStarter does.
        if (pairs.isEmpty()) {
            done.onComplete();
            return;
        }
        PingController ping = new PingController();
        ping.callback = done;
        ping.initPing(pairs.size(), true);
        for (SiteFilterBean bean : pairs) {
            ping.pingServerIp(bean);
        }
    }

    /** Start-up failed: SessionInitializer's callback hears it, and init may run again. */
    static void fail(int code, String error) {
        // 2 marks start-up as failed; MessageHub.isReady is true only for 0.
        Network.state = 2;
        // The event is posted only to SessionInitializer.
        EventBus.getDefault().post(new HttpMessage(error, code), SessionInitializer.class);
    }
}
