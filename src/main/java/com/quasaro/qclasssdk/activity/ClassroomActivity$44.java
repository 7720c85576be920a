/*
 * Handles a user leaving the room, and in room type 3 lowers the member count. A toast with the
 * leaver's name appears only for leaveType 1 and never for this user's own uid. In room type 3
 * only the host's departure is announced; elsewhere it is announced for account types other than 3
 * and 4. The task then rebuilds the small video area and indicator while isVideoMode is set, and
 * removes the leaver's entries from mOperationMenuBeanList. Last, it refreshes the sorted member
 * list when member_pressed is set.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.OperationMenuBean;
import com.quasaro.qclasssdk.utils.sort.SortUtils;

import java.util.Collections;

class ClassroomActivity$44 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;
    final /* synthetic */ int uId;
    final /* synthetic */ int leaveType;
    final /* synthetic */ String name;
    final /* synthetic */ int accountType;

    ClassroomActivity$44(ClassroomActivity activity, int uId, int leaveType, String name, int accountType) {
        this.activity = activity;
        this.uId = uId;
        this.leaveType = leaveType;
        this.name = name;
        this.accountType = accountType;
    }

    public void run() {
        if(this.activity.mRoomType == 3) {
            TextView tvMemberNumber = this.activity.mTvMemberNumber;
            // Mirrors the increment in ClassroomActivity$41; the new value is stored before it is
            // shown.
            int memberNumber = this.activity.mMemberNumber - 1;
            this.activity.mMemberNumber = memberNumber;
            tvMemberNumber.setText(this.activity.getString(R.string.course_detail_member) + "(" + memberNumber + ")");
            if(this.uId == this.activity.mHostID && this.activity.mUserID != this.uId && this.leaveType == 1) {
                Toast.makeText(this.activity.getApplicationContext(), this.name + this.activity.getResources().getString(R.string.course_detail_user_leave_room), 0).show();
            }
        } else if(this.accountType != 4 && this.accountType != 3 && this.activity.mUserID != this.uId && this.leaveType == 1) {
            Toast.makeText(this.activity.getApplicationContext(), this.name + this.activity.getResources().getString(R.string.course_detail_user_leave_room), 0).show();
        }

        if (this.activity.isVideoMode) {
            // Same choice as ClassroomActivity$32: the local camera for user type 2 at index 0,
            // else the uid at the clamped index, else the default image when no uids remain.
            if (this.activity.mUserType == 2 && this.activity.mCurrentMultiVideoNum == 0) {
                EasyLiveHelper.setupLocalVideo(this.activity.mFlLocalVideoViewContainer, false);
            } else if (this.activity.mUserIdLists.size() > 0) {
                // A negative index is clamped to 0, e.g. -1 shows the first remaining uid.
                this.activity.mCurrentMultiVideoNum = this.activity.mCurrentMultiVideoNum < 0 ? 0 : this.activity.mCurrentMultiVideoNum;
                EasyLiveHelper.setupRemoteVideo(Integer.parseInt((String) this.activity.mUserIdLists.get(this.activity.mCurrentMultiVideoNum)), this.activity.mFlLocalVideoViewContainer, false);
            } else {
                this.activity.mFlLocalVideoViewContainer.removeAllViews();
                this.activity.mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
            }

            this.activity.drawIndicator(this.activity.mCurrentMultiVideoNum, this.activity.mUserIdLists.size());
        }

        //移除离开用户的操作菜单项
        for(int i = 0; i < this.activity.mOperationMenuBeanList.size(); ++i) {
            // Menu entries hold the uid as a string, so the int uid becomes text by adding it to
            // an empty string, e.g. 42 becomes "42".
            if(((OperationMenuBean)this.activity.mOperationMenuBeanList.get(i)).getUseId().equals("" + this.uId)) {
                this.activity.mOperationMenuBeanList.remove(i);
            }
        }

        if(this.activity.member_pressed) {
            this.activity.mSourceDateList = SortUtils.filledData(this.activity.mCharacterParser, this.activity.mUserInfoList);
            Collections.sort(this.activity.mSourceDateList, this.activity.mPinyinComparator);
            this.activity.mSortMemberAdapter.updateListView(this.activity.mSourceDateList);
            // The adapter also gets the activity's current mAnchorID, a step the join-side refresh
            // in ClassroomActivity$40 doesn't take.
            this.activity.mSortMemberAdapter.mAnchorID = this.activity.mAnchorID;
        }
    }
}
