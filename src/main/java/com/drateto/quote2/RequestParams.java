/*
 * Holds the pieces of a cff request and joins them into a path with a query string. defaultParams
 * supplies the app-key parameter sent alongside it.
 */
package com.drateto.quote2;

import com.drateto.sdk.AppConfig;
import com.drateto.sdk.RequestKeys;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A cff request: its path with the set values as query parameters, and the app key as the one
 * parameter of every cff request.
 */
final class RequestParams {
    String path;
    String symbol;
    String codes;
    String period;
    String fields;
    String startOffset;
    String endOffset;

    /** path?symbol=..&codes=..&period=..&fields=..&start=..&end=.., with only the set values. */
    String build() {
        StringBuilder api = new StringBuilder(path);
        String[][] query = {{"symbol", symbol}, {"codes", codes}, {"period", period}, {"fields", fields},
                {"start", startOffset}, {"end", endOffset}};
        // The first value set gets '?' and every later one '&'. For path "/dayk", symbol "60.cff"
        // and startOffset "0", the result is "/dayk?symbol=60.cff&start=0".
        char separator = '?';
        for (String[] pair : query) {
            // Only null values are skipped; an empty string still adds "name=". Values are
            // URL-encoded in UTF-8, but path is appended as given.
            if (pair[1] != null) {
                api.append(separator).append(pair[0]).append('=').append(URLEncoder.encode(pair[1], StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        return api.toString();
    }

    static String[][] defaultParams() {
        return new String[][] {{RequestKeys.APP_KEY, AppConfig.appId}};
    }
}
