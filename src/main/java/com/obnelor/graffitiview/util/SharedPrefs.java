package com.obnelor.graffitiview.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The whiteboard's stored values (file folders, page counts, music file names): strings and ints.
 */
public class SharedPrefs {
    private static final String NAME = "graffitiview";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The type of the default value says which type is read.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
