/*
 * Refreshes the chat history list, unless the member list is active (member_pressed), in which
 * case it only makes the message icon visible.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

import com.quasaro.qclasssdk.adapter.ChatHistoryAdapter;

class ClassroomActivity$48 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$48(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.member_pressed) {
            this.activity.mIvMessage.setVisibility(View.VISIBLE);
        } else {
            // The adapter is created on first use and attached to the list; later runs hand the
            // current mChatMsgLists to updateData instead.
            if (this.activity.mChatHistoryAdapter == null) {
                this.activity.mChatHistoryAdapter = new ChatHistoryAdapter(this.activity, this.activity.mChatMsgLists);
                this.activity.mLvChatMember.setAdapter(this.activity.mChatHistoryAdapter);
            } else {
                this.activity.mChatHistoryAdapter.updateData(this.activity.mChatMsgLists);
            }

            // Selecting position getCount() moves the list to its end so the newest messages are
            // in view.
            this.activity.mLvChatMember.setSelection(this.activity.mChatHistoryAdapter.getCount());
        }

    }
}
