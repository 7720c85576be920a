package com.obnelor.talklive.easylive.config;

import android.content.Context;

/**
 * The live (RTC) servers and keys. The hosts are the ones the code names, pointed at by
 * {@link HostSetting}.
 */
public class ApiConfig {
    public static String baseUrl;
    private static String extra;
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
        setBaseUrl("http://203.0.113.10/");
    }

    public static void setExtra(String extraKey) {
        extra = extraKey;
    }

    public static String getExtra() {
        return extra;
    }

    public static void setBaseUrl(String url) {
        baseUrl = HostSetting.url(context, url);
    }

    public static String getDocServerUrl() {
        return HostSetting.url(context, "http://203.0.113.10/live/GetLiveDocServer");
    }

    public static String getEnterRoomCommandUrl() {
        return baseUrl + "live/GetLiveEnterRoomCommand";
    }

    public static String getStartRecordingUrl() {
        return baseUrl + "live/StartRecording";
    }

    public static String getStopRecordingUrl() {
        return baseUrl + "live/StopRecording";
    }

    /** The RTC engine's app id. */
    public static String getToken() {
        return "YOUR_APP_KEY";
    }
}
