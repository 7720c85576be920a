/*
 * Runnable that applies one captured boolean to both isLoading and mProgressBar, so each run
 * leaves the flag and the bar's visibility in agreement.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

/**
 * 根据加载是否完成切换加载状态和进度条显示
 */
class ClassroomActivity$59 implements Runnable {
    final ClassroomActivity activity;
    final boolean isComplete;

    ClassroomActivity$59(ClassroomActivity activity, boolean isComplete) {
  this.activity = activity;
        this.isComplete = isComplete;
 }

 public void run() {
  if (isComplete) {
   activity.isLoading = false;
   activity.mProgressBar.setVisibility(View.GONE);
  } else {
   activity.isLoading = true;
   activity.mProgressBar.setVisibility(View.VISIBLE);
  }
 }
}
