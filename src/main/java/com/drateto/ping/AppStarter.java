/*
 * A thread that drives start-up. run clears ready, registers PingResult on the event bus, sets
 * itself as the done callback and starts the auth pings. onComplete runs once the server pings
 * finish: it marks the app ready, sets Network.state to 0, sends the held requests and then starts
 * the polling auth round.
 */
package com.drateto.ping;

import com.drateto.eventbus.EventBus;
import com.drateto.push.MessageHub;
import com.drateto.sdk.push.Network;

/**
 * The start-up run by SessionInitializer.init: the auth servers are pinged, the server lists and
 * the market info are fetched (PingResult), every market server is pinged, and then requests go
 * out, the held ones first.
 */
public final class AppStarter extends Thread implements PingController.Callback {
    static volatile boolean ready;

    public static boolean isReady() {
        return ready;
    }

    @Override
    public void run() {
        ready = false;
        // PingResult is registered before the pings begin, so the end of the auth round reaches
        // it.
        EventBus.getDefault().register(new PingResult());
        // This is set before any ping starts, because pingServers later hands done to its
        // PingController.
        GetServerIpController.getInstance().done = this;
        GetServerIpController.getInstance().pingAuth(false);
    }

    /**
     * The server pings have finished. A round of auth pings in polling mode follows: it tells
     * SessionInitializer and starts the polling.
     */
    @Override
    public void onComplete() {
        ready = true;
        // 0 is the state that MessageHub.isReady accepts. It is set before flush, so the flushed
        // requests run after start-up counts as finished.
        Network.state = 0;
        MessageHub.getInstance().flush();
        GetServerIpController.getInstance().pingAuth(true);
    }
}
