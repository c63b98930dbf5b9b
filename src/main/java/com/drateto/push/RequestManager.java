/*
 * A singleton holding the named recurring TimerTasks and the one Timer that they and PollingTask
 * run on. The timer's thread is a daemon, so it does not keep the process alive.
 */
package com.drateto.push;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recurring requests by name; they run on timer.
 */
public final class RequestManager {
    static final RequestManager instance = new RequestManager();
    public final Map<String, TimerTask> requests = new ConcurrentHashMap<>();
    public final Timer timer = new Timer("RequestManager", true);

    public static RequestManager getInstance() {
        return instance;
    }
}
