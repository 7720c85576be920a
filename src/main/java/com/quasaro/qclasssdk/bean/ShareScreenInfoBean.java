package com.quasaro.qclasssdk.bean;

/**
 * A shared-screen message: {"message":{"type":"sharescreen","subcommand":"open"|"close","liveurl"}}.
 */
public class ShareScreenInfoBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private String type;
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
