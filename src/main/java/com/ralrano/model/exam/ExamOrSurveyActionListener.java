/*
 * Lets a question page start, pause, resume and stop the host page's countdown, and report answer
 * edits and press-to-record state back to it.
 */
package com.ralrano.model.exam;

/**
 * 考试/调研页面（MPSExamAndSurveyPager）提供给题目页面的回调：倒计时的控制、答案变化、录音状态。
 */
public interface ExamOrSurveyActionListener {

	void startCountDown(long millisInFuture);

	void pauseCountDown();

	void resumeCountDown();

	void stopCountDown();

	/** 题目的答案有变化 */
	void questionAnswerChanged();

	/** 正在长按录音时为true */
	void isLongClickRecord(boolean isRecord);
}
