/*
 * Holds the server addresses and endpoint paths the whiteboard talks to, plus shared message codes
 * and version constants. Endpoint getters append their path to serverHost at call time, so
 * setServerHost affects every later call. File and image URLs come from fileHost, which only
 * useHostSettings changes.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.Context;

import com.obnelor.talklive.easylive.config.HostSetting;

public class ServerUrls {
    public static final String primaryHost = "http://203.0.113.1";
    public static final String secondaryHost = "http://203.0.113.2";

    public static final String fallbackHost = "http://203.0.113.3:8082/";
    public static final String tertiaryHost = "http://203.0.113.4:8082/";
    public static final String defaultFolder = "IdHYwoLGnCVXctW";
    public static final String uploadUrl = "http://upload.example/file/upload";
    public static final String appVersion = "2.2";
    public static final String appKey = "YOUR_APP_KEY";
    public static final String appSecret = "YOUR_APP_SECRET";

    /**
     * These mutable hosts start from the constant addresses above and can be replaced at run time.
     */
    public static String serverHost = primaryHost;
    public static String backupHost = fallbackHost;
    /**
     * Static fields initialise top to bottom, and defaultImageUrl below reads this value through
     * getBasePortUrl, so this field must stay declared above it.
     */
    public static String fileHost = primaryHost + ":8080/";
    // Built from serverHost, so it has to be initialised after it
    public static String defaultImageUrl = getBasePortUrl() + "IdHYwoLGnCVXctW/1.jpg";



    /**
     * Points the hosts at this machine by their settings (HostSetting: host_203_0_113_1 etc.); the
     * server host's file server (its port 8080) is found at the same place.
     */
    public static void useHostSettings(Context context) {
        // fileHost is set before defaultImageUrl is rebuilt from it; doing these steps the other
        // way round would keep the old file host in the image URL.
        serverHost = HostSetting.url(context, primaryHost);
        fileHost = HostSetting.url(context, primaryHost + ":8080/");
        backupHost = HostSetting.url(context, fallbackHost);
        defaultImageUrl = getBasePortUrl() + "IdHYwoLGnCVXctW/1.jpg";
    }

    public static void setBackupHost(String backupHost) {
        ServerUrls.backupHost = backupHost;
    }
    /**
     * Changes only the endpoint getters; fileHost and defaultImageUrl keep their values.
     */
    public static void setServerHost(String serverHost) {
        ServerUrls.serverHost = serverHost;
    }

    public static String getServerHost() {
        return serverHost;
    }

    public static String getBackupHost() {
        return backupHost;
    }

    /**
     * Gives the same address as getFileUploadUrl.
     */
    public static String getUploadUrl() {
        return getServerHost() + "/live/file_upload";
    }


    public static String getFileStatusUrl() {
        return getServerHost() + "/live/usergetfilestatus";
    }

    public static String getUploadedCheckUrl() {
        return getServerHost() + "/live/checkfileuploaded";
    }

    public static String getEnterRoomCommandUrl() {
        return getServerHost() + "/live/agent_get_enterroom_command";
    }

    public static String getLogUploadUrl() {
        return getServerHost() + "/live/LogUpload";
    }

    public static String getFileUploadUrl() {
        return getServerHost() + "/live/file_upload";
    }

    /**
     * The file server of the server host (its port 8080), ending with "/".
     */
    public static String getBasePortUrlAlt() {
        // Returns the same value as getBasePortUrl and getMusicBaseUrl.
        return fileHost;
    }

    public static String getBasePortUrl(){
        return fileHost;
    }

    public static String getMusicBaseUrl() {
        return getBasePortUrl();
    }

    public static String getRoomRemarksUrl() {
        return getServerHost() + "/live/get_room_remarks";
    }

    public static String getDocServerUrl() {
        return getServerHost() + "/live/GetDocServer";
    }


    /**
     * 10000 is the operation code GraffitiInstance$9 sends on a tap; 10010 to 10012 are the upload
     * success, progress and failure codes GraffitiInstance$7 handles.
     */
    public static final int msgOperation = 10000;
    public static final int msgOperationExtra = 10001;
    public static final int msgUploadStart = 10010;
    public static final int msgUploadProgress = 10011;
    public static final int msgUploadFailed = 10012;
    public static final int msgExtra1 = 10013;
    public static final int msgExtra2 = 10014;

    final static public int defaultTimeout = 200;

    public final static String buildTag = "20171220|20171220|20171220";
    public final static String sdkVersion = "1.3.8";
    /**
     * Starts as the four-letter text null, not a null reference.
     */
    public static String lastRoomId = "null";

}
