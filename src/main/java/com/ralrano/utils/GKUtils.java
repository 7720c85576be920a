package com.ralrano.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GKUtils {

    private static long lastClickTime;

    /** True for a second click within half a second of the last one. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static int convertDpToPixel(Context context, int dp) {
        return GeneralTools.dip2px(context, dp);
    }

    /** The server's time as "yyyy-MM-dd HH:mm"; an unreadable one as it came. */
    public static String getFormatDate(Context context, String time) {
        long millis = GeneralTools.convertStr2Millis(time);
        return millis == 0 ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(millis);
    }
}
