/*
 * Builds the outgoing "openfile" and "pageturn" commands as nested objects that mirror the
 * envelope {"message":{"type":…,"whiteboard":{…}}} that KeyEncoder.encode expects. A caller fills
 * a WhiteboardBean, puts it into a MessageBean together with the type, and sets that MessageBean
 * on the outer object. Every class here has setters only, so the values are written here and never
 * read back by this code.
 */
package com.obnelor.graffitiview.bean;

/**
 * The "openfile" and "pageturn" whiteboard commands as they are sent.
 */
public class AuthOpenFile {
    /**
     * The envelope's only top-level member; it stays null until setMessage is called.
     */
    private MessageBean message;

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Holds the type, which the receiver routes on, beside the command payload.
     */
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
         * The payload: subcommand tells openfile from pageturn, and the file and page fields
         * describe the document and the page the command refers to.
         */
        public static class WhiteboardBean {
            private String subcommand;
            private int fileid;
            private String filename;
            private int pagenum;
            private int currentpage;
            private String docserver;
            private String domain;
            private String filedir;

            public void setSubcommand(String subcommand) {
                this.subcommand = subcommand;
            }

            public void setFileid(int fileid) {
                this.fileid = fileid;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public void setPagenum(int pagenum) {
                this.pagenum = pagenum;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public void setDocserver(String docserver) {
                this.docserver = docserver;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public void setFiledir(String filedir) {
                this.filedir = filedir;
            }
        }
    }
}
