/*
 * Handles an upload result on the UI thread. A successful result starts a CheckFileDirTask for the
 * returned extra file id and the original file name. A failed one shows the result code as a
 * toast, and the progress dialog is closed in both cases.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.quasaro.qclasssdk.bean.UploadFileReultBean;
import com.quasaro.qclasssdk.utils.LogUtil;

class ClassroomActivity$70$1 implements Runnable {
	final ClassroomActivity$70 listener;
	final UploadFileReultBean uploadFileReultBean;

	ClassroomActivity$70$1(ClassroomActivity$70 listener, UploadFileReultBean uploadFileReultBean) {
		this.listener = listener;
		this.uploadFileReultBean = uploadFileReultBean;
	}

	@Override
	public void run() {
		if (uploadFileReultBean.isResult()) {
			String fileID = uploadFileReultBean.getFileID();
			String fileExID = uploadFileReultBean.getFileExID();
			LogUtil.e("textbook", "success fileID: " + fileID + "||fileExID: " + fileExID);
			// fileExID, not fileID, is parsed and passed on, so it must be a decimal integer
			// string. The task is stored in mCheckFileDirTask before it starts.
			listener.activity.mCheckFileDirTask = listener.activity.new CheckFileDirTask(Integer.parseInt(fileExID), listener.fileName);
			listener.activity.mCheckFileDirTask.start();
		} else {
			Toast.makeText(listener.activity, uploadFileReultBean.getCode(), Toast.LENGTH_SHORT).show();
		}
		listener.dialog.dismiss();
	}
}
