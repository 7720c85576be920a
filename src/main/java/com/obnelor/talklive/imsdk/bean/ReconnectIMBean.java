/*
 * Wraps a single nested record with a user account, a type string and a numeric user id. The
 * nested class is static, so it can be built without an outer instance; the accessors
 * getUseraccount and setUseraccount read and write the field useracount.
 */
package com.obnelor.talklive.imsdk.bean;

public class ReconnectIMBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        private String useracount;
        private String type;
        private int userid;

        public String getUseraccount() {
            return useracount;
        }

        public void setUseraccount(String useracount) {
            this.useracount = useracount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }
    }
}
