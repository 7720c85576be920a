// Stand-in for the Umeng share service's logger (com.umeng.socialize.utils.Log), which no registry
// serves: writes to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
