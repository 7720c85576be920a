/*
 * Updates the chat history views on the UI thread after a page of history has been prepended. Type
 * 0 restores the load-history text and hides the progress bar, and type 1 ends a pull-to-refresh.
 * Then the adapter is refreshed and the list is scrolled.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

class ClassroomActivity$7$1 implements Runnable {
	final ClassroomActivity$7 listener;
	final int scrollToPosition;

	ClassroomActivity$7$1(ClassroomActivity$7 listener, int scrollToPosition) {
		this.listener = listener;
		this.scrollToPosition = scrollToPosition;
	}

	@Override
	public void run() {
		if (listener.type == 0) {
			listener.activity.mTvLoadHistoryChat.setVisibility(View.VISIBLE);
			listener.activity.mPbLoadHistoryChat.setVisibility(View.GONE);
		} else if (listener.type == 1) {
			if (listener.activity.mSwipeRefreshChat.isRefreshing()) {
				listener.activity.mSwipeRefreshChat.setRefreshing(false);
			}
		}
		listener.activity.mChatHistoryAdapter.updateData(listener.activity.mChatMsgLists);
		// The new messages were inserted before the old ones, so scrolling to their count keeps
		// the message that was previously on top in view.
		listener.activity.mLvChatMember.setSelection(scrollToPosition);
		// Once the history is exhausted, pull-to-refresh and the load-history text are turned off;
		// otherwise both stay available.
		if (listener.activity.mNoMoreChatHistory) {
			listener.activity.mSwipeRefreshChat.setEnabled(false);
			listener.activity.mTvLoadHistoryChat.setVisibility(View.GONE);
		} else {
			listener.activity.mSwipeRefreshChat.setEnabled(true);
			listener.activity.mTvLoadHistoryChat.setVisibility(View.VISIBLE);
		}
	}
}
