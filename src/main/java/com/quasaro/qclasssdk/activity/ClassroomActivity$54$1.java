/*
 * Positive-button listener for the dialog built in ClassroomActivity$54; any click finishes the
 * classroom activity.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

class ClassroomActivity$54$1 implements DialogInterface.OnClickListener {
    final ClassroomActivity$54 parent;

    ClassroomActivity$54$1(ClassroomActivity$54 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.activity.finish();
    }
}
