package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keys other than the first back press return false and get the dialog's default handling.
 */
class ClassroomActivity$53 implements DialogInterface.OnKeyListener {
    final ClassroomActivity activity;

    ClassroomActivity$53(ClassroomActivity activity) {
        this.activity = activity;
    }

    // consumes the first back key press so the dialog cannot be dismissed
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == 4 && event.getRepeatCount() == 0;
    }
}
