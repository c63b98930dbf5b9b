/*
 * A runnable that performs one registered request on a worker thread. It lets serverPicker choose
 * the server, sends the GET and reports to options.responseHandler. Whatever the outcome, it then
 * removes its own entry from MessageHub.pendingRequests. A retry calls run again, so each attempt
 * picks the server again and reads the same options.
 */
package com.drateto.push;

import android.text.TextUtils;

import com.drateto.log.HciLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A registered request (its key in MessageHub.pendingRequests is toString()). Running it sends an
 * HTTP GET to server + api with the params as request headers; the body goes to the handler as
 * NetMessage.body and the request's market as NetMessage.market. A failed request is tried
 * again up to options.retries times; then a connection failure gives -3, an HTTP error its status
 * code.
 */
public final class PendingRequest implements Runnable {
    final RequestOptions options;
    public volatile boolean queued;

    public PendingRequest(RequestOptions options) {
        this.options = options;
    }

    @Override
    public void run() {
        ResponseHandler handler = options.responseHandler;
        try {
            // This runs first, so a request held during start-up gets its server now. An empty
            // result fails at once with -1006 and is not retried.
            options.serverPicker.run();
            if (TextUtils.isEmpty(options.server)) {
                handler.onError(-1006, "未获取到站点信息");
                return;
            }
            NetMessage message = new NetMessage();
            try {
                String url = "http://" + options.server + options.api;
                HciLog.logCurl(options.params, url);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // The connect timeout is 5 seconds and the read timeout 15; a timeout is an
                // IOException and so ends in -3.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(15000);
                if (options.params != null) {
                    for (String[] param : options.params) {
                        // Each param is a name and a value, sent as a header and not in the URL.
                        connection.setRequestProperty(param[0], param[1]);
                    }
                }
                message.code = connection.getResponseCode();
                // Any status outside 200 to 299, such as 304 or 404, counts as a failure.
                if (message.code / 100 != 2) {
                    fail(message.code, connection.getResponseMessage());
                    return;
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                message.body = read(connection.getInputStream());
            } catch (IOException e) {
                fail(-3, "网络连接失败");
                return;
            }
            message.market = options.market;
            handler.onSuccess(message);
        } finally {
            // The two-argument remove deletes the entry only while it still maps to this request.
            MessageHub.getInstance().pendingRequests.remove(toString(), this);
        }
    }

    /** Runs the request again while attempts (counted from 1) are left, else reports the error. */
    private void fail(int code, String error) {
        // attempt is compared before it is incremented. With attempt starting at 1 and retries at
        // 2, the failures at attempts 1 and 2 run again, which makes three tries before onError.
        if (options.attempt++ <= options.retries) {
            // The retry goes through run again on the same thread, including the server pick.
            run();
        } else {
            options.responseHandler.onError(code, error);
        }
    }

    /**
     * try-with-resources closes the stream. The loop copies 8 KB chunks until read returns -1.
     */
    static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
