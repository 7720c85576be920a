/*
 * Updates both video areas when live video is switched on, after a short toast. The large
 * container shows this user's camera if this user is the host. Otherwise it shows the remote
 * stream for mRemoteStreamUid, or a default image when that uid is 0. The small container shows
 * the local camera or one uid from mUserIdLists, then the indicator dots are redrawn.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.LogUtil;

//直播画面已开启
class ClassroomActivity$32 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$32(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_video), 0).show();
        if(this.activity.mUserID == this.activity.mHostID) {
            EasyLiveHelper.setupLocalVideo(this.activity.mFlRemoteVideoViewContainer, false);
        } else if(this.activity.mRemoteStreamUid != 0) {
            EasyLiveHelper.setupRemoteVideo(this.activity.mRemoteStreamUid, this.activity.mFlRemoteVideoViewContainer, false);
        } else {
            this.activity.mFlRemoteVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
        }

        // In this case the small container shows this user's own camera. Otherwise it shows the
        // uid in mUserIdLists at mCurrentMultiVideoNum, or a default image when the list is empty.
        if(this.activity.mUserType == 2 && this.activity.mCurrentMultiVideoNum == 0) {
            EasyLiveHelper.setupLocalVideo(this.activity.mFlLocalVideoViewContainer, false);
        } else {
            LogUtil.e("mUserIdLists", "mUserIdLists:" + this.activity.mUserIdLists.size());
            if(this.activity.mUserIdLists.size() > 0) {
                // A negative index is clamped before lookup, e.g. -1 becomes 0 and the first
                // listed uid is shown. List entries are uid strings parsed to int.
                this.activity.mCurrentMultiVideoNum = this.activity.mCurrentMultiVideoNum < 0?0:this.activity.mCurrentMultiVideoNum;
                EasyLiveHelper.setupRemoteVideo(Integer.parseInt((String)this.activity.mUserIdLists.get(this.activity.mCurrentMultiVideoNum)), this.activity.mFlLocalVideoViewContainer, false);
            } else {
                this.activity.mFlLocalVideoViewContainer.removeAllViews();
                this.activity.mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
            }
        }

        // Runs on every path, using the possibly clamped index and the current list size.
        this.activity.drawIndicator(this.activity.mCurrentMultiVideoNum, this.activity.mUserIdLists.size());
    }
}
