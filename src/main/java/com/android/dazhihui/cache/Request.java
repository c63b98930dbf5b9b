/*
 * Runs a request's network exchange off the main thread and routes the results back. send submits
 * exchange to a shared daemon pool, and exchange hands each reply to a consumer. Every reply,
 * timeout or failure is posted to the main looper, where the progress dialog is dismissed and the
 * current listener is called. One request may give several replies, each posted on its own. The
 * listener is read when each post runs, so a listener replaced in the meantime gets the later
 * results.
 */
package com.android.dazhihui.cache;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A request to one of the app's servers. {@link #send} runs its exchange on a worker thread; each
 * reply, a timeout or a network failure comes back on the main thread to the listener that
 * registered the request. Subclasses say how they talk to their server in {@link #exchange}.
 */
public abstract class Request {
    /**
     * The cached pool grows with demand and reuses idle threads; daemon threads don't keep the
     * process alive.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "request");
        thread.setDaemon(true);
        return thread;
    });

    /** Anything the sender keeps with the request, read back with getTag() when the reply comes. */
    public Object tag;
    /** True while the sender still waits for a first reply, error or timeout (the screens clear it). */
    public Boolean pending;
    /** A wait dialog that closes when the request's first answer comes, or null. */
    public Dialog progress;
    /**
     * volatile because it may be set from any thread and is read when each main-thread post runs.
     */
    private volatile RequestListener listener;

    public Object getTag() {
        return this.tag;
    }

    public Boolean getPending() {
        return this.pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    /** The listener that gets this request's replies; the screen bases' registRequestListener sets it. */
    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Talks to the server on the calling (worker) thread and hands each reply to {@code replies}.
     * A SocketTimeoutException counts as a timeout, any other exception as a network failure.
     */
    protected abstract void exchange(Context context, Consumer<BaseResponse> replies) throws Exception;

    /** A socket connected to host:port within the timeout, which also bounds each read. */
    protected static Socket connect(String address, int timeoutMillis) throws IOException {
        int colon = address.lastIndexOf(':');
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), timeoutMillis);
            // The same timeout bounds each blocking read, so a silent server ends in
            // SocketTimeoutException and the timeout callback.
            socket.setSoTimeout(timeoutMillis);
            return socket;
        } catch (IOException e) {
            // Closes the socket on failure, because it was never handed back and nothing else
            // would close it.
            socket.close();
            throw e;
        }
    }

    /** Sends this request on a worker thread; may be called from any thread. */
    public void send(Context context) {
        // Passes on the application context so the worker holds no activity; a null context stays
        // null.
        final Context appContext = context == null ? null : context.getApplicationContext();
        WORKERS.execute(() -> {
            try {
                // Each reply is posted as soon as exchange hands it over, not after the exchange
                // ends.
                exchange(appContext, response -> post(l -> l.handleResponse(this, response)));
            } catch (SocketTimeoutException e) {
                post(l -> l.handleTimeout(this));
            } catch (Exception e) {
                post(l -> l.netException(this, e));
            }
        });
    }

    private void post(Consumer<RequestListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The dialog is dismissed by the first post of any kind and then cleared, so later
            // posts skip it.
            if (this.progress != null) {
                this.progress.dismiss();
                this.progress = null;
            }
            RequestListener l = this.listener;
            // With no listener the result is dropped, but the dialog has still been dismissed.
            if (l != null) {
                call.accept(l);
            }
        });
    }
}
