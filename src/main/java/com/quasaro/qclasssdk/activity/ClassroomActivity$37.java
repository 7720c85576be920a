/*
 * In room type 3 only, resets the member count to the size of mUserInfoList and shows it as the
 * member label plus the count in parentheses, e.g. four entries give label(4).
 */
package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$37 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$37(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if(this.activity.mRoomType == 3) {
            this.activity.mMemberNumber = this.activity.mUserInfoList.size();
            this.activity.mTvMemberNumber.setText(this.activity.getString(R.string.course_detail_member) + "(" + this.activity.mMemberNumber + ")");
        }

    }
}
