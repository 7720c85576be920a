package com.obnelor.talklive.imsdk.bean;

/**
 * A chat message of the history, as sent: {"message":{"body":{...}}}.
 */
public class HistoryChatMsgBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private ChatMsgBean body;

        public ChatMsgBean getBody() {
            return body;
        }
    }
}
