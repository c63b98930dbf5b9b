/*
 * Repeats one request on the main thread's handler. start posts the timer itself after one period;
 * run sends the request and posts itself again; stop removes any pending post. Because start first
 * removes earlier posts, calling start twice never leaves two chains running.
 */
package com.android.dazhihui.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A screen's auto request: while the screen shows, the request set last is sent again every period.
 * The screen bases start it when the screen is resumed and stop it when the screen stops.
 */
public final class AutoRequestTimer implements Runnable {
    /**
     * The main looper makes run execute on the main thread, and send moves the network work to a
     * worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Request request;
    private long period = 5000;

    public void setRequest(Request request) {
        this.request = request;
    }

    /** Milliseconds between two sends. */
    public void setPeriod(long period) {
        // A new period takes effect from the next post, not the one already waiting.
        this.period = period;
    }

    /** Counts the period from now; replies go to the request's listener. */
    public void start(Context context) {
        this.context = context;
        handler.removeCallbacks(this);
        handler.postDelayed(this, period);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (request != null) {
            request.send(context);
        }
        // Reposts even when no request is set, so the timer keeps ticking until stop and picks up
        // a request set later on its next tick.
        handler.postDelayed(this, period);
    }
}
