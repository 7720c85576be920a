/*
 * Handles a tap in the operation menu shown for one user. It finds that user's entry in
 * activity.mOperationMenuBeanList by userId. Depending on the tapped position, it toggles the
 * stored lock, speak, mic or camera flag and calls the matching activity method, or it removes the
 * user or changes the host, and then it closes the menu dialog.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;
import android.widget.AdapterView;

class ClassroomActivity$72 implements AdapterView.OnItemClickListener {
	final ClassroomActivity activity;
	final String userId;

	ClassroomActivity$72(ClassroomActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every entry with a matching id is handled, so duplicate entries would each be toggled
		// and would each close the dialog. userId must be a decimal integer string for the
		// parseInt calls.
		for (int i = 0; i < activity.mOperationMenuBeanList.size(); i++) {
			if (activity.mOperationMenuBeanList.get(i).getUseId().equals(userId)) {
				// menu positions: 0 lock / change host, 1 speak, 2 kick out, 3 mic, 4 camera
				if (position == 0) {
					// Position 0 depends on the room type: type 2 toggles the lock and type 3
					// hands over host. For other types the tap only closes the menu.
					if (activity.mRoomType == 2) {
						boolean lockStatus = activity.mOperationMenuBeanList.get(i).isLockStatus();
						activity.mOperationMenuBeanList.get(i).setLockStatus(!lockStatus);
						// The old value is passed, not the new one. A locked user (true) is
						// flipped to false, and unLockUser receives true; the same pattern holds
						// for speak, mic and camera.
						activity.unLockUser(lockStatus, Integer.parseInt(userId));
					} else if (activity.mRoomType == 3) {
						activity.changeHost("changehost", Integer.parseInt(userId));
					}
				} else if (position == 1) {
					boolean speakStatus = activity.mOperationMenuBeanList.get(i).isSpeakStatus();
					activity.mOperationMenuBeanList.get(i).setSpeakStatus(!speakStatus);
					activity.limitSpeak(speakStatus, Integer.parseInt(userId));
				} else if (position == 2) {
					activity.eliminate("goout", Integer.parseInt(userId));
				} else if (position == 3) {
					boolean micStatus = activity.mOperationMenuBeanList.get(i).isMicStatus();
					activity.mOperationMenuBeanList.get(i).setMicStatus(!micStatus);
					activity.micVideoControl("mic", micStatus, Integer.parseInt(userId));
				} else if (position == 4) {
					boolean videoStatus = activity.mOperationMenuBeanList.get(i).isVideoStatus();
					activity.mOperationMenuBeanList.get(i).setVideoStatus(!videoStatus);
					activity.micVideoControl("camera", videoStatus, Integer.parseInt(userId));
				}
				activity.mOperationMenuDialog.dismiss();
			}
		}
	}
}
