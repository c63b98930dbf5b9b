/*
 * Starts the SDK while Network.state is not 1 and relays the outcome of start-up. init takes a
 * class-wide lock and stores the app credentials and context. It then sets up the auth and echo
 * server lists, initialises the SDK and starts AppStarter. Each instance registers on the EventBus
 * when it is constructed, so onDrateto receives HttpMessage events and forwards them to the
 * callback saved by the latest init call.
 */
package com.drateto.quote2;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.sdk.AppConfig;
import com.drateto.eventbus.EventBus;
import com.drateto.eventbus.HttpMessage;
import com.drateto.eventbus.Subscribe;
import com.drateto.log.HciLog;
import com.drateto.model.BaseModel;
import com.drateto.model.Callback;
import com.drateto.ping.AppStarter;
import com.drateto.sdk.push.Network;
import com.drateto.sdk.server.ServerManager;
import com.drateto.store.TokenStore;

import java.util.HashSet;
import java.util.Set;

public class SessionInitializer {
    Callback listener;
    private final String tag = SessionInitializer.class.getSimpleName();

    public SessionInitializer() {
        EventBus.getDefault().register(this);
    }

    public final void init(String appId, String appKey, Context context, Callback callback) {
        // The callback is stored before the state check, so a repeated init while state is 1 only
        // replaces it.
        this.listener = callback;
        synchronized (SessionInitializer.class) {
            if (Network.state != 1) {
                // Set first inside the lock, so any later init sees 1 and does nothing more.
                Network.state = 1;
                AppConfig.appId = appId;
                AppConfig.setAppKey(appKey);
                AppConfig.appContext = context.getApplicationContext();
                Network network = Network.getInstance();
                String servers;
                TokenStore.getInstance();
                String authServerIp = TokenStore.getAuth();
                HciLog.info(network.tag, "Network:getAuthServerIP: [aaaaa]= " + authServerIp);
                // A stored auth server, when present, is put ahead of the configured list; in
                // debug mode both are replaced by Network.forcedServers.
                if (TextUtils.isEmpty(authServerIp)) {
                    servers = Network.getInstance().getServerList();
                } else {
                    servers = authServerIp + "," + Network.getInstance().getServerList();
                }
                if (AppConfig.debugMode) {
                    servers = Network.forcedServers;
                }
                if (servers != null) {
                    if (servers.length() != 0) {
                        // Empty entries are dropped and duplicates merged by the set, so "a,,b,a"
                        // gives {a, b}; the set's order need not match the input order.
                        String[] split = servers.split(",");
                        Set hashSet = new HashSet();
                        for (String server : split) {
                            if (!server.equals("")) {
                                hashSet.add(server);
                            }
                        }
                        String[] objArr = new String[hashSet.size()];
                        Object[] array = hashSet.toArray();
                        for (int i = 0; i < array.length; i++) {
                            objArr[i] = (String) array[i];
                        }
                        // The same filtered list serves both the auth and the echo roles; a null
                        // or empty list leaves both untouched.
                        String[] filtered = Network.filterServers(objArr);
                        network.setServers("auth", filtered);
                        network.setServers("echo", filtered);
                    }
                }
                // SDK set-up and AppStarter run only after the config and server lists are in
                // place.
                AppConfig.initSdk();
                new AppStarter().start();
                ServerManager.getInstance().addServer("hk1").addServer("szhk1");
                return;
            }
        }
    }

    /**
     * The start-up's result (HttpMessage 5 with StatusFlag enabled, or a failure) goes to the
     * callback given to init.
     */
    @Subscribe
    public void onDrateto(HttpMessage message) {
        if (message.success) {
            listener.onData((BaseModel) message.data);
        } else {
            listener.onMessage(message.code, message.description);
        }
    }

    static {
        // Loaded once when the class is initialised, before any constructor runs; if the library
        // cannot be loaded, class initialisation fails.
        System.loadLibrary("JNI_TripleDES");
    }
}
