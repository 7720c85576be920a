/*
 * Click handler shared by the floating menu's action buttons, where the view's tag picks the
 * action. Most actions flip a button's selected state and icon, call the matching activity method
 * and show a toast; clear, undo and redo instead ask the graffiti instance for data and send it
 * through IMHelper. Nothing runs while isNetCut is set.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obnelor.graffitiview.view.DrawableWebView;
import com.obnelor.talklive.imsdk.base.IMHelper;
import com.quasaro.qclasssdk.R;

class ClassroomActivity$65 implements View.OnClickListener {
    final ClassroomActivity activity;

    ClassroomActivity$65(ClassroomActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
        // Every action, including purely local ones such as draw mode, is refused with a toast
        // while isNetCut is set.
        if (activity.isNetCut) {
            Toast.makeText(activity, activity.getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
            return;
        }
        // The tag must be a String or this cast throws; a null or unknown tag matches no branch
        // and the click does nothing.
        String key = (String) view.getTag();
        if ("menu_edit".equals(key)) {
            // Whiteboard model is set false before the toggle; entering draw mode leaves it false,
            // exiting sets it back to true.
            if (activity.mGraffitiInstance != null){
                activity.mGraffitiInstance.setWhiteBroadModel(false);
                // The button's selected flag records draw mode: unselected means entering DRAW,
                // selected means returning to SCALE.
                if (!activity.promotedActionsLibrary.meunEditButton.isSelected()) {

                    Toast.makeText(activity.mContext, activity.getResources().getString(R.string.course_detail_graffiti_enter_mode), Toast.LENGTH_SHORT).show();
                    activity.promotedActionsLibrary.meunEditButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_edit_check));
                    activity.promotedActionsLibrary.meunEditButton.setSelected(true);
                    activity.mWebView.setMode(DrawableWebView.Mode.DRAW);
                } else {
                    Toast.makeText(activity.mContext, activity.getResources().getString(R.string.course_detail_graffiti_exit_mode), Toast.LENGTH_SHORT).show();
                    activity.promotedActionsLibrary.meunEditButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_edit_uncheck));
                    activity.promotedActionsLibrary.meunEditButton.setSelected(false);
                    activity.mGraffitiInstance.setWhiteBroadModel(true);
                    activity.mWebView.setMode(DrawableWebView.Mode.SCALE);
                }
            }
        } else if ("menu_camera".equals(key)) {
            // Camera and file choices only open their dialogs; no menu state is changed here.
            activity.showDailogcamera();
        } else if ("menu_lock".equals(key)) {
            // Selected means unlocked here: the first press calls unLockUser(true, 0) and sets
            // isWhiteBoardUnlock, the next press locks again with false.
            if (!activity.promotedActionsLibrary.menuLockButton.isSelected()) {
                activity.promotedActionsLibrary.menuLockButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_unlock));
                activity.promotedActionsLibrary.menuLockButton.setSelected(true);
                activity.unLockUser(true, 0);
                activity.isWhiteBoardUnlock = true;
                Toast.makeText(activity, activity.getResources().getString(R.string.course_detail_opretion_menu_unlock), Toast.LENGTH_SHORT).show();
            } else {
                activity.promotedActionsLibrary.menuLockButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_lock));
                activity.promotedActionsLibrary.menuLockButton.setSelected(false);
                activity.unLockUser(false, 0);
                activity.isWhiteBoardUnlock = false;
                Toast.makeText(activity, activity.getResources().getString(R.string.course_detail_opretion_menu_lock), Toast.LENGTH_SHORT).show();
            }
        } else if ("menu_limitall".equals(key)) {
            // Same toggle pattern for speech: limitSpeak is called with -1 in both directions, and
            // isLimitTalkALL mirrors the selected state.
            if (!activity.promotedActionsLibrary.menuLimitAllButton.isSelected()) {
                activity.promotedActionsLibrary.menuLimitAllButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_limittalk));
                activity.promotedActionsLibrary.menuLimitAllButton.setSelected(true);
                activity.limitSpeak(true, -1);
                activity.isLimitTalkALL = true;
                Toast.makeText(activity, activity.getResources().getString(R.string.course_detail_speak_limit_all), Toast.LENGTH_SHORT).show();
            } else {
                activity.promotedActionsLibrary.menuLimitAllButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_menu_allowtalk));
                activity.promotedActionsLibrary.menuLimitAllButton.setSelected(false);
                activity.limitSpeak(false, -1);
                activity.isLimitTalkALL = false;
                Toast.makeText(activity, activity.getResources().getString(R.string.course_detail_speak_allow_all), Toast.LENGTH_SHORT).show();
            }
        } else if ("menu_file".equals(key)) {
            activity.showFileDialog();
        } else if ("menu_clear".equals(key)) {
            // Clearing waits for confirmation in a dialog; the negative button only closes it.
            new AlertDialog.Builder(activity).setTitle("清屏").setMessage("清屏后不可撤销").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The local board is emptied first, then doClearGraffito builds the clear
                    // data, and only a non-empty result is sent through IMHelper.
                    activity.mGraffitiInstance.doRemoveAll();
                    //白板工具
                    final String whiteboardData = activity.mGraffitiInstance.doClearGraffito("removeall");
                    if(!TextUtils.isEmpty(whiteboardData)){
                        IMHelper.sendWhiteboardData(whiteboardData);
                    }
                }
            }).setNegativeButton("取消", null).show();
        } else if ("menu_revoke".equals(key)) {
            // Undo and redo follow the same pattern: the graffiti instance returns data for the
            // step, which is sent only when non-empty.
            final String revokeGraffiti = activity.mGraffitiInstance.revokeGraffiti();
            if(!TextUtils.isEmpty(revokeGraffiti)){
                IMHelper.sendWhiteboardData(revokeGraffiti);
            }
        } else if ("menu_reverse_revocation".equals(key)) {
            final String reverseRevocationGraffiti = activity.mGraffitiInstance.reverseRevocationGraffiti();
            if(!TextUtils.isEmpty(reverseRevocationGraffiti)){
                IMHelper.sendWhiteboardData(reverseRevocationGraffiti);
            }
        }

    }
}
