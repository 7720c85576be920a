/*
 * Holds a revoke message whose whiteboard payload names a page, file, page count, image address
 * and a list of object ids, so one message can remove several drawings. It shares the outer
 * message and type layout of the other whiteboard messages.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

public class RevokeGraffitiBean {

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
         * Unlike RevokeH5GraffitiBean, the objid here is a list rather than a single int.
         */
        public static class WhiteboardBean {

            private int currentpage;
            private String subcommand;
            private int fileid;
            private int pagenum;
            /**
             * Stored as received, with no format check.
             */
            private String imageurl;
            /**
             * Boxed Integer elements; unboxing a null element into an int throws
             * NullPointerException.
             */
            private List<Integer> objid;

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

            public int getPagenum() {
                return pagenum;
            }

            public void setPagenum(int pagenum) {
                this.pagenum = pagenum;
            }

            public String getImageurl() {
                return imageurl;
            }

            public void setImageurl(String imageurl) {
                this.imageurl = imageurl;
            }

            /**
             * Returns the stored list itself, so callers that change it change this bean.
             */
            public List<Integer> getObjid() {
                return objid;
            }

            public void setObjid(List<Integer> objid) {
                this.objid = objid;
            }
        }
    }
}
