package com.quasaro.qclasssdk.bean;

/**
 * One chat line: the body of a "chat" message ({"text","user","time","usertype"}), also a line of
 * the history.
 */
public class ChatMsgBodybean {
    private String user;
    private String text;
    private String time;
    private int usertype;

    public ChatMsgBodybean(String user, String text, String time, int usertype) {
        this.user = user;
        this.text = text;
        this.time = time;
        this.usertype = usertype;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getUsertype() {
        return usertype;
    }
}
