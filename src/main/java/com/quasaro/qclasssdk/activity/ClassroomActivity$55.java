/*
 * Shows the account-locked dialog at most once per activity: isAccountLocked guards repeats, and
 * the dialog's only button finishes the activity.
 */
package com.quasaro.qclasssdk.activity;

import android.app.AlertDialog;

import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.LogUtil;

class ClassroomActivity$55 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$55(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtil.e("LockAccount", "lockaccount");
        // The flag is flipped to true before the dialog is built and this runnable never resets
        // it, so later runs only write the log line.
        if (!this.activity.isAccountLocked) {
            this.activity.isAccountLocked = !this.activity.isAccountLocked;
            AlertDialog dialog = (new AlertDialog.Builder(this.activity)).setTitle(this.activity.getResources().getString(R.string.course_detail_account_be_locked)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.activity.getResources().getString(R.string.course_sure), new ClassroomActivity$55$1(this)).show();
            // Outside touches, cancel and the first back press are blocked, so the button is the
            // exit.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new ClassroomActivity$55$2(this));
        }

    }
}
