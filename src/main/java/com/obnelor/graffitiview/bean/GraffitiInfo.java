/*
 * Stores the graffiti of one file as a nested tree: the file id, then a list of pages, each page
 * holding its page number and a list of drawn items, and each item holding colour, id, shape, text
 * and a list of x/y points. Code walks down the levels through the getters, and each level is null
 * until its setter is called. The innermost CoordinatesBean is shared with AddGraffitiBean's point
 * list.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

public class GraffitiInfo {
    private int fileId;
    /**
     * One entry per page; nothing here keeps page numbers unique or sorted.
     */
    private List<GraffitiPageBean> graffitiPage;

    public int getFileId() {
        return fileId;
    }

    public List<GraffitiPageBean> getGraffitiPage() {
        return graffitiPage;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setGraffitiPage(List<GraffitiPageBean> graffitiPage) {
        this.graffitiPage = graffitiPage;
    }

    public static class GraffitiPageBean {

        /**
         * Named currentPage in camel case, unlike the lower-case currentpage of the whiteboard
         * messages, so a mapper reading by field name looks for a different key here.
         */
        private int currentPage;
        private List<GraffitiDataBean> graffitiData;

        public int getCurrentPage() {
            return currentPage;
        }

        public List<GraffitiDataBean> getGraffitiData() {
            return graffitiData;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setGraffitiData(List<GraffitiDataBean> graffitiData) {
            this.graffitiData = graffitiData;
        }

        /**
         * One drawn item; its shape and text are free strings, with no check that a shape value is
         * one the drawing code knows.
         */
        public static class GraffitiDataBean {

            private String graffitiColor;
            private int graffitiId;
            private String graffitiShape;
            private String graffitiText;
            /**
             * Ordered list of points; the order kept here is the order they were added.
             */
            private List<CoordinatesBean> coordinates;

            public List<CoordinatesBean> getCoordinates() {
                return coordinates;
            }

            public String getGraffitiColor() {
                return graffitiColor;
            }

            public int getGraffitiId() {
                return graffitiId;
            }

            public String getGraffitiShape() {
                return graffitiShape;
            }

            public String getGraffitiText() {
                return graffitiText;
            }

            public void setCoordinates(List<CoordinatesBean> coordinates) {
                this.coordinates = coordinates;
            }

            public void setGraffitiColor(String graffitiColor) {
                this.graffitiColor = graffitiColor;
            }

            public void setGraffitiId(int graffitiId) {
                this.graffitiId = graffitiId;
            }

            public void setGraffitiShape(String graffitiShape) {
                this.graffitiShape = graffitiShape;
            }

            public void setGraffitiText(String graffitiText) {
                this.graffitiText = graffitiText;
            }

            public static class CoordinatesBean {
                /**
                 * Leaves x and y at 0, for setters or a mapper to fill afterwards.
                 */
                public CoordinatesBean() {
                }

                /**
                 * Builds a point in one step, for example new CoordinatesBean(12.5f, 40f) gives
                 * getX() 12.5 and getY() 40.
                 */
                public CoordinatesBean(float x, float y) {
                    this.x = x;
                    this.y = y;
                }

                /**
                 * Declared below the constructors; with no initializers this order has no effect.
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
