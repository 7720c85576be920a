/*
 * Click handler for the history-chat link: hides the link text, shows the spinner in its place,
 * then calls getHistoryChatData(0, 20).
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

class ClassroomActivity$6 implements View.OnClickListener {
    final ClassroomActivity activity;

    ClassroomActivity$6(ClassroomActivity activity) {
  this.activity = activity;
 }

 public void onClick(View v) {
  activity.mTvLoadHistoryChat.setVisibility(View.GONE);
  activity.mPbLoadHistoryChat.setVisibility(View.VISIBLE);
  activity.getHistoryChatData(0, 20);
 }
}
