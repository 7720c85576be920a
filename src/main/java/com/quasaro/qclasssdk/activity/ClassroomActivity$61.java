/*
 * Runnable that switches the shared content area between the whiteboard and the music panel, and
 * for an audio file looks up its name in mFileInfoList.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

import com.obnelor.talklive.imsdk.bean.FileInfo;

/**
 * data 为 whiteboard 时显示白板，否则按文件ID显示音频文件名
 */
class ClassroomActivity$61 implements Runnable {
    final ClassroomActivity activity;
    final String data;

    ClassroomActivity$61(ClassroomActivity activity, String data) {
  this.activity = activity;
        this.data = data;
 }

 public void run() {
  if (data.equals("whiteboard")) {
   activity.mRlMusic.setVisibility(View.GONE);
   activity.mGraffitiContainer.setVisibility(View.VISIBLE);
  } else {
   activity.mRlMusic.setVisibility(View.VISIBLE);
   activity.mGraffitiContainer.setVisibility(View.GONE);
   if (activity.mFileInfoList != null) {
    for (int i = 0, len = activity.mFileInfoList.size(); i < len; i++) {
     FileInfo fileInfo = activity.mFileInfoList.get(i);
            // Any data other than "whiteboard" must be a numeric file ID or parseInt throws; the
            // loop keeps going after a match, so the last matching entry wins, and with no match
            // the previous mMusicFileName is shown.
            if (fileInfo.getFileID() == Integer.parseInt(data)) {
      activity.mMusicFileName = fileInfo.getFileName();
     }
    }
    activity.mTvMusicName.setText(activity.mMusicFileName);
   }
  }
}
}
