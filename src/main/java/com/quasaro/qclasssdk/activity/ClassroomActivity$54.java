/*
 * Shows an info dialog titled with the quit-by-reuse string. It cannot be dismissed by outside
 * touches, cancel or a first back press, and its single button finishes the activity through
 * ClassroomActivity$54$1.
 */
package com.quasaro.qclasssdk.activity;

import android.support.v7.app.AlertDialog;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$54 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$54(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped once the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!this.activity.isFinishing()) {
            AlertDialog dialog = (new AlertDialog.Builder(this.activity)).setTitle(this.activity.getResources().getString(R.string.course_detail_quit_by_reuse)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.activity.getResources().getString(R.string.course_sure), new ClassroomActivity$54$1(this)).show();
            // These three calls block outside touches, cancel and the first back press, leaving
            // the button as the way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new ClassroomActivity$54$2(this));
        }

    }
}
