/*
 * Carries a user's view of a course room: the user, the room name and type, the host, password
 * settings, and start, stop and external id strings. Every field is set and read only through
 * plain accessors with no validation, so ints stay 0 and strings null until set.
 */
package com.obnelor.talklive.imsdk.bean;

public class CourseRoomInfo {
    private String mUserName;
    private int mUserID;
    private int mUserType;
    private String mRoomName;
    private int mRoomType;
    private int mHostID;
    /**
     * Set independently of mPassword; nothing here requires a password when this is true or clears
     * it when it is false.
     */
    private boolean mNeedPassword;
    private String mPassword;
    /**
     * Times are kept as raw strings; no format is parsed or checked here.
     */
    private String stopTime;
    private String startTime;
    private String roomExId;

    public int getHostID() {
        return mHostID;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getRoomExId() {
        return roomExId;
    }

    public boolean isNeedPassword() {
        return mNeedPassword;
    }

    public String getUserName() {
        return mUserName;
    }

    public int getUserID() {
        return mUserID;
    }

    public int getUserType() {
        return mUserType;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public int getRoomType() {
        return mRoomType;
    }

    public void setHostID(int HostID) {
        this.mHostID = HostID;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setNeedPassword(boolean needPassword) {
        mNeedPassword = needPassword;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public void setUserID(int userID) {
        this.mUserID = userID;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    public void setRoomName(String roomName) {
        this.mRoomName = roomName;
    }

    public void setRoomType(int roomType) {
        this.mRoomType = roomType;
    }

    public void setRoomExId(String roomExId) {
        this.roomExId = roomExId;
    }

    /**
     * Prints the eight user, room, host and password fields but leaves out startTime, stopTime and
     * roomExId, so those never appear in output that relies on this string.
     */
    @Override
    public String toString() {
        return "CourseRoomInfo{" +
                "mUserName='" + mUserName + '\'' +
                ", mUserID=" + mUserID +
                ", mUserType=" + mUserType +
                ", mRoomName='" + mRoomName + '\'' +
                ", mRoomType=" + mRoomType +
                ", mHostID=" + mHostID +
                ", mNeedPassword=" + mNeedPassword +
                ", mPassword='" + mPassword + '\'' +
                '}';
    }
}
