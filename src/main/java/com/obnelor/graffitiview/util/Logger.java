/*
 * Writes Android log lines at error, info, debug and verbose level, each only while the static
 * debug flag is set; calls without a tag use "graffitiview", and infoFor tags the line with the
 * class's simple name.
 */
package com.obnelor.graffitiview.util;

import android.util.Log;

/**
 * The whiteboard's log; it writes only while debug is set.
 */
public class Logger {
    private static final String TAG = "graffitiview";
    /**
     * Starts false, so nothing is logged until some code sets it; every method reads it at call
     * time.
     */
    public static boolean debug = false;

    public static void error(String msg) {
        errorTagged(TAG, msg);
    }

    public static void errorTagged(String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }

    public static void info(String msg) {
        infoTagged(TAG, msg);
    }

    public static void infoFor(Class<?> cls, String msg) {
        infoTagged(cls.getSimpleName(), msg);
    }

    public static void infoTagged(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void debugTagged(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void verboseTagged(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }
}
