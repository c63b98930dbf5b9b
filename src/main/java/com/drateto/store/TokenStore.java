/*
 * Reads and writes small string settings, each through a new PrefsHelper opened on a named
 * preference store; most stores are named like the key they hold. Reads return a fixed default
 * when nothing is stored. Only getAllServerIp needs the singleton, for its log tag; the other
 * methods are static and use AppConfig.appContext unless a Context is passed in.
 */
package com.drateto.store;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.log.HciLog;
import com.drateto.sdk.AppConfig;
import com.drateto.util.PrefsHelper;

public class TokenStore {
    public final String tag;
    private static TokenStore instance;

    private TokenStore() {
        tag = TokenStore.class.getSimpleName();
    }

    public static TokenStore getInstance() {
        if (instance == null) {
            synchronized (TokenStore.class) {
                if (instance == null) {
                    instance = new TokenStore();
                }
            }
        }
        return instance;
    }

    public static String getMarketInfo() {
        return new PrefsHelper(AppConfig.appContext, "All_MarketInfo").getString("All_MarketInfo", "");
    }

    public static String getTokenTime() {
        return new PrefsHelper(AppConfig.appContext, "tokentime").getString("tokentime", "20160101 000000");
    }

    public static String getToken() {
        return new PrefsHelper(AppConfig.appContext, "Token").getString("Token", "");
    }

    /**
     * Reads the stored value twice, once for the log line and once for the result.
     */
    public final String getAllServerIp() {
        PrefsHelper helper = new PrefsHelper(AppConfig.appContext, "All_ServerIP");
        HciLog.error(tag, "getAllServerIp: [contextquoterrr===]=" + helper.getString("All_ServerIP", ""));
        return helper.getString("All_ServerIP", "");
    }

    public static String getAllHkParticipant() {
        return new PrefsHelper(AppConfig.appContext, "All_HK_Participant").getString("All_HK_Participant", "");
    }

    public static void saveAuth(String auth) {
        new PrefsHelper(AppConfig.appContext, "auth").putString("auth", auth);
    }

    public static String getAuth() {
        return new PrefsHelper(AppConfig.appContext, "auth").getString("auth", "");
    }

    public static void clearCodesTime() {
        new PrefsHelper(AppConfig.appContext, "codesTime").clear();
    }

    public static void saveNoticeFlag(String flag) {
        new PrefsHelper(AppConfig.appContext, "y").putString("y", flag);
    }

    public static String getNoticeFlag() {
        return new PrefsHelper(AppConfig.appContext, "y").getString("y", "notc");
    }

    /**
     * Null or empty versions are ignored, so a stored app version is never replaced with empty
     * text. saveSdkVersion writes to the same Version store under its own key without this check.
     */
    public static void saveAppVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            new PrefsHelper(AppConfig.appContext, "Version").putString("AppVersion", version);
        }
    }

    public static String getAppVersion() {
        return new PrefsHelper(AppConfig.appContext, "Version").getString("AppVersion", "");
    }

    public static void saveSdkVersion(String version) {
        new PrefsHelper(AppConfig.appContext, "Version").putString("SdkVersion", version);
    }

    public static String getSdkVersion() {
        return new PrefsHelper(AppConfig.appContext, "Version").getString("SdkVersion", "");
    }

    /**
     * Uses the passed Context rather than AppConfig.appContext; saveServerIp writes to the same
     * store and key.
     */
    public static String getServerIp(Context context) {
        return new PrefsHelper(context, "ServerIP_TimeStamp").getString("ServerIP_TimeStamp", "");
    }

    public static void clearTokenTime() {
        new PrefsHelper(AppConfig.appContext, "tokentime").clear();
    }

    public static void saveServerIp(Context context, String serverip) {
        new PrefsHelper(context, "ServerIP_TimeStamp").putString("ServerIP_TimeStamp", serverip);
    }

    /**
     * Writes through helper.editor directly and commits only when the editor exists; the stored
     * value is always true.
     */
    public static void markTokenValid() {
        PrefsHelper helper = new PrefsHelper(AppConfig.appContext, "TokenStatus");
        if (helper.editor != null) {
            helper.editor.putBoolean("TokenStatus", true);
            helper.editor.commit();
        }
    }
}
