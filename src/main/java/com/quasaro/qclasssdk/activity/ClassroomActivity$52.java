/*
 * Dialog button listener that finishes the classroom activity on any click, whatever dialog or
 * button triggered it.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

class ClassroomActivity$52 implements DialogInterface.OnClickListener {
    final ClassroomActivity activity;

    ClassroomActivity$52(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
