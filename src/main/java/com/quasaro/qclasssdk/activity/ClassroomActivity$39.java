/*
 * Rebuilds the multi-video indicator: a row of dots plus the name of the user whose video is
 * selected. Both stay hidden or empty unless size exceeds 1. The name comes from matching
 * mUserInfoList entries against the uid in mUserIdLists at the activity's current index. One dot
 * is added per video, blue at the given index and gray elsewhere.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.MemberInfo;
import com.quasaro.qclasssdk.utils.DensityUtil;

import java.util.Iterator;

class ClassroomActivity$39 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;
    final /* synthetic */ int size;
    final /* synthetic */ int currentMultiVideoNum;

    ClassroomActivity$39(ClassroomActivity activity, int size, int currentMultiVideoNum) {
        this.activity = activity;
        this.size = size;
        this.currentMultiVideoNum = currentMultiVideoNum;
    }

    public void run() {
        // Old dots are removed and the name is hidden (GONE) first, so a size of 0 or 1 leaves no
        // indicator.
        this.activity.mLlVideoIndicator.removeAllViews();
        this.activity.mTvNameIndicator.setVisibility(8);
        String userName = "";
        if(this.size > 1) {
            this.activity.mTvNameIndicator.setVisibility(0);
            // The name stays empty here, the slot where ClassroomActivity$32 shows the local
            // camera.
            if(this.activity.mUserType == 2 && this.activity.mCurrentMultiVideoNum == 0) {
                userName = "";
            } else {
                Iterator iterator = this.activity.mUserInfoList.iterator();

                while(iterator.hasNext()) {
                    MemberInfo.ListBean bean = (MemberInfo.ListBean)iterator.next();
                    // The loop doesn't stop at a match, so if several entries share the uid the
                    // last name wins; with no match the name stays empty.
                    if(bean.getUserid().equals(this.activity.mUserIdLists.get(this.activity.mCurrentMultiVideoNum))) {
                        userName = bean.getUsername();
                    }
                }
            }

            this.activity.mTvNameIndicator.setText(userName);

            // Each dot is 5 dp square with a 5 dp left margin, converted to pixels by DensityUtil;
            // e.g. size 3 with index 1 gives gray, blue, gray.
            for(int i = 0; i < this.size; ++i) {
                ImageView view = new ImageView(this.activity);
                int width = DensityUtil.dip2px(this.activity, 5.0F);
                int height = DensityUtil.dip2px(this.activity, 5.0F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.leftMargin = DensityUtil.dip2px(this.activity, 5.0F);
                if(i == this.currentMultiVideoNum) {
                    view.setImageResource(R.drawable.shape_indicator_blue);
                } else {
                    view.setImageResource(R.drawable.shape_indicator_gray);
                }

                this.activity.mLlVideoIndicator.addView(view, params);
            }
        }

    }
}
