/*
 * Holds a page-turn command as a message with a type and a whiteboard payload of action,
 * subcommand, file id and current page. It is a smaller cousin of OpenWebCommandBean that carries
 * no file name, directory, page count or server, so it moves within a document that is already
 * open.
 */
package com.obnelor.graffitiview.bean;

public class WebTurnCommandBean {

    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {

        private String type;
        private WhiteboardBean whiteboard;

        public String getType() {
            return type;
        }

        public WhiteboardBean getWhiteboard() {
            return whiteboard;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWhiteboard(WhiteboardBean whiteboard) {
            this.whiteboard = whiteboard;
        }

        /**
         * A separate class from OpenWebCommandBean's WhiteboardBean, so the two cannot be assigned
         * to each other even for the shared fields.
         */
        public static class WhiteboardBean {

            /**
             * Int fields read 0 when not set.
             */
            private int currentaction;
            private String subcommand;
            private int fileid;
            /**
             * Stored as given; nothing checks it against a page count.
             */
            private int currentpage;

            public int getCurrentaction() {
                return currentaction;
            }

            public int getCurrentpage() {
                return currentpage;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public String getSubcommand() {
                return subcommand;
            }

            public void setCurrentaction(int currentaction) {
                this.currentaction = currentaction;
            }

            public void setSubcommand(String subcommand) {
                this.subcommand = subcommand;
            }

            public int getFileid() {
                return fileid;
            }

            public void setFileid(int fileid) {
                this.fileid = fileid;
            }
        }
    }
}
