/*
 * Writes and reads typed key/value pairs in SharedPreferences, in either the app's default
 * preferences file or a named file opened with MODE_PRIVATE. Both put methods pick the editor call
 * from the boxed value's runtime simple class name. Only Integer, Boolean, String, Float and Long
 * are stored; a null value or any other type returns without writing anything. The getters return
 * their default when the key is absent, and the shorter overloads use an empty string or 0.
 */
package com.qualevia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * 存储
 */
public class PreferencesUtil {
    /**
     * Writes to the default preferences file. For example, put(ctx, "k", 3) is boxed as Integer
     * and saved with putInt, while a Double only logs an error.
     */
    public static void put(Context context, String keyname, Object keyvalue) {
        if (keyvalue == null)
            return;
        // The boxed type fixes which typed getter must read the key back; reading a key saved as
        // Long with getInt throws ClassCastException.
        String className = keyvalue.getClass().getSimpleName();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if ("Integer".equals(className)) {
            editor.putInt(keyname, (Integer) keyvalue);
        } else if ("Boolean".equals(className)) {
            editor.putBoolean(keyname, (Boolean) keyvalue);
        } else if ("String".equals(className)) {
            editor.putString(keyname, (String) keyvalue);
        } else if ("Float".equals(className)) {
            editor.putFloat(keyname, (Float) keyvalue);
        } else if ("Long".equals(className)) {
            editor.putLong(keyname, (Long) keyvalue);
        } else {
            Log.e("PreferencesUtil", "save value type error");
            return;
        }
        // apply updates the in-memory values at once and writes to disk asynchronously, so a disk
        // write failure is not reported to the caller.
        editor.apply();
    }

    /**
     * Uses the same type dispatch, but writes to the file named sharedPrefName; only getters given
     * that same name see these values.
     */
    public static void put(Context context, String sharedPrefName, String keyname, Object keyvalue) {
        if (keyvalue == null)
            return;
        String className = keyvalue.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("Integer".equals(className)) {
            editor.putInt(keyname, (Integer) keyvalue);
        } else if ("Boolean".equals(className)) {
            editor.putBoolean(keyname, (Boolean) keyvalue);
        } else if ("String".equals(className)) {
            editor.putString(keyname, (String) keyvalue);
        } else if ("Float".equals(className)) {
            editor.putFloat(keyname, (Float) keyvalue);
        } else if ("Long".equals(className)) {
            editor.putLong(keyname, (Long) keyvalue);
        } else {
            Log.e("PreferencesUtil", "save value type error");
            return;
        }
        editor.apply();
    }

    /**
     * 获取保存的String数据
     */
    public static String getString(Context context, String keyname) {
        // Returns an empty string when the key is missing.
        return getString(context, keyname, "");
    }

    public static String getString(Context context, String keyname, String defaultvalue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(keyname, defaultvalue);
    }

    public static String getString(Context context, String sharedPrefName, String keyname, String defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        return sp.getString(keyname, defaultvalue);
    }

    /**
     * 获取保存的int数据
     */
    public static int getInt(Context context, String keyname) {
        // Returns 0 when the key is missing, so a stored 0 and an absent key look the same.
        return getInt(context, keyname, 0);
    }

    public static int getInt(Context context, String keyname, int defaultvalue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(keyname, defaultvalue);
    }

    /**
     * 获取保存的boolean数据
     */
    public static boolean getBoolean(Context context, String keyname, boolean defaultvalue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(keyname, defaultvalue);
    }

    public static boolean getBoolean(Context context, String sharedPrefName,
                                      String keyname, boolean defaultvalue) {
        SharedPreferences sp = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        return sp.getBoolean(keyname, defaultvalue);
    }

}
