/*
 * Builds the outgoing "removeall" command in the same envelope shape as the other sent commands: a
 * WhiteboardBean inside a MessageBean with its type, set on the outer object. There are setters
 * only; nothing here reads the values back.
 */
package com.obnelor.graffitiview.bean;

/**
 * The "removeall" whiteboard command as it is sent.
 */
public class ClearGraffitoBean {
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
         * The payload names the file by fileid and the page by currentpage and pagenum, and adds
         * an image url alongside the subcommand.
         */
        public static class WhiteboardBean {
            private String subcommand;
            private int currentpage;
            private int fileid;
            private String imageurl;
            private int pagenum;

            public void setSubcommand(String subcommand) {
                this.subcommand = subcommand;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public void setFileid(int fileid) {
                this.fileid = fileid;
            }

            public void setImageurl(String imageurl) {
                this.imageurl = imageurl;
            }

            public void setPagenum(int pagenum) {
                this.pagenum = pagenum;
            }
        }
    }
}
