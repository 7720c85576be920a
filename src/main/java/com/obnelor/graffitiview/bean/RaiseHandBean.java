/*
 * Builds the outgoing "member" hand-up command; unlike the other sent commands, subcommand,
 * useracount and userid sit directly in the message with no whiteboard object.
 */
package com.obnelor.graffitiview.bean;

/**
 * The "member" hand-up command as it is sent.
 */
public class RaiseHandBean {
    private MessageBean message;

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        private String type;
        private String subcommand;
        private String useracount;
        private int userid;

        public void setType(String type) {
            this.type = type;
        }

        public void setSubcommand(String subcommand) {
            this.subcommand = subcommand;
        }

        public void setUseracount(String useracount) {
            this.useracount = useracount;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }
    }
}
