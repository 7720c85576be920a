/*
 * Runnable that refreshes the music panel from one playback snapshot: both time labels, the seek
 * bar and, on stop, the play icon.
 */
package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.R;

import java.text.SimpleDateFormat;

/**
 * 更新音频播放进度
 * 
 * @param duration
 *            音频总时长
 * @param currentPosition
 *            当前播放时间点
 * @param status
 *            音频播放状态
 */
class ClassroomActivity$62 implements Runnable {
	final ClassroomActivity activity;
	final SimpleDateFormat timeFormat;
	final int duration;
	final int currentPosition;
	final String status;
 ClassroomActivity$62(ClassroomActivity activity, SimpleDateFormat timeFormat, int duration, int currentPosition, String status) {
  this.activity = activity;
        this.timeFormat = timeFormat;
        this.duration = duration;
        this.currentPosition = currentPosition;
        this.status = status;
 }

 public void run(){
        // The int is boxed and SimpleDateFormat treats it as epoch milliseconds, so with a
        // minutes:seconds pattern 65000 prints as 01:05.
        activity.mTvMusicDuration.setText(timeFormat.format(duration));
        activity.mTvMusicCurrentTime.setText(timeFormat.format(currentPosition));
        // Max is set before progress so the new position is not clamped to an older, smaller max;
        // any status other than "stop" leaves the icon as it is.
        activity.mSpbMusic.setMax(duration);
        activity.mSpbMusic.setProgress(currentPosition);
  if(status.equals("stop")){
    activity.mIvMusicPlayPause.setImageResource(R.drawable.selector_music_play);
        }
 }
}
