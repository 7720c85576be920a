/*
 * Handles a user joining the channel, and in room type 3 raises the member count label. If the
 * joiner is the host, the time since mAnchorLeaveChannelTime decides the path. A return within
 * 1,500,000 ms (25 minutes) cancels the pending leave handling; a later return restarts live
 * streaming. For user type 2 in room type 1, recording is restarted and a quick return also
 * cancels the pending stop-recording task. If this user is the host or mAnchor is set, the current
 * web page or file page is sent again.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.TextView;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.LogUtil;

import java.util.Iterator;

//用户加入频道  老师加入
class ClassroomActivity$41 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;
    final /* synthetic */ int uid;

    ClassroomActivity$41(ClassroomActivity activity, int uid) {
        this.activity = activity;
        this.uid = uid;
    }

    public void run() {
        // Assigned and read only inside the host branch.
        long leaveChannelTime;
        if(this.activity.mRoomType == 3) {
            TextView tvMemberNumber = this.activity.mTvMemberNumber;
            // The counter is incremented in place, not recounted from mUserInfoList as
            // ClassroomActivity$37 does.
            this.activity.mMemberNumber=this.activity.mMemberNumber+1;
            tvMemberNumber.setText(this.activity.getString(R.string.course_detail_member) + "(" + this.activity.mMemberNumber + ")");
        }

        if(this.uid == this.activity.mHostID) {
            // Example: a host who left at time T and rejoins at T+600000 ms is under the threshold
            // and keeps the existing stream; at T+1600000 ms the channel is restarted.
            leaveChannelTime = System.currentTimeMillis();
            //leaveChannelTime判断要不要重新拉直播
            //mAnchorLeaveChannelTime老师退出频道时间
            if(leaveChannelTime - this.activity.mAnchorLeaveChannelTime < 1500000L) {
                //老师短时间内重新加入,取消离开频道的处理
                this.activity.timerHandler.removeCallbacks(this.activity.mLeaveChannealRunnable);
            } else {
                //重新拉直播
                EasyLiveHelper.startLiveChannel();
                // After a restart, the local camera is attached to the small container again.
                EasyLiveHelper.setupLocalVideo(this.activity.mFlLocalVideoViewContainer, false);
            }

            if(this.activity.mUserType == 2 && this.activity.mRoomType == 1) {
                //mUserType=2表示老师,重新开启录制服务
                EasyLiveHelper.startRecordService();
                // Same threshold and the same timestamp as above, so both decisions agree.
                if(leaveChannelTime - this.activity.mAnchorLeaveChannelTime < 1500000L) {
                    this.activity.timerHandler.removeCallbacks(this.activity.mStopRecordRunnable);
                }
            }
        }

        if(this.activity.mUserID == this.activity.mHostID || this.activity.mAnchor) {
            LogUtil.e("-----", "mFileId:" + this.activity.mFileId + ",fileDir:" + this.activity.mFileDir + ",mCurrentPage:" + this.activity.mCurrentPage + ",mPageNums:" + this.activity.mPageNums);
            if(this.activity.isWebView) {
                String fileName = "";
                // The web file name is looked up in mCatalogLists by file id. The last matching
                // entry wins, and no match sends an empty name.
                Iterator iterator = this.activity.mCatalogLists.iterator();

                while(iterator.hasNext()) {
                    CatalogBean catalogBean = (CatalogBean)iterator.next();
                    if(this.activity.mFileId == catalogBean.getFileId()) {
                        fileName = catalogBean.getFileName();
                    }
                }
                //发送h5
                this.activity.mGraffitiInstance.sendCurrentWeb(this.activity.mFileId, fileName, this.activity.mFileDir);
            } else {
                //发白板
                this.activity.mGraffitiInstance.doSendCurrentFilePage(this.activity.mFileDir, this.activity.mFileId, this.activity.mCurrentPage, this.activity.mPageNums);
            }
        }

    }
}
