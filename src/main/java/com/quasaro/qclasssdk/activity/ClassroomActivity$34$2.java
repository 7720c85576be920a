/*
 * Fallback for a failed room lookup: the timer view title is set to the room name the activity
 * already holds.
 */
package com.quasaro.qclasssdk.activity;

class ClassroomActivity$34$2 implements Runnable {
    final /* synthetic */ ClassroomActivity$34 listener;

    ClassroomActivity$34$2(ClassroomActivity$34 listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.mTimerView.setTitleText(this.listener.activity.mRoomName);
    }
}
