/*
 * Switches the classroom to audio-only display when live video is turned off. It shows a toast,
 * then empties both video containers and gives each the audio background image.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.quasaro.qclasssdk.R;

//直播画面已关闭
class ClassroomActivity$33 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$33(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_audio), 0).show();
        this.activity.mFlRemoteVideoViewContainer.removeAllViews();
        this.activity.mFlRemoteVideoViewContainer.setBackgroundResource(R.drawable.max_audio_background);
        this.activity.mFlLocalVideoViewContainer.removeAllViews();
        this.activity.mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.max_audio_background);
    }
}
