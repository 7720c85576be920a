package com.obnelor.talklive.imsdk.bean;

/**
 * A chat message: the "body" of a chat group message (keys text, user, time, usertype).
 */
public class ChatMsgBean {
    private String text;
    private String user;
    private String time;
    private int usertype;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }
}
