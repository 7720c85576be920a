package com.ralrano.oem.controller;

import com.ralrano.app.MPSApplication;
import com.ralrano.phone.dayu.R;

/**
 * One OEM variant: its package and the domain and hosts it talks to. A subclass sets them in
 * initConfig(), which its constructor runs.
 */
public abstract class BaseConfig {

    private String appPackageName;
    private String domain;
    private String host;
    private String hostV2;
    private String hostV3;
    private String customHost;

    public abstract void initConfig();

    public void setAppPackageName(String packageName) {
        appPackageName = packageName;
    }

    /**
     * The key is the variant's domain. The hosts hang below the service address that the shipped
     * setting api_host names; a JVM system property of that name takes its place when set.
     */
    public void changeDomainAndHost(String key) {
        domain = key;
        String base = System.getProperty("api_host");
        if (base == null) {
            base = MPSApplication.instance().getString(R.string.api_host);
        }
        host = base + "v1/";
        hostV2 = base + "v2/";
        hostV3 = base + "v3/";
        customHost = base + "custom/";
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getDomain() {
        return domain;
    }

    public String getHost() {
        return host;
    }

    public String getHostV2() {
        return hostV2;
    }

    public String getHostV3() {
        return hostV3;
    }

    public String getCustomHost() {
        return customHost;
    }
}
