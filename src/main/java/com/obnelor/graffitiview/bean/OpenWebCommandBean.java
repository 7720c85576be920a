/*
 * Holds an open-document command as a message with a type and a whiteboard payload carrying the
 * action, subcommand, file id, name, directory, page count, document server and current page.
 * These are the same values CatalogBean's six-argument constructor takes, so an open command can
 * be turned into a catalog entry field by field. Nothing is checked or derived here.
 */
package com.obnelor.graffitiview.bean;

public class OpenWebCommandBean {

    /**
     * Null until set, so message and whiteboard are checked before use.
     */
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
             * Int fields read 0 when never set.
             */
            private int currentaction;
            private String subcommand;
            private int fileid;
            private String filename;
            private String filedir;
            /**
             * An int here, but CatalogBean holds the page count as a String, so copying it across
             * needs a conversion.
             */
            private int pagenum;
            /**
             * Stored as received, with no format check.
             */
            private String docserver;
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

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getFiledir() {
                return filedir;
            }

            public void setFiledir(String filedir) {
                this.filedir = filedir;
            }

            public int getPagenum() {
                return pagenum;
            }

            public void setPagenum(int pagenum) {
                this.pagenum = pagenum;
            }

            public String getDocserver() {
                return docserver;
            }

            public void setDocserver(String docserver) {
                this.docserver = docserver;
            }
        }
    }
}
