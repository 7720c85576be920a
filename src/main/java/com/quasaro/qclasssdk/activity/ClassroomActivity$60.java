/*
 * Deferred task that applies a boolean captured at construction to mContainer's visibility when
 * run; it changes no other activity state.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

/**
 * show 为 true 时隐藏容器，否则显示容器
 */
class ClassroomActivity$60 implements Runnable {
	final ClassroomActivity activity;
	final boolean show;
 ClassroomActivity$60(ClassroomActivity activity, boolean show) {
  this.activity = activity;
    this.show = show;
 }

 public void run() {
  activity.mContainer.setVisibility(show ? View.GONE : View.VISIBLE);
 }
}
