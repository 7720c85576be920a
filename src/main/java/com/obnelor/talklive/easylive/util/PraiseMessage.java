package com.obnelor.talklive.easylive.util;

import com.obnelor.talklive.easylive.bean.MessageBean;

/**
 * A like from one member to another; accounts are "<userid>:<name>@…", the receiver reads the
 * liked member's userid.
 */
public class PraiseMessage {
    public static MessageBean build(String fromAccount, String toAccount) {
        MessageBean bean = new MessageBean();
        bean.getMessage().type = "praise";
        bean.getMessage().subcommand = "like";
        bean.getMessage().userid = Integer.parseInt(toAccount.split(":")[0]);
        bean.getMessage().useraccount = fromAccount;
        return bean;
    }
}
