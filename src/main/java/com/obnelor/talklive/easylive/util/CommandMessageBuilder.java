package com.obnelor.talklive.easylive.util;

import com.obnelor.talklive.easylive.bean.MessageBean;

/**
 * A command of a type with a count, e.g. ("timer", "start", 0): {"type":"timer","subcommand":"start","secondcounts":0}.
 */
public class CommandMessageBuilder {
    public static MessageBean buildCommandJson(String type, String subcommand, int secondCounts) {
        MessageBean bean = new MessageBean();
        bean.getMessage().type = type;
        bean.getMessage().subcommand = subcommand;
        bean.getMessage().secondcounts = secondCounts;
        return bean;
    }
}
