package com.obnelor.graffitiview.bean;

/**
 * The "pointer" whiteboard command: show, moving or hide, at a position.
 */
public class PositionXYBean {
    private String status;
    private int positionx;
    private int positiony;

    public String getStatus() {
        return status;
    }

    public int getPositionx() {
        return positionx;
    }

    public int getPositiony() {
        return positiony;
    }

    @Override
    public String toString() {
        return "PositionXYBean{status=" + status + ", positionx=" + positionx + ", positiony=" + positiony + "}";
    }
}
