/*
 * Helpers for reading and writing booleans, strings and longs in SharedPreferences. Each call
 * opens the named preferences file through getSp, and the overloads without a file name use
 * "sdk_config". Writes use commit, so each put blocks until the value is stored.
 */
package com.quasaro.qclasssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    /**
     * File used by every overload that omits mConfig.
     */
    private static String mDefaultConfig = "sdk_config";

    public static SharedPreferences getSp(Context context, String mConfig) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(mConfig, 0);
    }

    public static void putBoolean(Context context, String mConfig, String key, boolean value) {
        SharedPreferences sp = SpUtils.getSp(context, mConfig);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously; its boolean success result is discarded.
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SpUtils.putBoolean(context, mDefaultConfig, key, value);
    }

    /**
     * defaultValue is a Boolean that is unboxed for getBoolean, so passing null throws
     * NullPointerException.
     */
    public static boolean getBoolean(Context context, String mConfig, String key, Boolean defaultValue) {
        SharedPreferences sp = SpUtils.getSp(context, mConfig);
        return sp.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return SpUtils.getBoolean(context, mDefaultConfig, key, defaultValue);
    }

    public static void putString(Context context, String mConfig, String key, String value) {
        SharedPreferences sp = SpUtils.getSp(context, mConfig);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SpUtils.putString(context, mDefaultConfig, key, value);
    }

    public static String getString(Context context, String mConfig, String key, String defaultValue) {
        SharedPreferences sp = SpUtils.getSp(context, mConfig);
        return sp.getString(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return SpUtils.getString(context, mDefaultConfig, key, defaultValue);
    }

    public static void putLong(Context context, String mConfig, String key, long value) {
        SharedPreferences sp = SpUtils.getSp(context, mConfig);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Default-file counterpart of putLong despite its name; getLong(context, key, default) reads
     * the value back.
     */
    public static void putLog(Context context, String key, long value) {
        SpUtils.putLong(context, mDefaultConfig, key, value);
    }

    public static long getLong(Context context, String mConfig, String key, long defaultValue) {
        SharedPreferences sp = SpUtils.getSp(context, mConfig);
        return sp.getLong(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return SpUtils.getLong(context, mDefaultConfig, key, defaultValue);
    }
}
