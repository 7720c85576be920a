/*
 * Writes debug and info lines and standard-output prints only while debug is on, which it is from
 * the start until setDebug(false); log always writes at info level.
 */
package com.obnelor.talklive.imsdk.utils;

import android.util.Log;

/**
 * Log of the IM SDK: debug and info only while debugging is on.
 */
public class Logger {
    private static boolean debug = true;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String msg) {
        if (debug) {
            System.out.println(msg);
        }
    }
}
