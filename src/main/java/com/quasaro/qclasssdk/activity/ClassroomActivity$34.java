/*
 * Receives the room info result and moves both outcomes onto the activity's UI thread with
 * runOnUiThread. Success passes the record to ClassroomActivity$34$1, and failure runs
 * ClassroomActivity$34$2.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;
import com.obnelor.talklive.imsdk.interfaces.OnIMCommandListener;

class ClassroomActivity$34 implements OnIMCommandListener {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$34(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(CourseRoomInfo courseRoomInfo) {
        this.activity.runOnUiThread(new ClassroomActivity$34$1(this, courseRoomInfo));
    }

    public void onFailure(String error) {
        this.activity.runOnUiThread(new ClassroomActivity$34$2(this));
    }
}
