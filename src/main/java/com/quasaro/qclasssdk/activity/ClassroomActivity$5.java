/*
 * Pull-to-refresh listener: every pull reloads chat history by calling getHistoryChatData with
 * arguments 1 and 20.
 */
package com.quasaro.qclasssdk.activity;

import android.support.v4.widget.SwipeRefreshLayout;

class ClassroomActivity$5 implements SwipeRefreshLayout.OnRefreshListener {
    final ClassroomActivity activity;

    ClassroomActivity$5(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.getHistoryChatData(1, 20);
    }
}
