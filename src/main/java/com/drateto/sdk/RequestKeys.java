/*
 * The parameter names that the requests in quote2 pass with their values.
 */
package com.drateto.sdk;

/**
 * Names of the request parameters (sent as HTTP request headers).
 */
public final class RequestKeys {
    public static final String APP_KEY = "appkey";
    public static final String SYMBOL = "symbol";
    public static final String TYPE = "type";
    public static final String CODE = "code";
    public static final String FIELDS = "fields";
    public static final String MARKET = "market";
    /**
     * DealListRequest sends RANGE with "offset,count,direction" and TIME only when it has a time
     * cursor.
     */
    public static final String RANGE = "range";
    public static final String TIME = "time";
}
