/*
 * Puts the limit-all menu button into its allowed look for user type 3: allow-talk icon, not
 * selected, enabled.
 */
package com.quasaro.qclasssdk.activity;

import android.support.v4.content.ContextCompat;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$50$3 implements Runnable {
    final ClassroomActivity$50 parent;

    ClassroomActivity$50$3(ClassroomActivity$50 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Other user types leave the button alone. ClassroomActivity$50 may post this once for
        // each menu entry when allowtalk targets -1, and every run applies the same state.
        if (this.parent.activity.mUserType == 3) {
            this.parent.activity.promotedActionsLibrary.menuLimitAllButton.setImageDrawable(ContextCompat.getDrawable(this.parent.activity.getApplicationContext(), R.drawable.ic_menu_allowtalk));
            this.parent.activity.promotedActionsLibrary.menuLimitAllButton.setSelected(false);
            this.parent.activity.promotedActionsLibrary.menuLimitAllButton.setEnabled(true);
        }

    }
}
