/*
 * Resets the loading indicators on the UI thread when fetching chat history fails. It follows the
 * same type rules as the success path but leaves the message list and the scroll position
 * unchanged.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

class ClassroomActivity$7$2 implements Runnable {
	final ClassroomActivity$7 listener;

	ClassroomActivity$7$2(ClassroomActivity$7 listener) {
		this.listener = listener;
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
	}
}
