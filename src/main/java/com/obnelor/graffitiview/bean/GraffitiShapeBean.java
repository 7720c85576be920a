package com.obnelor.graffitiview.bean;

/**
 * A shape annotation on an H5 page, in page units: the shape's rectangle with its kind, colour
 * and text.
 */
public class GraffitiShapeBean extends AddGraffitiBean.MessageBean.WhiteboardBean.RectBean {
    private String shape;
    private String color;
    private String text;

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
