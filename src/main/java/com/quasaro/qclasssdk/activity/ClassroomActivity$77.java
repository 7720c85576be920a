/*
 * Calls activity.setAnimatorSet when run, then removes any other pending posts of itself from
 * timerHandler.
 */
package com.quasaro.qclasssdk.activity;

class ClassroomActivity$77 implements Runnable {
	final ClassroomActivity activity;

	ClassroomActivity$77(ClassroomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setAnimatorSet();
		activity.timerHandler.removeCallbacks(this);
	}
}
