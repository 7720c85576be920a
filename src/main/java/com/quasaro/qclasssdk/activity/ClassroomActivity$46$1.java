/*
 * Clears the local video views and puts the teacher placeholder on their wrapper;
 * ClassroomActivity$46 posts it to the UI thread.
 */
package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$46$1 implements Runnable {
    final ClassroomActivity$46 parent;

    ClassroomActivity$46$1(ClassroomActivity$46 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.mFlLocalVideoViewContainer.removeAllViews();
        this.parent.activity.mLlLocalVideoContainer.setBackgroundResource(R.drawable.defautteacherimage);
    }
}
