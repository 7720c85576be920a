/*
 * Writes debug lines only while enabled, which starts false; a null message is logged as the text
 * "null".
 */
package com.obnelor.talklive.easylive.util;

import android.util.Log;

public class Logger {
    public static boolean enabled;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
