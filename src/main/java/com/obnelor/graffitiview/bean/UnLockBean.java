/*
 * Builds the outgoing "lock" command; it is the sent counterpart of LockBean, which reads the same
 * status and userid. The values sit in a WhiteboardBean inside a MessageBean with its type, and
 * there are setters only.
 */
package com.obnelor.graffitiview.bean;

/**
 * The "lock" whiteboard command as it is sent.
 */
public class UnLockBean {
    private MessageBean message;

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        private String type;
        private WhiteboardBean whiteboard;

        public void setType(String type) {
            this.type = type;
        }

        public void setWhiteboard(WhiteboardBean whiteboard) {
            this.whiteboard = whiteboard;
        }

        /**
         * status and userid carry the same keys that LockBean reads on receipt.
         */
        public static class WhiteboardBean {
            private String subcommand;
            private String status;
            private int userid;

            public void setSubcommand(String subcommand) {
                this.subcommand = subcommand;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }
        }
    }
}
