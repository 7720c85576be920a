/*
 * Pushes activity.mSourceDateList into the sorted member adapter whenever it is run.
 */
package com.quasaro.qclasssdk.activity;

class ClassroomActivity$71 implements Runnable {
	final ClassroomActivity activity;

	ClassroomActivity$71(ClassroomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mSortMemberAdapter.updateListView(activity.mSourceDateList);
	}
}
