/*
 * Positive button handler for the lapsed-agreement dialog; pressing it finishes the classroom
 * activity.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

class ClassroomActivity$35$1 implements DialogInterface.OnClickListener {
    final /* synthetic */ ClassroomActivity$35 task;

    ClassroomActivity$35$1(ClassroomActivity$35 task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.task.activity.finish();
    }
}
