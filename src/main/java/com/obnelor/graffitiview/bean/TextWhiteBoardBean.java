/*
 * Holds a text-on-whiteboard message: a type plus a whiteboard payload that locates the text on a
 * page of a file, gives its object id and type, a bounding rectangle, and an ObjdataBean with the
 * string, font, size and colour. Document fields such as file name, directory, page count and
 * server sit alongside, so one message describes both the text and the document it belongs to.
 * Values move in and out only through getters and setters; no field is computed or validated.
 */
package com.obnelor.graffitiview.bean;

public class TextWhiteBoardBean {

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
         * Getters and setters appear in mixed order; order has no effect on behaviour.
         */
        public static class WhiteboardBean {

            private int currentpage;
            private String subcommand;
            private int fileid;
            private int objid;
            private int pagenum;
            /**
             * A String, unlike the int ids around it, so it is not compared or converted with them
             * here.
             */
            private String sqlid;
            private String docserver;
            private String objtype;
            private String filename;
            private String filedir;
            private RectBean rect;
            /**
             * A single object, unlike AddGraffitiBean's objdata list of points, because a text
             * item is one string with its style rather than a path.
             */
            private ObjdataBean objdata;

            public int getCurrentpage() {
                return currentpage;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public String getSqlid() {
                return sqlid;
            }

            public void setSqlid(String sqlid) {
                this.sqlid = sqlid;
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

            public String getFilename() {
                return filename;
            }

            public int getObjid() {
                return objid;
            }

            public void setObjid(int objid) {
                this.objid = objid;
            }

            public String getObjtype() {
                return objtype;
            }

            public void setObjtype(String objtype) {
                this.objtype = objtype;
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

            /**
             * Returns the stored object, so setting fields on it changes this bean.
             */
            public ObjdataBean getObjdata() {
                return objdata;
            }

            public RectBean getRect() {
                return rect;
            }

            public void setRect(RectBean rect) {
                this.rect = rect;
            }

            public void setObjdata(ObjdataBean objdata) {
                this.objdata = objdata;
            }

            public void setDocserver(String docserver) {
                this.docserver = docserver;
            }

            /**
             * Text content and its style; the font fields are stored as given with no range or
             * name check.
             */
            public static class ObjdataBean {

                private String string;
                private String fontlib;
                /**
                 * Reads 0 if never set.
                 */
                private int fontsize;
                /**
                 * Colour kept as a String in whatever form the sender used.
                 */
                private String colour;

                public String getString() {
                    return string;
                }

                public void setString(String string) {
                    this.string = string;
                }

                public String getFontlib() {
                    return fontlib;
                }

                public void setFontlib(String fontlib) {
                    this.fontlib = fontlib;
                }

                public int getFontsize() {
                    return fontsize;
                }

                public void setFontsize(int fontsize) {
                    this.fontsize = fontsize;
                }

                public String getColour() {
                    return colour;
                }

                public void setColour(String colour) {
                    this.colour = colour;
                }
            }

            /**
             * Its own class, not shared with AddGraffitiBean's RectBean, so values are copied edge
             * by edge between them.
             */
            public static class RectBean {

                /**
                 * No ordering between the edges is enforced.
                 */
                private float left;
                private float top;
                private float right;
                private float bottom;

                public float getLeft() {
                    return left;
                }

                public void setLeft(float left) {
                    this.left = left;
                }

                public float getTop() {
                    return top;
                }

                public void setTop(float top) {
                    this.top = top;
                }

                public float getRight() {
                    return right;
                }

                public void setRight(float right) {
                    this.right = right;
                }

                public float getBottom() {
                    return bottom;
                }

                public void setBottom(float bottom) {
                    this.bottom = bottom;
                }
            }
        }
    }
}
