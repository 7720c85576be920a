package com.obnelor.talklive.easylive.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A live/control message as it travels: {"message":{"type","subcommand",…}}; fields left null are
 * not sent.
 */
public class MessageBean {
    private Message message = new Message();

    public Message getMessage() {
        return message;
    }

    public static class Message {
        public String type;
        public String subcommand;
        public Integer userid;
        public Integer hostid;
        @SerializedName("switch")
        public String switchState;
        public Integer secondcounts;
        public String useraccount;
    }
}
