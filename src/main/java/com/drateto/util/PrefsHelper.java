/*
 * Wraps one named private SharedPreferences file. A null context leaves both sp and editor null,
 * and then every method quietly does nothing or returns an empty string.
 */
package com.drateto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 輔助類
 * 簡化 Android 偏好設定的存取操作
 * 提供統一的儲存與讀取介面
 */
public final class PrefsHelper {
    private SharedPreferences sp;
    public SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String spName) {

        if(context != null){
            sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    public final void putString(String key, String value) {
        if (null != editor) {
            editor.putString(key, value);
            // Each put is committed on its own, and commit writes synchronously.
            editor.commit();
        }
    }

    public final String getString(String key, String defaultValue) {
        if(sp == null){
            // Returns an empty string, not defaultValue, when no context was given.
            return "";
        }
        return sp.getString(key, defaultValue);
    }

    public final void clear() {
        if (null != editor) {
            editor.clear();
            editor.commit();
        }
    }
}
