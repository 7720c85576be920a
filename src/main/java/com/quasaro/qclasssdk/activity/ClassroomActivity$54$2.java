/*
 * Returns true for the back key (code 4) on its first press, consuming it so the dialog stays
 * open; other keys are not consumed.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ClassroomActivity$54$2 implements DialogInterface.OnKeyListener {
    final ClassroomActivity$54 parent;

    ClassroomActivity$54$2(ClassroomActivity$54 parent) {
        this.parent = parent;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == 4 && event.getRepeatCount() == 0;
    }
}
