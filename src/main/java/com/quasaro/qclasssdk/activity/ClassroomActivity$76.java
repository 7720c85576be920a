/*
 * Handler that drives a repeating one-second refresh: message 1 updates the view and sends itself
 * again.
 */
package com.quasaro.qclasssdk.activity;

import android.os.Handler;
import android.os.Message;

class ClassroomActivity$76 extends Handler {
	final ClassroomActivity activity;

	ClassroomActivity$76(ClassroomActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// refresh once a second
			activity.updateView();
			// Each message schedules the next one, so the loop continues until message 1 is
			// removed from timerHandler. Other what values are ignored.
			activity.timerHandler.sendEmptyMessageDelayed(1, 1000L);
			break;
		}
	}
}
