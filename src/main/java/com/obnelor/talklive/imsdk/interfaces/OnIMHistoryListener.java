package com.obnelor.talklive.imsdk.interfaces;

import com.obnelor.talklive.imsdk.bean.ChatMsgBean;

import java.util.List;

/**
 * Result of the chat history fetch.
 */
public interface OnIMHistoryListener {
    void onSuccess(List<ChatMsgBean> chatMsgs);

    void onFailure(String error);
}
