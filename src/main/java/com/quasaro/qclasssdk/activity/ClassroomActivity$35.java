/*
 * Applies a date and a validity flag to the classroom. On tablet devices the date is shown on the
 * timer view. When the flag is false, a dialog opens that can't be dismissed and that ends the
 * activity when confirmed.
 */
package com.quasaro.qclasssdk.activity;

import android.app.AlertDialog;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$35 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;
    final /* synthetic */ String dateTime;
    final /* synthetic */ boolean valid;

    ClassroomActivity$35(ClassroomActivity activity, String dateTime, boolean valid) {
        this.activity = activity;
        this.dateTime = dateTime;
        this.valid = valid;
    }

    public void run() {
        if(this.activity.isTabDevice()) {
            this.activity.mTimerView.setDate(this.dateTime);
        }

        if(!this.valid) {
            // The dialog is shown first and then made non-cancelable by outside touch or Back. The
            // key listener also swallows Back, so the button, which calls finish(), is the way
            // out.
            AlertDialog dialog = (new android.app.AlertDialog.Builder(this.activity)).setTitle(this.activity.getResources().getString(R.string.course_agreement_has_lapsed)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.activity.getResources().getString(R.string.course_sure), new ClassroomActivity$35$1(this)).show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new ClassroomActivity$35$2(this));
        }

    }
}
