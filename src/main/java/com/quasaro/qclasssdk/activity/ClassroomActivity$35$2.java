/*
 * Key handler for the lapsed-agreement dialog. It returns true, consuming the key, only for the
 * first press of Back (key code 4 with repeat count 0).
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ClassroomActivity$35$2 implements DialogInterface.OnKeyListener {
    final /* synthetic */ ClassroomActivity$35 task;

    ClassroomActivity$35$2(ClassroomActivity$35 task) {
        this.task = task;
    }

    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        return keyCode == 4 && event.getRepeatCount() == 0;
    }
}
