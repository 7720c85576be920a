/*
 * Builds the outgoing "audio" command in the shared envelope: a WhiteboardBean with subcommand,
 * action, fileid and time sits inside a MessageBean with its type. There are setters only, so
 * nothing here reads the values back.
 */
package com.obnelor.graffitiview.bean;

/**
 * The "audio" whiteboard command as it is sent.
 */
public class MusicCommandBean {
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
         * time is an int here, while the received MusicOrderBean carries time as a float, so a
         * caller that forwards a received time must convert it.
         */
        public static class WhiteboardBean {
            private String subcommand;
            private int time;
            private int fileid;
            private String action;

            public void setSubcommand(String subcommand) {
                this.subcommand = subcommand;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public void setFileid(int fileid) {
                this.fileid = fileid;
            }

            public void setAction(String action) {
                this.action = action;
            }
        }
    }
}
