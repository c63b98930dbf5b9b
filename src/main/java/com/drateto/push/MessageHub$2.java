package com.drateto.push;

import android.text.TextUtils;

import com.drateto.sdk.push.Network;

/**
 * Picks the server of a request that has none yet (one held while start-up listed the servers).
 */
public final class MessageHub$2 implements Runnable {
    final MessageHub hub;
    final RequestOptions options;

    public MessageHub$2(MessageHub hub, RequestOptions options) {
        this.hub = hub;
        this.options = options;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(options.server)) {
            options.server = Network.getInstance().getServer(options.market, options.version);
        }
    }
}
