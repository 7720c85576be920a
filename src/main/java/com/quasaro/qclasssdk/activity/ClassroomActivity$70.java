/*
 * Listens to a textbook upload whose progress is shown in a dialog. Progress updates move
 * progressBar and tvProgress. A successful response is converted into an UploadFileReultBean and
 * finished on the UI thread by ClassroomActivity$70$1, while a failure only logs and closes the
 * dialog. fileName is carried through so the follow-up task can use it.
 */
package com.quasaro.qclasssdk.activity;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c.a.j;
import com.obnelor.graffitiview.graffitiHandleInterface.OnUpLoadTextBookListener;
import com.quasaro.qclasssdk.bean.UploadFileReultBean;
import com.quasaro.qclasssdk.utils.LogUtil;

class ClassroomActivity$70 implements OnUpLoadTextBookListener {
	final ClassroomActivity activity;
	final String fileName;
	final Dialog dialog;
	final ProgressBar progressBar;
	final TextView tvProgress;

	ClassroomActivity$70(ClassroomActivity activity, String fileName, Dialog dialog, ProgressBar progressBar,
			TextView tvProgress) {
		this.activity = activity;
		this.fileName = fileName;
		this.dialog = dialog;
		this.progressBar = progressBar;
		this.tvProgress = tvProgress;
	}

	@Override
	public void uploadSuccess(String response) {
		LogUtil.e("textbook", "success: " + response);
		if (activity.mGson == null) {
			activity.mGson = new j();
		}
		UploadFileReultBean uploadFileReultBean = activity.mGson.a(response, UploadFileReultBean.class);
		activity.runOnUiThread(new ClassroomActivity$70$1(this, uploadFileReultBean));
	}

	@Override
	public void uploadProgress(int progress) {
		LogUtil.e("textbook", "progress: " + progress);
		// The value is shown as given: 42 sets the bar to 42 and the label to "42%".
		progressBar.setProgress(progress);
		tvProgress.setText(progress + "%");
	}

	@Override
	public void uploadFailed(String error) {
		LogUtil.e("textbook", "error: " + error);
		// No message is shown on failure, and the dialog is closed straight from this callback
		// rather than through runOnUiThread.
		dialog.dismiss();
	}
}
