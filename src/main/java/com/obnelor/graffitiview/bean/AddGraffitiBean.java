/*
 * Holds one add-graffiti message as a three-level object tree: the outer object wraps a
 * MessageBean, which pairs a type string with a WhiteboardBean that carries the page, file, object
 * id, colour, text, bounding rectangle and point list of the new drawing. The point list reuses
 * the coordinate type from GraffitiInfo, so the same list type serves both this message and the
 * stored per-page graffiti. No logic runs here; every value is whatever a caller or a mapper set,
 * with ints at 0 and references null until then.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

public class AddGraffitiBean {

    /**
     * Null until setMessage is called, so callers reading message.getWhiteboard() need to check
     * each level.
     */
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Splits the message into a type tag and the whiteboard payload, so the type can be read
     * before the payload is used.
     */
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
             * Unset int fields such as currentpage, fileid and objid read as 0, which cannot be
             * told apart from an explicit 0.
             */
            private int currentpage;
            private int fileid;
            private String objtype;
            private int objid;
            private String colour;
            private String subcommand;
            private String string;
            private RectBean rect;
            /**
             * Same element type as GraffitiDataBean.coordinates, so a list read here can be handed
             * to setCoordinates without converting each point.
             */
            private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> objdata;

            public int getCurrentpage() {
                return currentpage;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public String getString() {
                return string;
            }

            public void setString(String string) {
                this.string = string;
            }

            public RectBean getRect() {
                return rect;
            }

            public void setRect(RectBean rect) {
                this.rect = rect;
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

            public String getObjtype() {
                return objtype;
            }

            public void setObjtype(String objtype) {
                this.objtype = objtype;
            }

            public int getObjid() {
                return objid;
            }

            public void setObjid(int objid) {
                this.objid = objid;
            }

            public String getColour() {
                return colour;
            }

            public void setColour(String colour) {
                this.colour = colour;
            }

            /**
             * Returns the stored list itself, so changes made through it are seen by every holder
             * of this bean.
             */
            public List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> getObjdata() {
                return objdata;
            }

            public void setObjdata(List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> objdata) {
                this.objdata = objdata;
            }

            /**
             * A separate class from TextWhiteBoardBean's RectBean even though the fields match, so
             * copying between the two goes field by field.
             */
            public static class RectBean {

                /**
                 * No ordering between left and right or top and bottom is enforced; the four edges
                 * are stored as given.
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
