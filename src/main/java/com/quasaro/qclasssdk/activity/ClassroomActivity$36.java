/*
 * Shows a short toast with the course_detail_user_enter text, using the activity as context and
 * its resources for the string.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.quasaro.qclasssdk.R;

//提示有用户加入教室
class ClassroomActivity$36 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$36(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_user_enter), 0).show();
    }
}
