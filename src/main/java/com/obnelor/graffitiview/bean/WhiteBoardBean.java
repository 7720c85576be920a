/*
 * Holds one whiteboard drawing event as a flat, mutable record. It carries the style (colour, line
 * width), the page and file location, and the drawn object with its bounding rect and point list.
 * It also carries the action, user and time around the event. Callers fill it through setters and
 * read it back through getters; nothing is validated or derived, so related fields such as
 * pointcount and objdata stay independent of each other. The nested RectBean and ObjdataBean carry
 * the geometry, and toString dumps every field for logging.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

public class WhiteBoardBean {

    /**
     * colour : #FFFF0000
     * currentpage : 2
     * fileid : 1111
     * linewidth : 5
     * objid : 3
     * objtype : shape
     * pointcount : 4
     * status : 1
     * sqlid : pubTest
     * pagenum : 100
     * filedir : tmp
     * docid : 中文字符
     * switch : 1
     * rect : {"bottom":10,"left":10,"right":30,"top":30}
     * shapetype : circle
     * action : publish
     * userid : 45
     * time : 1412345
     * objdata : [{"x":10,"y":20},{"x":20,"y":20},{"x":20,"y":10}]
     */

    private String colour;//图形、文本和点的颜色, 如#FF0000
    /**
     * currentpage and pagenum are plain ints with no range check, and nothing keeps currentpage at
     * or below pagenum (the sample is page 2 of 100).
     */
    private int currentpage;//curPage
    /**
     * fileid is a String here, while WhiteBoardBody's whiteboard payload holds it as an int, so
     * moving a value between the two models needs a conversion such as String.valueOf or
     * Integer.parseInt.
     */
    private String fileid;//文件ID
    private String imageurl;
    private int linewidth;//画笔的宽度
    private int objid;
    private String objtype;
    /**
     * pointcount is stored as given and never compared with objdata's size, so a caller that needs
     * the two to agree must set both itself.
     */
    private int pointcount;//点的个数，线为多个点
    private String status;//状态
    private String filename;//文件名
    private String docserver;//服务器
    private String sqlid;//数据库id
    private int pagenum;//总页数
    private String filedir;//文件存放目录
    private String domain;
    private String docid;//文档id
    /**
     * switchX is reached through getSwitch and setSwitch; the field cannot be named switch because
     * that is a Java keyword.
     */
    private String switchX;//画笔开关
    /**
     * Holds the object's bounds; it stays null until setRect is called, and toString then prints
     * rect=null.
     */
    private RectBean rect;
    private String shapetype;
    private String action;
    private String subcommand;
    private int userid;//操作相关用户id
    /**
     * time is an int, so it holds at most 2147483647; the sample value 1412345 fits easily.
     */
    private int time;//time
    /**
     * setObjdata stores the caller's list reference itself, so later changes to that list show
     * through getObjdata.
     */
    private List<ObjdataBean> objdata;

    public String getAction() {
        return action;
    }

    public String getColour() {
        return colour;
    }

    public int getCurrentpage() {
        return currentpage;
    }

    public String getDocserver() {
        return docserver;
    }

    public String getDomain() {
        return domain;
    }

    public String getFiledir() {
        return filedir;
    }

    public String getFileid() {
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

    public String getStatus() {
        return status;
    }

    /**
     * Returns whichever String the most recent of the two setSubcommand overloads stored, or null
     * if neither was called.
     */
    public String getSubcommand() {
        return subcommand;
    }

    public String getSwitch() {
        return switchX;
    }

    public int getTime() {
        return time;
    }

    /**
     * getUserID and setUserID read and write the userid field; the accessor names differ from the
     * field's spelling.
     */
    public int getUserID() {
        return userid;
    }

    public void setAction(String action) {
        this.action = action;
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

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFiledir(String filedir) {
        this.filedir = filedir;
    }

    public void setFileid(String fileid) {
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

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The int overload stores the decimal text, so setSubcommand(3) leaves subcommand as "3", and
     * getSubcommand returns that String.
     */
    public void setSubcommand(int subcommand) {
        this.subcommand = String.valueOf(subcommand);
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }

    public void setSwitch(String switchX) {
        this.switchX = switchX;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUserID(int userid) {
        this.userid = userid;
    }

    /**
     * Builds a one-line dump of every field, with Strings wrapped in single quotes, so an unset
     * String prints as 'null'. rect and the items of objdata print through their own toString;
     * RectBean and ObjdataBean do not override it, so they show as class name plus hash code.
     */
    @Override
    public String toString() {
        return "WhiteBoardBean{" +
                "colour='" + colour + '\'' +
                ", currentpage=" + currentpage +
                ", fileid='" + fileid + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", linewidth=" + linewidth +
                ", objid=" + objid +
                ", objtype='" + objtype + '\'' +
                ", pointcount=" + pointcount +
                ", filename='" + filename + '\'' +
                ", docserver='" + docserver + '\'' +
                ", sqlid='" + sqlid + '\'' +
                ", pagenum=" + pagenum +
                ", filedir='" + filedir + '\'' +
                ", domain='" + domain + '\'' +
                ", docid='" + docid + '\'' +
                ", rect=" + rect +
                ", shapetype='" + shapetype + '\'' +
                ", action='" + action + '\'' +
                ", subcommand='" + subcommand + '\'' +
                ", userid=" + userid +
                ", time=" + time +
                ", status='" + status + '\'' +
                ", switchX='" + switchX + '\'' +
                ", objdata=" + objdata +
                '}';
    }

    /**
     * Axis-aligned bounds of a drawn object, stored as four float edges. No order between the
     * edges is enforced: the sample has top 30 and bottom 10.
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
     * One x,y point in float coordinates; WhiteBoardBean keeps these in order in its objdata list.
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
