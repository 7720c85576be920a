/*
 * Receives one page of chat history that was requested with size chatNums and loading mode type.
 * On success it converts each ChatMsgBean into a ChatMsgBodybean, prepends them to the shared
 * activity.mChatMsgLists and posts the view update. On failure it posts only the indicator reset.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.imsdk.bean.ChatMsgBean;
import com.obnelor.talklive.imsdk.interfaces.OnIMHistoryListener;
import com.quasaro.qclasssdk.bean.ChatMsgBodybean;
import com.quasaro.qclasssdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

class ClassroomActivity$7 implements OnIMHistoryListener {
	final ClassroomActivity activity;
	final int chatNums;
	final int type;

	ClassroomActivity$7(ClassroomActivity activity, int chatNums, int type) {
		this.activity = activity;
		this.chatNums = chatNums;
		this.type = type;
	}

	@Override
	public void onSuccess(List<ChatMsgBean> chatMsgHistorys) {
		if (activity.mChatMsgLists == null) {
			activity.mChatMsgLists = new ArrayList<>();
		}
		LogUtil.e("chathistory", "chathistory size:" + chatMsgHistorys.size());
		// fewer messages than requested means the history is exhausted
		activity.mNoMoreChatHistory = chatMsgHistorys.size() < chatNums;
		for (int i = 0; i <= chatMsgHistorys.size() - 1; i++) {
			ChatMsgBean bean = chatMsgHistorys.get(i);
			ChatMsgBodybean bodyBean = new ChatMsgBodybean(bean.getUser(), bean.getText(), bean.getTime(), bean
					.getUsertype());
			// Each message is inserted at index 0, so the page lands in reverse of the order
			// received: [a, b, c] becomes c, b, a, followed by the older list.
			activity.mChatMsgLists.add(0, bodyBean);
		}
		// This equals the number of prepended items, so the row that was first before this page
		// now sits at this index.
		int scrollToPosition = chatMsgHistorys.size();
		activity.runOnUiThread(new ClassroomActivity$7$1(this, scrollToPosition));
	}

	@Override
	public void onFailure(String error) {
		LogUtil.e("IMHistoryError", error);
		activity.runOnUiThread(new ClassroomActivity$7$2(this));
	}
}
