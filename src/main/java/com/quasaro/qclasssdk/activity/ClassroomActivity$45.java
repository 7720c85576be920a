/*
 * Resets music playback and the remote video panel to their idle look, then schedules delayed
 * leave-channel work on the activity's timerHandler. It reads isVideoMode, mUserType and mRoomType
 * from the activity and writes mAnchorLeaveChannelTime.
 */
package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.R;

class ClassroomActivity$45 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$45(ClassroomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Music is released first, then the progress bar and both time labels go back to zero so
        // the panel shows an idle track.
        this.activity.mGraffitiInstance.musicRelease();
        this.activity.IsPlaying = false;
        this.activity.mSpbMusic.setProgress(0.0F);
        this.activity.mTvMusicCurrentTime.setText("00:00");
        this.activity.mTvMusicDuration.setText("00:00");
        this.activity.mFlRemoteVideoViewContainer.removeAllViews();
        // isVideoMode picks the placeholder: the teacher image in video mode, the audio background
        // otherwise.
        this.activity.mFlRemoteVideoViewContainer.setBackgroundResource(this.activity.isVideoMode ? R.drawable.defautteacherimage : R.drawable.max_audio_background);
        this.activity.mAnchorLeaveChannelTime = System.currentTimeMillis();
        // The leave-channel runnable fires 1,500,000 ms (25 minutes) after this reset; user type 2
        // in room type 1 also gets the stop-record runnable after the same delay.
        this.activity.timerHandler.postDelayed(this.activity.mLeaveChannealRunnable, 1500000L);
        if (this.activity.mUserType == 2 && this.activity.mRoomType == 1) {
            this.activity.timerHandler.postDelayed(this.activity.mStopRecordRunnable, 1500000L);
        }

        // The same condition drives both calls. It is true unless the user type is 3, or the user
        // type is 2 outside room type 3. Example: type 2 in room 1 gives false, so
        // showOrHideMenu(false) runs and frameLayoutMenu becomes VISIBLE (0); a true result makes
        // it GONE (8).
        this.activity.showOrHideMenu(this.activity.mUserType != 3 && (this.activity.mUserType != 2 || this.activity.mRoomType == 3));
        this.activity.frameLayoutMenu.setVisibility(this.activity.mUserType != 3 && (this.activity.mUserType != 2 || this.activity.mRoomType == 3) ? 8 : 0);
    }
}
