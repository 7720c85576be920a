/*
 * Shows a reconnect toast with the user's name in front of the course_detail_net_reconnnect text,
 * never for this user's own uid. In room type 3 it appears only when the uid is the host's. In
 * other room types it appears for any account type other than 3 and 4.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$43 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;
    final /* synthetic */ int uid;
    final /* synthetic */ String name;
    final /* synthetic */ int accountType;

    ClassroomActivity$43(ClassroomActivity activity, int uid, String name, int accountType) {
        this.activity = activity;
        this.uid = uid;
        this.name = name;
        this.accountType = accountType;
    }

    public void run() {
        if(this.activity.mRoomType == 3) {
            if(this.uid == this.activity.mHostID && this.activity.mUserID != this.uid) {
                Toast.makeText(this.activity.getApplicationContext(), this.name + this.activity.getResources().getString(R.string.course_detail_net_reconnnect), 0).show();
            }
        } else if(this.accountType != 4 && this.accountType != 3 && this.activity.mUserID != this.uid) {
            Toast.makeText(this.activity.getApplicationContext(), this.name + this.activity.getResources().getString(R.string.course_detail_net_reconnnect), 0).show();
        }


    }
}
