/*
 * Wraps the Volley requests behind one exam or survey page: loading questions or answers,
 * submitting, giving up, and keeping unsent answers in a local cache. Each instance is bound to
 * one Activity, wait dialog and request helper. The fetch methods record the exam or survey id in
 * mDataId, which doSubmit, showExamResult and addToCache later reuse, so a fetch has to run on the
 * same instance before a submit. obtainExamDatas also keeps the reply's detail, whose passmark and
 * show_answer drive the result dialog after an exam is submitted. Server error codes show an alert
 * whose button closes the Activity, while 401 or 403 responses hand off to the token-expiry alert
 * instead.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试和调研的网络请求：获取题目、获取答案、交卷、放弃考试，以及网络不可用时缓存答案。
 * 题目和答案的回复为 {"code": 0, "detail": {...}}，code不为0时提示并关闭页面。
 */
public class ExamOrSurveyHttp {

	/**
	 * Receives a parsed reply, either the whole reply or only its detail, depending on which
	 * obtain method was called.
	 */
	public interface OnDataResponse {
		void onResponse(JSONObject jsonObj);
	}

	/**
	 * Timeout in milliseconds, 180 seconds, passed to every request made here.
	 */
	private static final int TIME_OUT = 180000;

	private Activity mContext;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	/**
	 * Written by each obtain method and read when submitting, caching or opening answer review, so
	 * it must be set by a fetch on this instance first.
	 */
	private String mDataId; // 考试或调研的id
	/**
	 * Only obtainExamDatas fills this, so for surveys and answer viewing it stays null and
	 * showExamResult falls back to a pass score of 0 with answers hidden.
	 */
	private JSONObject mExamDetail; // 考试详情：及格分、是否公布答案

	private ExamOrSurveyHttp(Activity context, MPSWaitDialog dialog, VolleyRequestHelper requestHelper) {
		mContext = context;
		mDialog = dialog;
		mRequestHelper = requestHelper;
	}

	/**
	 * 每个页面一个实例：结束时关闭的是自己的页面
	 */
	public static ExamOrSurveyHttp getInstance(Activity context, MPSWaitDialog dialog, VolleyRequestHelper requestHelper) {
		// Returns a new object on each call, so mDataId and mExamDetail are held per Activity and
		// never shared.
		return new ExamOrSurveyHttp(context, dialog, requestHelper);
	}

	public void obtainExamDatas(final OnDataResponse listener, boolean showDialog, String examId, String result) {
		mDataId = examId;
		// The wrapper stores detail before passing the full reply on; e.g. a detail of passmark 60
		// and show_answer true later yields a pass-score line of 60 and a visible answer view.
		obtainDatas(AppConfig.getHost() + "quiz/learner/exam/" + examId + "/", showDialog, new OnDataResponse() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				mExamDetail = jsonObj.optJSONObject("detail");
				listener.onResponse(jsonObj);
			}
		});
	}

	public void obtainSurveyDatas(OnDataResponse listener, boolean showDialog, String surveyId) {
		mDataId = surveyId;
		obtainDatas(AppConfig.getHost() + "survey/" + surveyId + "/", showDialog, listener);
	}

	public void obtainExamAnswerDatas(OnDataResponse listener, boolean showDialog, String examId, String result) {
		mDataId = examId;
		// my_answer=1 asks for the learner's own answers to the given exam result; the reply
		// reaches the listener unchanged.
		obtainDatas(AppConfig.getHost() + "quiz/learner/exam/answer/" + examId + "/?exam_result=" + result
				+ "&my_answer=1&omit=1", showDialog, listener);
	}

	/**
	 * @param isAnswer false：调研的题目（整个回复）；true：调研的答案（回复的detail，含answers列表）
	 */
	public void obtainSurveyAnswerDatas(final OnDataResponse listener, boolean showDialog, String surveyId,
			String result, boolean isAnswer) {
		mDataId = surveyId;
		// With isAnswer false this is the same request as obtainSurveyDatas; with true the
		// listener gets only detail, which optJSONObject returns as null when the reply has none.
		if (!isAnswer) {
			obtainDatas(AppConfig.getHost() + "survey/" + surveyId + "/", showDialog, listener);
		} else {
			obtainDatas(AppConfig.getHost() + "survey/answer/" + surveyId + "/?survey_result=" + result, showDialog,
					new OnDataResponse() {
						@Override
						public void onResponse(JSONObject jsonObj) {
							listener.onResponse(jsonObj.optJSONObject("detail"));
						}
					});
		}
	}

	/**
	 * Shared GET path: it shows the wait dialog when asked, and on reply dismisses it, ignores the
	 * result once the Activity is finishing, forwards code 0 and otherwise shows a mapped message
	 * that closes the page. A reply without code reads as 0 through optInt and so counts as
	 * success.
	 */
	private void obtainDatas(String url, boolean showDialog, final OnDataResponse listener) {
		if (showDialog) {
			mDialog.show();
		}
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (mContext.isFinishing()) {
					return;
				}
				int code = response.optInt("code");
				if (code == 0) {
					listener.onResponse(response);
				} else {
					showAlertAndFinish(getCodeMessage(code, R.string.exam_load_failed));
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// For 401 or 403 isTokenExpired has already shown the expiry alert, so no second
				// alert is raised here.
				if (mContext.isFinishing() || isTokenExpired(error)) {
					return;
				}
				showAlertAndFinish(R.string.exam_load_failed);
			}
		};
		mRequestHelper.getJSONObject4Get(url, TIME_OUT, true, success, error);
	}

	/**
	 * 交卷（考试）或提交（调研）。手动提交且有题目未作答时先确认。
	 *
	 * @param answers 每题的答案 {"question", "answers", "materials"}
	 * @param result 本次考试/调研的结果id
	 * @param type ExamFilter.Type
	 * @param auto 考试时间到自动交卷
	 * @param allCompleted 所有题目都已作答
	 * @param containOpenQuestion 含有开放题（需人工阅卷）
	 */
	public void submitExamOrSurvey(final JSONArray answers, final String result, final int type, boolean auto,
			boolean allCompleted, final boolean containOpenQuestion) {
		// Only a manual submit with unanswered questions asks for confirmation; a timed-out auto
		// submit goes straight through even when incomplete.
		if (!auto && !allCompleted) {
			AlertHelper.show2BAlert(mContext, mContext.getString(R.string.exam_submit_not_complete),
					new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							doSubmit(answers, result, type, containOpenQuestion);
						}
					}, ralrano.core.R.string.dialog_btn_confirm, ralrano.core.R.string.dialog_btn_cancel);
		} else {
			doSubmit(answers, result, type, containOpenQuestion);
		}
	}

	private void doSubmit(final JSONArray answers, final String result, final int type,
			final boolean containOpenQuestion) {
		// Any type other than EXAM is handled as a survey, both for the URL and for the success
		// branch.
		final boolean isExam = type == MPSExamAndSurveyPager.ExamFilter.Type.EXAM;
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (mContext.isFinishing()) {
					return;
				}
				int code = response.optInt("code");
				if (code != 0) {
					showAlertAndFinish(getCodeMessage(code, ralrano.core.R.string.test_failed_save_error));
				} else if (isExam) {
					showExamResult(response.optJSONObject("detail"), containOpenQuestion);
				} else {
					GeneralTools.showToast(mContext, R.string.survey_submit_success);
					finishContext();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (mContext.isFinishing() || isTokenExpired(error)) {
					return;
				}
				// 提交失败：重试，或缓存答案后退出
				AlertHelper.show2BAlert(mContext, ralrano.core.R.string.exam_submit_nonetwork_message,
						new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								// Retry calls doSubmit again with the same arguments, so a fresh
								// wait dialog and fresh handlers cover the new attempt.
								doSubmit(answers, result, type, containOpenQuestion);
							}
						}, ralrano.core.R.string.exam_submit_nonetwork_ok, new MPSAlertInterface.NegativeClickListener() {
							@Override
							public void onNegativeClick(Dialog dialog) {
								dialog.dismiss();
								// The cached entry is keyed by mDataId and the result id, matching
								// the exam or survey this page fetched.
								addToCache(answers, result, type);
								finishContext();
							}
						}, ralrano.core.R.string.exam_submit_nonetwork_cancel,
						ralrano.core.R.string.exam_submit_nonetwork_title);
			}
		};
		String url = isExam ? AppConfig.getHost() + "quiz/learner/exam/answer/" + mDataId + "/"
				: AppConfig.getHost() + "survey/answer/" + mDataId + "/";
		mRequestHelper.getJSONObject4PostWithBodyArray(url, answers, TIME_OUT, false, success, error);
	}

	/**
	 * 交卷后的成绩：含开放题时需阅卷；否则显示得分与及格分，可查看答案
	 */
	private void showExamResult(final JSONObject answer, boolean containOpenQuestion) {
		if (containOpenQuestion) {
			showAlertAndFinish(ralrano.core.R.string.task_exam_reviewing);
			return;
		}
		// Pass score and answer visibility come from the detail saved by obtainExamDatas; without
		// it the message shows a pass score of 0 and the review opens with answers hidden.
		int passmark = mExamDetail == null ? 0 : mExamDetail.optInt("passmark");
		final boolean showAnswer = mExamDetail != null && mExamDetail.optBoolean("show_answer");
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
		// The title follows the server's is_passed flag; it does not compare score with passmark
		// here.
		builder.setTitle(answer.optBoolean("is_passed") ? ralrano.core.R.string.test_task_passed
				: ralrano.core.R.string.test_task_un_passed);
		builder.setMessage(mContext.getString(ralrano.core.R.string.task_exam_tip_pass_score, passmark) + "\n"
				+ mContext.getString(ralrano.core.R.string.task_exam_socre_new, answer.optInt("score")));
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						finishContext();
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.test_result_answer,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						// The review page is started before this page closes, so it takes the
						// place of the exam page; the reply's id is passed as the result to
						// review.
						Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
						Bundle args = new Bundle();
						args.putString(MPSExamAndSurveyPager.ExamFilter.DATA_ID, mDataId);
						args.putString(MPSExamAndSurveyPager.ExamFilter.RESULT, answer.optString("id"));
						args.putInt(MPSExamAndSurveyPager.ExamFilter.TYPE,
								MPSExamAndSurveyPager.ExamFilter.Type.EXAM_CHECK_ANSWER);
						args.putBoolean(MPSExamAndSurveyPager.ExamFilter.IS_SHOW_ANSWER, showAnswer);
						intent.putExtras(args);
						mContext.startActivity(intent);
						finishContext();
					}
				});
		builder.create().show();
	}

	/**
	 * 放弃本次考试：计为一次考试机会
	 */
	public void doGiveUpExam(String singleTaskId, String examId) {
		// Any successful HTTP reply closes the page without checking code; a failure keeps the
		// page open and shows only a toast, unless the Activity is finishing or the token expired.
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				finishContext();
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (!mContext.isFinishing() && !isTokenExpired(error)) {
					GeneralTools.showToast(mContext, R.string.exam_giveup_failed);
				}
			}
		};
		// The task id travels in the JSON body and the exam id in the URL path.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task", singleTaskId);
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "quiz/learner/exam/giveup/" + examId + "/",
				params, TIME_OUT, false, success, error);
	}

	/**
	 * 网络不可用时保存答案：缓存为列表，每项 {id, result, type, answers}
	 */
	public void addToCache(JSONArray answers, String result, int type) {
		// Appends to the list stored under EXAM_SURVEY_CACHE_KEY, so several unsent submissions
		// can queue up, and submitting the same result twice adds a second entry instead of
		// replacing the first. Exceptions are printed and not rethrown, and the caller still
		// closes the page.
		try {
			ACache cache = ACache.get(mContext);
			JSONArray cached = cache.getAsJSONArray(Constants.EXAM_SURVEY_CACHE_KEY);
			if (cached == null) {
				cached = new JSONArray();
			}
			JSONObject item = new JSONObject();
			item.put("id", mDataId);
			item.put("result", result);
			item.put("type", type);
			item.put("answers", answers);
			cached.put(item);
			cache.put(Constants.EXAM_SURVEY_CACHE_KEY, cached);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭考试/调研页面
	 */
	public void finishContext() {
		// Dismissing first keeps the wait dialog from outliving its Activity, and the isFinishing
		// check makes repeated calls do nothing more.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!mContext.isFinishing()) {
			mContext.finish();
		}
	}

	private boolean isTokenExpired(VolleyError error) {
		// Both 401 and 403 count as an expired token; this method also shows the expiry alert, so
		// callers only need to return.
		if (error != null && error.networkResponse != null
				&& (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
			LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
			return true;
		}
		return false;
	}

	/**
	 * Maps a few server codes to specific message resources; any other code yields defaultRes.
	 */
	private int getCodeMessage(int code, int defaultRes) {
		switch (code) {
		case 40606:
			return ralrano.core.R.string.test_failed_answer;
		case 40607:
			return ralrano.core.R.string.test_failed_answer_has_left;
		case 40610:
			return ralrano.core.R.string.test_failed_select_error;
		case 40616:
			return ralrano.core.R.string.test_failed_save_error;
		case 40618:
			return ralrano.core.R.string.test_failed_unsubmit_error;
		default:
			return defaultRes;
		}
	}

	private void showAlertAndFinish(int messageRes) {
		// The single button dismisses the alert and then closes the page through finishContext.
		AlertHelper.show1BAlert(mContext, mContext.getString(messageRes), new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				finishContext();
			}
		});
	}
}
