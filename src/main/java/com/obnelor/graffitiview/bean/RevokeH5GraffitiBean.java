/*
 * Holds a revoke message that names exactly one object through a single int objid, alongside page,
 * subcommand and file id. It has the same outer message and type layout as the other whiteboard
 * beans.
 */
package com.obnelor.graffitiview.bean;

public class RevokeH5GraffitiBean {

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

        public static class WhiteboardBean {

            /**
             * Every int here reads 0 when unset.
             */
            private int currentpage;
            private String subcommand;
            private int fileid;
            /**
             * A single id, so revoking several objects with this form takes one message per
             * object, unlike RevokeGraffitiBean's list.
             */
            private int objid;

            public int getCurrentpage() {
                return currentpage;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public String getSubcommand() {
                return subcommand;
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

            public int getObjid() {
                return objid;
            }

            public void setObjid(int objid) {
                this.objid = objid;
            }
        }
    }
}
