/*
 * Builds the JSON "lock" whiteboard command and serializes it with Gson.
 */
package com.obnelor.graffitiview.command;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.UnLockBean;

public class UnLockCommand {
    public static String lock(boolean isHost, int fileid) {
        UnLockBean unLockBean = new UnLockBean();
        UnLockBean.MessageBean message = new UnLockBean.MessageBean();
        UnLockBean.MessageBean.WhiteboardBean whiteboard = new UnLockBean.MessageBean.WhiteboardBean();
        // The status is sent as a string, not a JSON boolean: "false" when isHost is true and
        // "true" otherwise.
        if (isHost) {
            whiteboard.setStatus("false");
        } else {
            whiteboard.setStatus("true");
        }
        // The fileid argument is what fills the userid field.
        whiteboard.setUserid(fileid);
        whiteboard.setSubcommand("lock");
        message.setWhiteboard(whiteboard);
        message.setType("whiteboard");
        unLockBean.setMessage(message);
        Gson gson = new Gson();
        return gson.toJson(unLockBean);

    }
}
