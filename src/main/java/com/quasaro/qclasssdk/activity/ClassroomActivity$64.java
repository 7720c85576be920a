/*
 * Runnable that switches the floating action menu between locked and unlocked. When status is true
 * it disables the role-dependent buttons, drops draw mode back to scale, closes the menu and sets
 * the whiteboard model; when false it re-enables the same buttons, opens the menu and recomputes
 * whether the file button is shown. Which buttons are touched depends on mUserType, mRoomType,
 * whether the user is the host and whether the device is a tablet.
 */
package com.quasaro.qclasssdk.activity;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obnelor.graffitiview.view.DrawableWebView;
import com.quasaro.qclasssdk.R;

/**
 * status 为 true 时禁用菜单按钮并收起菜单，
 * 为 false 时启用菜单按钮并展开菜单
 */
class ClassroomActivity$64 implements Runnable {
    final ClassroomActivity activity;
    final boolean status;

    ClassroomActivity$64(ClassroomActivity activity, boolean status) {
  this.activity = activity;
        this.status = status;
 }

 public void run() {
  if (status) {
            // Nothing is done before the menu exists; both branches stop here while
            // promotedActionsLibrary is still null.
            if (activity.promotedActionsLibrary == null) {
                return;
            }

            activity.promotedActionsLibrary.mainImageButton.setEnabled(false);
            // If draw mode was on, it is cleared here so the web view is not left in DRAW while
            // its toggle is disabled.
            if (activity.promotedActionsLibrary.meunEditButton.isSelected()) {
                activity.promotedActionsLibrary.meunEditButton.setSelected(false);
                activity.promotedActionsLibrary.meunEditButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_edit_uncheck));
                activity.mWebView.setMode(DrawableWebView.Mode.SCALE);
            }
            // User type 3 keeps edit and camera enabled; for that type in a room other than type
            // 1, limit-all and file are disabled instead.
            if (activity.mUserType != 3) {
                activity.promotedActionsLibrary.meunEditButton.setEnabled(false);
                activity.promotedActionsLibrary.menuCameraButton.setEnabled(false);
            } else if(activity.mRoomType != 1){
                activity.promotedActionsLibrary.menuLimitAllButton.setEnabled(false);
                activity.promotedActionsLibrary.menuFileButton.setEnabled(false);
            }

            // Host buttons are disabled on top of the role-based ones: lock in room type 1,
            // limit-all otherwise, plus file and clear, with undo and redo only on tablets.
            if(activity.mUserID == activity.mHostID){
                if(activity.mRoomType == 1){
                    activity.promotedActionsLibrary.menuLockButton.setEnabled(false);
                }else {
                    activity.promotedActionsLibrary.menuLimitAllButton.setEnabled(false);
                }
                activity.promotedActionsLibrary.menuFileButton.setEnabled(false);
                activity.promotedActionsLibrary.menuClearButton.setEnabled(false);
                if(activity.isTabDevice()){
                	activity.promotedActionsLibrary.menuRevokeButton.setEnabled(false);
                	activity.promotedActionsLibrary.menuReveserRevocationButton.setEnabled(false);
                }
            }
            // Closes the menu only when it is open, keeping isMenuOpened in step with the
            // animation.
            if (activity.promotedActionsLibrary.isMenuOpened) {
                activity.promotedActionsLibrary.closePromotedActions().start();
                activity.promotedActionsLibrary.isMenuOpened = false;
            }
            activity.promotedActionsLibrary.mainImageButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_add_check));
            activity.mGraffitiInstance.setWhiteBroadModel(true);
        } else {
            if (activity.promotedActionsLibrary == null) {
                return;
            }

            activity.promotedActionsLibrary.mainImageButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_add_check));
            activity.promotedActionsLibrary.mainImageButton.setEnabled(true);
            // Re-enables exactly the buttons the other branch disables, using the same user type,
            // room type, host and tablet checks.
            if (activity.mUserType != 3) {
                activity.promotedActionsLibrary.meunEditButton.setEnabled(true);
                activity.promotedActionsLibrary.menuCameraButton.setEnabled(true);
            } else if(activity.mRoomType != 1){
                activity.promotedActionsLibrary.menuLimitAllButton.setEnabled(true);
                activity.promotedActionsLibrary.menuFileButton.setEnabled(true);
            }
            if(activity.mUserID == activity.mHostID){
                if(activity.mRoomType == 1){
                    activity.promotedActionsLibrary.menuLockButton.setEnabled(true);
                }else {
                    activity.promotedActionsLibrary.menuLimitAllButton.setEnabled(true);
                }
                activity.promotedActionsLibrary.menuFileButton.setEnabled(true);
                activity.promotedActionsLibrary.menuClearButton.setEnabled(true);
                if(activity.isTabDevice()){
                	activity.promotedActionsLibrary.menuRevokeButton.setEnabled(true);
                	activity.promotedActionsLibrary.menuReveserRevocationButton.setEnabled(true);
                }
            }
            if (!activity.promotedActionsLibrary.isMenuOpened) {
                activity.promotedActionsLibrary.openPromotedActions().start();
                activity.promotedActionsLibrary.isMenuOpened = true;
            }
            // Same rule as the menu click handler: the file button is shown to user type 2 with
            // mAnchor, the host, or user type 3, and hidden otherwise; visibility goes through
            // runOnUiThread while setEnabled runs at once.
            if ((activity.mUserType == 2 && activity.mAnchor) || activity.mUserID == activity.mHostID || activity.mUserType == 3) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.promotedActionsLibrary.menuFileButton.setVisibility(View.VISIBLE);
                    }
                });
                activity.promotedActionsLibrary.menuFileButton.setEnabled(true);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.promotedActionsLibrary.menuFileButton.setVisibility(View.GONE);
                    }
                });
            }
            // The menu was opened just above with the flag set, so this block does not start the
            // animation a second time in one run.
            if (!activity.promotedActionsLibrary.isMenuOpened) {
                activity.promotedActionsLibrary.openPromotedActions().start();
                activity.promotedActionsLibrary.isMenuOpened = true;
            }
        }
 }
}
