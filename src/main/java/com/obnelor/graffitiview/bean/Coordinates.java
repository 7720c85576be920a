package com.obnelor.graffitiview.bean;

/**
 * One point of a stroke, in image pixels.
 */
public class Coordinates {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
