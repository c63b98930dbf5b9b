/*
 * Static logging wrappers over Android's Log that do nothing unless the public enabled flag is
 * set; the one-argument forms log under the tag hci.
 */
package com.drateto.log;

import android.util.Log;

public final class HciLog {
    public static boolean enabled = false;

    public static void info(final String tag, final String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d("hci", msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e("hci", msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs a GET request as a curl command line. Each header is prepended as a -H option in front
     * of the quoted URL, so the headers come out in reverse order. An Accept-Encoding header is
     * added at the front only when headers is non-null.
     */
    public static void logCurl(String[][] headers, String url) {
        if (enabled) {
            String ang = "\"" + url + "\"";
            if (null != headers) {
                for (int i = 0; i < headers.length; i++) {
                    ang = "-H \"" + headers[i][0] + ":" + headers[i][1] + "\" " + ang;
                }
                ang = "-H \"Accept-Encoding:gzip,deflate\" " + ang;
            }
            debug("DratetoNetwork", "发送开始发送链接:" + url + "\ncurl -X GET " + ang + "\n发送完毕");
        }
    }

    public static void log(String msg) {
        if (enabled) {
            debug("DratetoNetwork", msg);
        }
    }
}
