package com.quasaro.qclasssdk.bean;

/**
 * A shared-screen message; its MessageBean is the body {"type":"sharescreen","subcommand":"open"|"close","liveurl"}.
 */
public class ShareScreenInfoBean {

    public static class MessageBean {
        private String subcommand;
        private String liveurl;

        public String getSubcommand() {
            return subcommand;
        }

        public String getLiveurl() {
            return liveurl;
        }
    }
}
