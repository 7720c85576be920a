/*
 * Dismiss-only button handler: it closes the dialog it was clicked in and changes no activity
 * state.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

class ClassroomActivity$73 implements DialogInterface.OnClickListener {
	final ClassroomActivity activity;

	ClassroomActivity$73(ClassroomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
