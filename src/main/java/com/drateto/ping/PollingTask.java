/*
 * A timer task that schedules itself in its constructor on RequestManager's shared timer. It runs
 * first after PERIOD (five minutes) and then every PERIOD, and each run starts a non-polling auth
 * round.
 */
package com.drateto.ping;

import com.drateto.push.RequestManager;

import java.util.TimerTask;

/**
 * Repeats the server discovery (auth pings, server lists, server pings) every PERIOD.
 */
final class PollingTask extends TimerTask {
    static final long PERIOD = 5 * 60 * 1000L;
    final GetServerIpController con;

    PollingTask(GetServerIpController con) {
        this.con = con;
        RequestManager.getInstance().timer.schedule(this, PERIOD, PERIOD);
    }

    @Override
    public void run() {
        con.pingAuth(false);
    }
}
