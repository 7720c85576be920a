/*
 * Keeps the IM SDK's addresses in static fields: the region server IP, from which every HTTP URL
 * is built anew on each call, and the IM server IP and port, which stay null and 0 until their
 * setters run.
 */
package com.obnelor.talklive.imsdk.config;

import com.obnelor.talklive.easylive.config.HostSetting;
import com.obnelor.talklive.imsdk.base.IMHelper;

/**
 * Addresses of the IM SDK: the region server that answers its HTTP calls, and the IM server that
 * the doc-server reply names. The region server is found through its host setting (HostSetting).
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

    /**
     * The same values as getImIp and getImPort.
     */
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
        return HostSetting.url(IMHelper.mContext, "http://" + regionServerIp);
    }
}
