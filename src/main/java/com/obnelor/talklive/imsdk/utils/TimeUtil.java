package com.obnelor.talklive.imsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /** The time of a chat message, as the classroom shows its own: HH:mm:ss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
