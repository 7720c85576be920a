/*
 * Receives the outcome of a hash check for one local path. A successful response is converted into
 * a CheckFileStateResultBean and handed to the UI thread. A failed check uploads the path
 * directly.
 */
package com.quasaro.qclasssdk.activity;

import com.c.a.j;
import com.obnelor.graffitiview.graffitiHandleInterface.OnCheckFileHashListener;
import com.quasaro.qclasssdk.bean.CheckFileStateResultBean;
import com.quasaro.qclasssdk.utils.LogUtil;

class ClassroomActivity$69 implements OnCheckFileHashListener {
	final ClassroomActivity activity;
	final String path;

	ClassroomActivity$69(ClassroomActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void checkSuccess(String response) {
		LogUtil.e("checkFileHash", "success: " + response);
		// mGson is created on first use and kept on the activity, so later callbacks reuse it.
		if (activity.mGson == null) {
			activity.mGson = new j();
		}
		CheckFileStateResultBean fileCheckBean = activity.mGson.a(response, CheckFileStateResultBean.class);
		// Views are touched only inside the posted runnable, not in this callback.
		activity.runOnUiThread(new ClassroomActivity$69$1(this, fileCheckBean));
	}

	@Override
	public void checkFailed(String response) {
		LogUtil.e("checkFileHash", "success: " + response);
		activity.uploadFile(path);
	}
}
