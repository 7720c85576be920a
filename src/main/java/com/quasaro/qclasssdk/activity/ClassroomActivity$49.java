/*
 * Holds one whiteboard data string from construction and passes it unchanged to
 * mGraffitiInstance.whiteBoardProcessData when run.
 */
package com.quasaro.qclasssdk.activity;

class ClassroomActivity$49 implements Runnable {
    final ClassroomActivity activity;
    final String data;

    ClassroomActivity$49(ClassroomActivity activity, String data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        this.activity.mGraffitiInstance.whiteBoardProcessData(this.data);
    }
}
