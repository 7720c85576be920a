/*
 * Deferred task whose only work is calling the activity's joinChannel when it runs.
 */
package com.quasaro.qclasssdk.activity;

class ClassroomActivity$58 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$58(ClassroomActivity activity) {
  this.activity = activity;
 }

 public void run() {
	 activity.joinChannel();
}
}
