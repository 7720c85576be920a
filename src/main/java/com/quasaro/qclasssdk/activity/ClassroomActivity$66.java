/*
 * Click handler for the main menu button: toggles the action menu open or closed, then recomputes
 * whether the file button is visible.
 */
package com.quasaro.qclasssdk.activity;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$66 implements View.OnClickListener {
    final ClassroomActivity activity;

    ClassroomActivity$66(ClassroomActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
        if (activity.promotedActionsLibrary.isMenuOpened) {
            activity.promotedActionsLibrary.closePromotedActions().start();
            activity.promotedActionsLibrary.isMenuOpened = false;
            // Closing the menu also ends draw mode for users whose type is not 3, restoring the
            // edit icon and the whiteboard model.
            if (activity.mUserType != 3) {
                if (activity.promotedActionsLibrary.meunEditButton.isSelected()) {
                    activity.promotedActionsLibrary.meunEditButton.setSelected(false);
                    activity.promotedActionsLibrary.meunEditButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_edit_uncheck));
                    activity.mGraffitiInstance.setWhiteBroadModel(true);
                }
            }
        } else {
            // Opening sets the flag before starting the animation; either path leaves isMenuOpened
            // matching the menu.
            activity.promotedActionsLibrary.isMenuOpened = true;
            activity.promotedActionsLibrary.openPromotedActions().start();
        }
        // Same visibility rule as the menu-lock task, applied on every click in either direction.
        if ((activity.mUserType == 2 && activity.mAnchor) || activity.mUserID == activity.mHostID || activity.mUserType == 3) {
            activity.promotedActionsLibrary.menuFileButton.setVisibility(View.VISIBLE);
        } else {
            activity.promotedActionsLibrary.menuFileButton.setVisibility(View.GONE);
        }
    }
}
