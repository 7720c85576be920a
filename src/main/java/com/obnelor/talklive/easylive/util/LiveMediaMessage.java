package com.obnelor.talklive.easylive.util;

import com.obnelor.talklive.easylive.bean.MessageBean;

/**
 * A member's microphone or camera switched on or off ("mic"/"camera", "on"/"off"), or the room
 * switched to audio or video ("switchToAudio"/"switchToVideo").
 */
public class LiveMediaMessage {
    public static MessageBean build(String subcommand, String switchState, int userid) {
        MessageBean bean = new MessageBean();
        bean.getMessage().type = "media";
        bean.getMessage().subcommand = subcommand;
        bean.getMessage().switchState = switchState;
        bean.getMessage().userid = userid;
        return bean;
    }
}
