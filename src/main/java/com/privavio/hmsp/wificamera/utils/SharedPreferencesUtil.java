/*
 * Static helpers that store and read single settings in one named SharedPreferences file, picking
 * the typed putter or getter from the runtime type of the value. getInstance must be called first,
 * because it sets the static preferences that every put and get uses. Each call points all later
 * calls at the file named last.
 */
package com.privavio.hmsp.wificamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存设置（SharedPreferences），getInstance 之后可在各界面使用
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;
    private static SharedPreferences preferences;

    public static SharedPreferencesUtil getInstance(Context context, String name) {
        // The application context is used so the static field does not hold on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    /** 按值的类型保存：Boolean、Integer、Long、Float 或 String */
    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text, so null is
            // saved as "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** 按默认值的类型读取 */
    public static Object getData(String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (Float) defValue);
        }
        // A default of any other type reads a string, so getData(k, 2.5) returns a String, not a
        // Double.
        return preferences.getString(key, String.valueOf(defValue));
    }
}
