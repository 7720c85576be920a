/*
 * Models the nested message envelope for a whiteboard event. A body wraps a MessageBean, whose
 * type tag sits beside a WhiteboardBean carrying the drawing data. Getters and setters only hold
 * references, with nothing checked or defaulted, so any level can be null until it is set. The
 * inner types mirror part of WhiteBoardBean but are distinct classes with their own RectBean and
 * ObjdataBean, so data moves between the two models only by copying field by field.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

public class WhiteBoardBody {

    /**
     * message : {"type":"whiteboard","whiteboard":{"colour":"#FFFF0000","currentpage":2,"fileid":1111,"linewidth":5,"objid":3,"objtype":"shape","pointcount":4,"sqlid":"pubTest","pagenum":100,"filedir":"tmp","docid":"中文字符","switch":1,"rect":{"bottom":10,"left":10,"right":30,"top":30},"shapetype":"circle","subcommand":"publish","objdata":[{"x":10,"y":20},{"x":20,"y":20},{"x":20,"y":10}]}}
     */

    private MessageBean message;

    /**
     * Returns null for a body whose message was never set, so callers walking from message to
     * whiteboard to rect or objdata need a null check at each level.
     */
    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Pairs a type string with the whiteboard payload. The sample uses type whiteboard, but no
     * code here ties the value of type to whether whiteboard is set.
     */
    public static class MessageBean {
        /**
         * type : whiteboard
         * whiteboard : {"colour":"#FFFF0000","currentpage":2,"fileid":1111,"linewidth":5,"objid":3,"objtype":"shape","pointcount":4,"sqlid":"pubTest","pagenum":100,"filedir":"tmp","docid":"中文字符","switch":1,"rect":{"bottom":10,"left":10,"right":30,"top":30},"shapetype":"circle","subcommand":"publish","objdata":[{"x":10,"y":20},{"x":20,"y":20},{"x":20,"y":10}]}
         */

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
         * Drawing payload inside a message: colour, page, file, object id and type, bounds, points
         * and subcommand. Compared with WhiteBoardBean it has no action, status, userid, time,
         * domain, docid or switch field, and it holds fileid as an int.
         */
        public static class WhiteboardBean {
            /**
             * colour : #FFFF0000
             * currentpage : 2
             * fileid : 1111
             * linewidth : 5
             * objid : 3
             * objtype : shape
             * pointcount : 4
             * sqlid : pubTest
             * pagenum : 100
             * filedir : tmp
             * docid : 中文字符
             * switch : 1
             * rect : {"bottom":10,"left":10,"right":30,"top":30}
             * shapetype : circle
             * subcommand : publish
             * objdata : [{"x":10,"y":20},{"x":20,"y":20},{"x":20,"y":10}]
             */

            private String colour;//图形、文本和点的颜色, 如#FF0000
            /**
             * currentpage and pagenum are not checked against each other, so a page beyond the
             * total is stored as given.
             */
            private int currentpage;//curPage
            /**
             * fileid is an int here. Converting from WhiteBoardBean's String fileid needs parsing:
             * Integer.parseInt("1111") gives 1111, and non-numeric text throws
             * NumberFormatException.
             */
            private int fileid;//文件ID
            private String imageurl;
            private int linewidth;//画笔的宽度
            private int objid;
            private String objtype;
            /**
             * pointcount is independent of objdata's size; nothing recomputes it when the list
             * changes.
             */
            private int pointcount;//点的个数，线为多个点
            private String filename;//文件名
            private String docserver;//服务器
            private String sqlid;//数据库id
            private int pagenum;//总页数
            private String filedir;//文件存放目录
            private RectBean rect;
            private String shapetype;
            private String subcommand;
            /**
             * setObjdata keeps the caller's list reference, so later edits to that list are
             * visible through getObjdata.
             */
            private List<ObjdataBean> objdata;

            public String getColour() {
                return colour;
            }

            public int getCurrentpage() {
                return currentpage;
            }

            public String getDocserver() {
                return docserver;
            }

            public String getFiledir() {
                return filedir;
            }

            public int getFileid() {
                return fileid;
            }

            public String getFilename() {
                return filename;
            }

            public String getImageurl() {
                return imageurl;
            }

            public int getLinewidth() {
                return linewidth;
            }

            public List<ObjdataBean> getObjdata() {
                return objdata;
            }

            public int getObjid() {
                return objid;
            }

            public String getObjtype() {
                return objtype;
            }

            public int getPagenum() {
                return pagenum;
            }

            public int getPointcount() {
                return pointcount;
            }

            public RectBean getRect() {
                return rect;
            }

            public String getShapetype() {
                return shapetype;
            }

            public String getSqlid() {
                return sqlid;
            }

            public String getSubcommand() {
                return subcommand;
            }

            public void setColour(String colour) {
                this.colour = colour;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public void setDocserver(String docserver) {
                this.docserver = docserver;
            }

            public void setFiledir(String filedir) {
                this.filedir = filedir;
            }

            public void setFileid(int fileid) {
                this.fileid = fileid;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public void setImageurl(String imageurl) {
                this.imageurl = imageurl;
            }

            public void setLinewidth(int linewidth) {
                this.linewidth = linewidth;
            }

            public void setObjdata(List<ObjdataBean> objdata) {
                this.objdata = objdata;
            }

            public void setObjid(int objid) {
                this.objid = objid;
            }

            public void setObjtype(String objtype) {
                this.objtype = objtype;
            }

            public void setPagenum(int pagenum) {
                this.pagenum = pagenum;
            }

            public void setPointcount(int pointcount) {
                this.pointcount = pointcount;
            }

            public void setRect(RectBean rect) {
                this.rect = rect;
            }

            public void setShapetype(String shapetype) {
                this.shapetype = shapetype;
            }

            public void setSqlid(String sqlid) {
                this.sqlid = sqlid;
            }

            /**
             * Only a String is accepted here, so an int code must be turned into text first, as
             * WhiteBoardBean's int overload does with String.valueOf.
             */
            public void setSubcommand(String subcommand) {
                this.subcommand = subcommand;
            }

            /**
             * Same four float edges as WhiteBoardBean.RectBean, but a separate class, so one
             * cannot be assigned to the other; copy bottom, left, right and top one by one.
             */
            public static class RectBean {
                /**
                 * bottom : 10
                 * left : 10
                 * right : 30
                 * top : 30
                 */

                private float bottom;
                private float left;
                private float right;
                private float top;

                public float getBottom() {
                    return bottom;
                }

                public float getLeft() {
                    return left;
                }

                public float getRight() {
                    return right;
                }

                public float getTop() {
                    return top;
                }

                public void setBottom(float bottom) {
                    this.bottom = bottom;
                }

                public void setLeft(float left) {
                    this.left = left;
                }

                public void setRight(float right) {
                    this.right = right;
                }

                public void setTop(float top) {
                    this.top = top;
                }
            }

            /**
             * One x,y point, distinct from WhiteBoardBean.ObjdataBean, so a list of one type
             * cannot be passed to the other model's setObjdata without copying each point.
             */
            public static class ObjdataBean {
                /**
                 * x : 10
                 * y : 20
                 */

                private float x;
                private float y;

                public float getX() {
                    return x;
                }

                public float getY() {
                    return y;
                }

                public void setX(float x) {
                    this.x = x;
                }

                public void setY(float y) {
                    this.y = y;
                }
            }
        }
    }
}
