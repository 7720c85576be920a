/*
 * Decides where the video of a newly reported uid, captured at construction, is shown. Room type
 * and host identity choose between the remote container and the local container, and
 * mRemoteStreamUid records the uid placed in the remote one.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;

class ClassroomActivity$56 implements Runnable {
    final ClassroomActivity activity;
    final int uid;

    ClassroomActivity$56(ClassroomActivity activity, int uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void run() {
        // In room type 3, any uid goes to the remote container.
        if (this.activity.mRoomType == 3) {
            this.activity.mRemoteStreamUid = this.uid;
            EasyLiveHelper.setupRemoteVideo(this.uid, this.activity.mFlRemoteVideoViewContainer, false);
        } else if (this.uid == this.activity.mHostID) {
            this.activity.mRemoteStreamUid = this.uid;
            EasyLiveHelper.setupRemoteVideo(this.uid, this.activity.mFlRemoteVideoViewContainer, false);
        } else if (this.activity.mUserType != 2 && this.activity.mUserIdLists != null && this.activity.mUserIdLists.size() > 0) {
            if (this.activity.mUserType == 2 && this.activity.mCurrentMultiVideoNum == 0) {
                EasyLiveHelper.setupLocalVideo(this.activity.mFlLocalVideoViewContainer, false);
            } else if (this.activity.mUserIdLists.size() > 0) {
                // A negative index becomes 0 first; for example, -1 shows the first listed user.
                // The list entry is parsed as an int, so a non-numeric entry throws.
                this.activity.mCurrentMultiVideoNum = this.activity.mCurrentMultiVideoNum < 0 ? 0 : this.activity.mCurrentMultiVideoNum;
                EasyLiveHelper.setupRemoteVideo(Integer.parseInt((String) this.activity.mUserIdLists.get(this.activity.mCurrentMultiVideoNum)), this.activity.mFlLocalVideoViewContainer, false);
            }
        }

    }
}
