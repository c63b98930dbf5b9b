/*
 * An event-bus subscriber that turns the end of the non-polling auth round into the next discovery
 * step; it never reads the message.
 */
package com.drateto.ping;

import com.drateto.eventbus.HttpMessage;
import com.drateto.eventbus.Subscribe;

/**
 * Hears that a round of auth pings (not polling) has finished, and goes on to the server lists.
 */
public final class PingResult {
    @Subscribe
    public void onDrateto(HttpMessage message) {
        GetServerIpController.getInstance().loadServers();
    }
}
