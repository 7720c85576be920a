package com.obnelor.talklive.easylive.config;

import android.content.Context;

import java.net.URL;

/**
 * Where a host the classroom names really is: the setting "host_" + the host with '.' as '_'
 * ("203.0.113.10" → host_203_0_113_10) gives "ip:port". A JVM system property of that name wins,
 * else the string resource of that name (res/values/hosts.xml); without either the URL stays.
 */
public class HostSetting {
    public static String url(Context context, String url) {
        try {
            URL u = new URL(url);
            String name = "host_" + u.getHost().replace('.', '_');
            String to = System.getProperty(name);
            if (to == null && context != null) {
                int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
                to = id == 0 ? null : context.getString(id);
            }
            if (to == null) {
                return url;
            }
            String hostPort = u.getPort() < 0 ? u.getHost() : u.getHost() + ":" + u.getPort();
            return url.replaceFirst(java.util.regex.Pattern.quote(hostPort), to);
        } catch (Exception e) {
            return url;
        }
    }
}
