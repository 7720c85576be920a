/*
 * Positive-button listener for the account-locked dialog in ClassroomActivity$55; any click
 * finishes the classroom activity.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

class ClassroomActivity$55$1 implements DialogInterface.OnClickListener {
    final ClassroomActivity$55 parent;

    ClassroomActivity$55$1(ClassroomActivity$55 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.activity.finish();
    }
}
