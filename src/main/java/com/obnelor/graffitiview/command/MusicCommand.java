/*
 * Builds the JSON "audio" whiteboard command for a shared file by nesting a whiteboard bean in a
 * message typed "whiteboard" and serializing it with Gson.
 */
package com.obnelor.graffitiview.command;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.MusicCommandBean;

public class MusicCommand {
    public static String audio(int time, int fileid, String action) {
        MusicCommandBean musicCommandBean = new MusicCommandBean();
        MusicCommandBean.MessageBean message = new MusicCommandBean.MessageBean();
        MusicCommandBean.MessageBean.WhiteboardBean whiteboard = new MusicCommandBean.MessageBean.WhiteboardBean();
        whiteboard.setSubcommand("audio");
        whiteboard.setTime(time);
        whiteboard.setFileid(fileid);
        // The action string is passed through as given, with no check against a set of allowed
        // values.
        whiteboard.setAction(action);
        message.setType("whiteboard");
        message.setWhiteboard(whiteboard);
        musicCommandBean.setMessage(message);
        Gson gson = new Gson();
        return gson.toJson(musicCommandBean);
    }
}
