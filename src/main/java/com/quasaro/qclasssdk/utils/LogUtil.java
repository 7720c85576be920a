/*
 * Static wrappers around android.util.Log that drop every message unless the public isDebug flag
 * is true. Overloads take no tag and use the fixed one, take an explicit string tag, or take a
 * class whose simple name becomes the tag.
 */
package com.quasaro.qclasssdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "way";
    /**
     * Off by default and read on every call, so setting it takes effect for the next message.
     */
    public static boolean isDebug = false;

    /**
     * Throws so the class is used only through its static methods, even if constructed via
     * reflection.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    /**
     * The Class-tag overloads exist only for e, i and w; there is no d or v variant taking a
     * Class.
     */
    public static void e(Class<?> tag, String msg) {
        if (isDebug) {
            Log.e(tag.getSimpleName(), msg);
        }
    }

    public static void i(Class<?> tag, String msg) {
        if (isDebug) {
            Log.i(tag.getSimpleName(), msg);
        }
    }

    public static void w(Class<?> tag, String msg) {
        if (isDebug) {
            Log.w(tag.getSimpleName(), msg);
        }
    }
}
