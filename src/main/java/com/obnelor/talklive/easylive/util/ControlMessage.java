package com.obnelor.talklive.easylive.util;

import com.obnelor.talklive.easylive.bean.MessageBean;

/**
 * A host's control command to a member (userid −1: everyone): limittalk, allowtalk, goout, changehost.
 */
public class ControlMessage {
    public static MessageBean build(String subcommand, int userid, int hostId) {
        MessageBean bean = new MessageBean();
        bean.getMessage().type = "control";
        bean.getMessage().subcommand = subcommand;
        bean.getMessage().userid = userid;
        bean.getMessage().hostid = hostId;
        return bean;
    }
}
