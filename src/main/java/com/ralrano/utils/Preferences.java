package com.ralrano.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrano.app.MPSApplication;

/**
 * The app's settings and the logged-in user's data, kept in the running Application's shared
 * preferences. Every write is committed at once, so it outlives the process.
 */
public class Preferences {

    private static SharedPreferences get(String name) {
        return MPSApplication.instance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences settings() {
        return get("mps_settings");
    }

    /** Play positions of the videos, by video key. */
    public static SharedPreferences getVideoPlayPreferences() {
        return get("mps_video_play");
    }

    /** Marks of the submitted mobile tasks, by account name and task id. */
    public static SharedPreferences getPlanPreferences() {
        return get("mps_plan");
    }

    public static SharedPreferences.Editor getEditor() {
        return settings().edit();
    }

    public static String getString(String key, String defValue) {
        return settings().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return settings().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return settings().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        getEditor().putLong(key, value).commit();
    }
}
