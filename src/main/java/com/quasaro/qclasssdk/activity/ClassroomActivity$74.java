/*
 * Confirm handler for a control command aimed at one user. It sends the command through
 * IMHelper.sendLiveData and removes the user from mUserInfoList and mUserIdLists, adjusting the
 * current video index as it goes. It then posts ClassroomActivity$74$1 to refresh the views.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.obnelor.talklive.imsdk.base.IMHelper;

class ClassroomActivity$74 implements DialogInterface.OnClickListener {
	final ClassroomActivity activity;
	final String command;
	final int userId;

	ClassroomActivity$74(ClassroomActivity activity, String command, int userId) {
		this.activity = activity;
		this.command = command;
		this.userId = userId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand(command, userId, activity.mHostID));
		
		for (int i = 0; i < activity.mUserInfoList.size(); i++) {
			// userId is compared as text, so the stored ids must hold the plain decimal form.
			if (activity.mUserInfoList.get(i).getUserid().equals(userId + "")) {
				activity.mUserInfoList.remove(i);
			}
		}
		// keep the current video index pointing at the same user after removal
		for (int i = 0; i < activity.mUserIdLists.size(); i++) {
			if (activity.mUserIdLists.get(i).equals(userId + "")) {
				activity.mUserIdLists.remove(i);
				// Example: with ids [a, b, c] and current index 2 (c), removing b at i = 1 gives
				// [a, c] and current index 1, which is still c. Removing the current user also
				// decrements the index, so 0 can become -1.
				activity.mCurrentMultiVideoNum = activity.mCurrentMultiVideoNum >= i ? activity.mCurrentMultiVideoNum - 1
						: activity.mCurrentMultiVideoNum;
			}
		}
		activity.runOnUiThread(new ClassroomActivity$74$1(this));
	}
}
