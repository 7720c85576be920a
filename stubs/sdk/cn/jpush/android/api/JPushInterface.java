// Stand-in for the JPush push service client (cn.jpush.android.api.JPushInterface), which no
// registry serves. init/resumePush/stopPush keep a local state; a push reaches the app as the
// broadcast named by the ACTION_* constants below, which GikooJPushReceiver is registered for,
// with the push's JSON in the EXTRA_EXTRA extra.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    /** Extra holding the JSON that the sender attached to the push. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean initialized;
    private static boolean stopped;
    private static boolean debugMode;

    public static void init(Context context) {
        initialized = true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }
}
