/*
 * Runnable that opens web mode for "H5" and the non-web mode for "IMG"; any other mode string,
 * compared case-sensitively, does nothing.
 */
package com.quasaro.qclasssdk.activity;

class ClassroomActivity$63 implements Runnable {
    final ClassroomActivity activity;
    final String mode;

    ClassroomActivity$63(ClassroomActivity activity, String mode) {
  this.activity = activity;
        this.mode = mode;
 }

 public void run() {
  if (mode.equals("H5")) {
   activity.startWebMode(true);
        } else if (mode.equals("IMG")) {
   activity.startWebMode(false);
  }
 }
}
