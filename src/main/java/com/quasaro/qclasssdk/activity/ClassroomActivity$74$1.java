/*
 * Runs on the UI thread after ClassroomActivity$74 removes a user. It rebuilds and re-sorts the
 * member list when an adapter exists. Outside room type 3, it lets the host or a type-3 user show
 * the remaining video at mCurrentMultiVideoNum, or it clears the remote view when no user ids
 * remain.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.sort.SortUtils;

import java.util.Collections;

class ClassroomActivity$74$1 implements Runnable {
	final ClassroomActivity$74 listener;

	ClassroomActivity$74$1(ClassroomActivity$74 listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener.activity.mSortMemberAdapter != null) {
			listener.activity.mSourceDateList = SortUtils.filledData(listener.activity.mCharacterParser,
					listener.activity.mUserInfoList);
			Collections.sort(listener.activity.mSourceDateList, listener.activity.mPinyinComparator);
			listener.activity.mSortMemberAdapter.updateListView(listener.activity.mSourceDateList);
		}

		if (listener.activity.mRoomType != 3) {
			if (listener.activity.mUserID == listener.activity.mHostID || listener.activity.mUserType == 3) {
				if (listener.activity.mUserIdLists.size() > 0) {
					// The index is -1 when the removed user was at index 0 and was current. It is
					// clamped to 0, so the first remaining id is shown.
					listener.activity.mCurrentMultiVideoNum = listener.activity.mCurrentMultiVideoNum < 0
							? 0 : listener.activity.mCurrentMultiVideoNum;
					// The chosen remote user's video is attached to the local video container.
					EasyLiveHelper.setupRemoteVideo(Integer.parseInt(listener.activity.mUserIdLists
							.get(listener.activity.mCurrentMultiVideoNum)), listener.activity.mFlLocalVideoViewContainer
							, false);
				} else {
					// With no ids left, the remote container is emptied and a default image
					// becomes its background.
					listener.activity.mFlRemoteVideoViewContainer.removeAllViews();
					listener.activity.mLlRemoteVideoContainer.setBackgroundResource(R.drawable.defautteacherimage);
				}
			}
		}
	}
}
