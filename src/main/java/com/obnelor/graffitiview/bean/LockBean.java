package com.obnelor.graffitiview.bean;

/**
 * The "lock" whiteboard command as it is received.
 */
public class LockBean {
    private String status;
    private int userid;

    public String getStatus() {
        return status;
    }

    public int getUserid() {
        return userid;
    }
}
