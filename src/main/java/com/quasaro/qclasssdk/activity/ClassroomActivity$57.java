/*
 * Runnable that resets the remote video area: it empties the video view container, then shows the
 * default teacher drawable as the outer container's background.
 */
package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.R;

/**
 * 清理远端视频视图并显示默认老师图片
 */
class ClassroomActivity$57 implements Runnable {
    final ClassroomActivity activity;

    ClassroomActivity$57(ClassroomActivity activity) {
  this.activity = activity;
 }

 public void run() {
  activity.mFlRemoteVideoViewContainer.removeAllViews();//清理远端视图
  activity.mLlRemoteVideoContainer.setBackgroundResource(R.drawable.defautteacherimage);
 }
}
