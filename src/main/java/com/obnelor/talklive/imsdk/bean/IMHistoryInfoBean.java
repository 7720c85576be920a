/*
 * Holds a history reply: a success flag, a code string and a list of chat entries, each with
 * sender name, sender type, time text and message text. The list is stored and returned as the
 * same reference, so changes a caller makes to it show through this bean.
 */
package com.obnelor.talklive.imsdk.bean;

import java.util.List;

public class IMHistoryInfoBean {
    private boolean Result;
    private String code;
    private List<MessageBean> Message;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns null until setMessage has been called.
     */
    public List<MessageBean> getMessage() {
        return Message;
    }

    public void setMessage(List<MessageBean> Message) {
        this.Message = Message;
    }

    /**
     * Not static, so each entry can only be created through an enclosing IMHistoryInfoBean
     * instance.
     */
    public class MessageBean {
        private int UserType;
        private String DateTime;
        private String UserName;
        private String MessageText;

        public int getUserType() {
            return UserType;
        }

        public void setUserType(int UserType) {
            this.UserType = UserType;
        }

        public String getDateTime() {
            return DateTime;
        }

        public void setDateTime(String DateTime) {
            this.DateTime = DateTime;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public String getMessageText() {
            return MessageText;
        }

        public void setMessageText(String MessageText) {
            this.MessageText = MessageText;
        }
    }
}
