package com.obnelor.talklive.imsdk.config;

import android.content.Context;

import com.obnelor.talklive.imsdk.base.IMHelper;

/**
 * Addresses of the IM SDK: the region server that answers its HTTP calls, and the IM server that
 * the doc-server reply names. A host the code names is looked up in the string resource
 * "host_" + the address with '_' for '.' (res/values/hosts.xml), or the system property of that
 * name when it is set.
 */
public class ImConfig {
    private static String verifySeed;
    private static String regionServerIp = "203.0.113.10";
    private static String imIp;
    private static int imPort;

    public static void setInitParam(String seed) {
        verifySeed = seed;
    }

    public static String getVerifySeed() {
        return verifySeed;
    }

    public static void setRegionServerIp(String ip) {
        regionServerIp = ip;
    }

    public static void setImIp(String ip) {
        imIp = ip;
    }

    public static void setImPort(int port) {
        imPort = port;
    }

    public static String getImIp() {
        return imIp;
    }

    public static int getImPort() {
        return imPort;
    }

    public static String getHost() {
        return imIp;
    }

    public static int getPort() {
        return imPort;
    }

    public static String getDocServerUrl() {
        return regionUrl() + "/im/GetDocServer";
    }

    public static String getTimestampUrl() {
        return regionUrl() + "/im/GetTimestamp";
    }

    public static String getRoomCommandUrl() {
        return regionUrl() + "/im/GetRoomCommand";
    }

    public static String getImHistoryUrl() {
        return regionUrl() + "/im/GetChatHistory";
    }

    public static String getLogUploadUrl() {
        return regionUrl() + "/im/LogUpload";
    }

    private static String regionUrl() {
        String name = "host_" + regionServerIp.replace('.', '_');
        String host = System.getProperty(name);
        Context context = IMHelper.mContext;
        if (host == null && context != null) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            host = id == 0 ? null : context.getString(id);
        }
        return "http://" + (host == null ? regionServerIp : host);
    }
}
