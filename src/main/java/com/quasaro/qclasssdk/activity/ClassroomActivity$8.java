/*
 * Stores the room remarks from a remarks response in activity.mRoomRemarks, creating the shared
 * mGson on first use.
 */
package com.quasaro.qclasssdk.activity;

import com.c.a.j;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.RemarksInfoBean;
import com.quasaro.qclasssdk.utils.LogUtil;

// getRemarks

class ClassroomActivity$8 implements OnGetRemarksListener {
	final ClassroomActivity activity;

	ClassroomActivity$8(ClassroomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		LogUtil.e("getRemarks", response);
		if (activity.mGson == null) {
			activity.mGson = new j();
		}
		RemarksInfoBean remarksInfoBean = activity.mGson.a(response, RemarksInfoBean.class);
		// When the result flag is false, a localized no-remarks string is stored instead, so after
		// a successful call mRoomRemarks holds displayable text either way.
		if (remarksInfoBean.isResult()) {
			activity.mRoomRemarks = remarksInfoBean.getRemarks();
		} else {
			activity.mRoomRemarks = activity.getResources().getString(R.string.course_whiteboard_no_remarks);
		}
	}

	@Override
	public void onFailure(String error) {
		// On failure only a log entry is written, and mRoomRemarks keeps whatever value it already
		// had.
		LogUtil.e("getRemarks", error);
	}
}
