// Stand-in for the Umeng share service's platform keys (com.umeng.socialize.PlatformConfig),
// which no registry serves: keeps the WeChat app id and secret that MPSApplication sets.
package com.umeng.socialize;

public class PlatformConfig {

    static String weixinId;
    static String weixinSecret;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
