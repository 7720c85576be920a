package com.obnelor.graffitiview.bean;

/**
 * The "audio" whiteboard command as it is received.
 */
public class MusicOrderBean {
    private String action;
    private int fileid;
    private float time;

    public String getAction() {
        return action;
    }

    public int getFileid() {
        return fileid;
    }

    public float getTime() {
        return time;
    }
}
