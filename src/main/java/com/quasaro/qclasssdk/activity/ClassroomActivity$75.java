/*
 * Tracks a show-or-hide animation of the timer. isAnimatorPlay is true while the animation runs,
 * and each finished run flips isTimerShow.
 */
package com.quasaro.qclasssdk.activity;

import android.animation.Animator;

class ClassroomActivity$75 implements Animator.AnimatorListener {
	final ClassroomActivity activity;

	ClassroomActivity$75(ClassroomActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		activity.isAnimatorPlay = true;
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.isTimerShow = !activity.isTimerShow;
		activity.isAnimatorPlay = false;
		if (activity.isTimerShow) {
			// After a show, activity.runnable is scheduled 5 seconds later. After a hide, any
			// pending run is removed so it does not fire.
			activity.timerHandler.postDelayed(activity.runnable, 5000);
		} else {
			activity.timerHandler.removeCallbacks(activity.runnable);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {}
}
