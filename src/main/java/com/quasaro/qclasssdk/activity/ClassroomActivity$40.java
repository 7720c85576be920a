/*
 * Redraws the video indicator for the current index and uid count. While member_pressed is set, it
 * also rebuilds the member list from mUserInfoList, sorts it with mPinyinComparator and hands it
 * to the adapter.
 */
package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.utils.sort.SortUtils;

import java.util.Collections;

//刷新视频指示器和成员列表
class ClassroomActivity$40 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$40(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.drawIndicator(this.activity.mCurrentMultiVideoNum, this.activity.mUserIdLists.size());
        if(this.activity.member_pressed) {
            this.activity.mSourceDateList = SortUtils.filledData(this.activity.mCharacterParser, this.activity.mUserInfoList);
            // Sorting happens before updateListView, so the adapter receives the ordered list.
            Collections.sort(this.activity.mSourceDateList, this.activity.mPinyinComparator);
            this.activity.mSortMemberAdapter.updateListView(this.activity.mSourceDateList);
        }

    }
}
