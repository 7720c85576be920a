/*
 * Shows a two-button dialog for a tapped push notification, reading the JSON payload from the
 * "jpush_info" extra and the top activity's simple name from "running_name". Both onCreate and
 * onNewIntent parse the payload and choose between a generic alert built with LogicUtils and an
 * exam-result alert for type "newexamresult". The current dialog is kept in a field so that a
 * later intent or onDestroy can dismiss it. The exam alert's answer button calls
 * checkExamAnswerData, which fetches the answer through Volley and then either opens
 * MPSExamAndSurveyPager or shows a one-button error dialog through showAlertDialog.
 */
package com.ralrano.receivers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GikooJPushAlert
 * @Description: 该类用来处理JPush系统通知被点击后的弹窗
 * 注：如果是JPush为新考试阅卷完成的推送，则可在弹窗中查看答案并跳转到考试页面
 */
public class GikooJPushAlert extends Activity {

	/**
	 * The dialog on screen now; it is replaced in onNewIntent and dismissed in onDestroy so it
	 * does not outlive the activity window.
	 */
	private MPSAlert2BDialog mJPushAlertWindow;
	/**
	 * Progress dialog shown while the answer request runs; cancelling it cancels the pending
	 * request through mRequestHelper.
	 */
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRequestHelper = AppConfig.getRequestHelper("jpush_alert");
		// mRequestHelper is assigned on the line above, so the cancel listener always has a helper
		// to call.
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true , new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		// running_name is null when the receiver starts this activity while the app is in the
		// background, because that path puts only jpush_info.
		String runningName = getIntent().getStringExtra("running_name");
		String jpushInfo = getIntent().getStringExtra("jpush_info");
		// A missing, unparsable or typeless payload ends the activity at once, since there is
		// nothing to show.
		if (GeneralTools.isEmpty(jpushInfo)) {
			finish();
			return;
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jpushInfo.trim());
		} catch (JSONException e) {
			finish();
			return;
		}
		String type = jsonObj.optString("type");
		if (GeneralTools.isEmpty(type)) {
			finish();
			return;
		}
		if (type.equals("newexamresult")) {
			//如果是考试任务  则特殊处理
			mJPushAlertWindow = buildJPushExamAlertWindow(jsonObj, runningName);
		} else {
			mJPushAlertWindow = buildJPushAlertWindow(jsonObj, runningName);
		}
		mJPushAlertWindow.show();
	}

	@Override
	protected void onDestroy() {
		if (mJPushAlertWindow != null) {
			mJPushAlertWindow.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes the getIntent calls below read the newest notification
		// instead of the one that launched the activity.
		setIntent(intent);
		String runningName = getIntent().getStringExtra("running_name");
		String jpushInfo = getIntent().getStringExtra("jpush_info");
		// Unlike onCreate, an invalid payload here is ignored without finishing, and the dialog
		// already shown stays up.
		if (GeneralTools.isEmpty(jpushInfo)) {
			return;
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jpushInfo.trim());
		} catch (JSONException e) {
			return;
		}
		String type = jsonObj.optString("type");
		if (GeneralTools.isEmpty(type)) {
			return;
		}
		// The old dialog is dismissed only after the new payload passes every check, and then it
		// is replaced.
		if (mJPushAlertWindow != null) {
			mJPushAlertWindow.dismiss();
		}
		if (type.equals("newexamresult")) {
			//如果是考试任务  则特殊处理
			mJPushAlertWindow = buildJPushExamAlertWindow(jsonObj, runningName);
		} else {
			mJPushAlertWindow = buildJPushAlertWindow(jsonObj, runningName);
		}
		mJPushAlertWindow.show();
	}
	
	/**
	 * @param jpushInfo  JPush推送内容
	 * @param runningName  正在运行的Activity的名称
	 * @return 构建通用的弹窗
	 */
	private MPSAlert2BDialog buildJPushAlertWindow(final JSONObject jpushInfo , final String runningName) {
		// A missing type gives "" and a missing is_msg gives false; both choose the message text
		// through LogicUtils.
		final String type = jpushInfo.optString("type");
		final boolean isMsg = jpushInfo.optBoolean("is_msg");
		String message = LogicUtils.getInstance().buildJPushAlertMessage(this , type , isMsg);
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(R.string.dialog_general_title);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// Confirm passes the payload and the running activity name to LogicUtils to act
				// on, then closes this activity.
				LogicUtils.getInstance().doJPushAlert(GikooJPushAlert.this , jpushInfo, runningName);
				GikooJPushAlert.this.finish();
			}
		});
		builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
				// For a "user" notification, cancel records the token as expired in Preferences
				// and clears the stored login info before closing.
				if ("user".equals(type)) {	
					Preferences.putBoolean("do_token_expired" , true);
					LoginTools.clearUserInfoOnLogoutSuccessed();
				} 
				GikooJPushAlert.this.finish();
			}
		});
		return builder.create();
	}

	private MPSAlert2BDialog buildJPushExamAlertWindow(final JSONObject jpushInfo , final String runningName) {
		String title = jpushInfo.optString("exam_name" , "考试阅卷已完成");
		boolean isPassed = jpushInfo.optBoolean("is_passed");
		final boolean show_score = jpushInfo.optBoolean("show_score");
		final boolean show_pass = jpushInfo.optBoolean("show_pass");
		String pass_str = getString(R.string.test_task_passed);
		if (!isPassed) {
			pass_str = getString(R.string.test_task_un_passed);
		}
		// A number in score is already turned into text by optString; only a missing or empty
		// score falls through to optInt, which yields 0.
		String realScore = jpushInfo.optString("score");
		if (TextUtils.isEmpty(realScore)) {
			realScore = String.valueOf(jpushInfo.optInt("score"));
		}
		// Two flags build the text. Both true gives the pass line, a newline and the score line;
		// only show_score gives the score line; only show_pass gives the pass line; neither gives
		// the fixed text. Example: is_passed false, both flags true and score 85 give the
		// un-passed text, "\n", the your-score text and "85".
		String alertMsg = "";
		if (show_pass) {
			alertMsg = pass_str;
		}
		if (show_score) {
			if (show_pass) {
				alertMsg = alertMsg + "\n" + getString(R.string.test_task_your_score) + realScore;
			} else {
				alertMsg = getString(R.string.test_task_your_score) + realScore;
			}
		}
		if (!show_score && !show_pass) {
			alertMsg = "阅卷结束";
		}
		final boolean isAnswerEnable = jpushInfo.optBoolean("show_answer");
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(alertMsg);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				GikooJPushAlert.this.finish();
			}
		});
		builder.setOnNegativeClickListener(R.string.test_result_answer, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
				// If the exam page is already the top activity, a toast is shown instead of
				// requesting the answer.
				if (MPSExamAndSurveyPager.class.getSimpleName().equals(runningName)) {
					Toast.makeText(GikooJPushAlert.this, "考试页面已启动，请稍后在任务中查看！", Toast.LENGTH_SHORT).show();
				} else {
					// exam_id goes into the URL path and the payload's id is sent as the
					// exam_result query value.
					String examId = jpushInfo.optString("exam_id");
					String examResult = jpushInfo.optString("id");
					checkExamAnswerData(examId , examResult, isAnswerEnable);
				}
			}
		});
		return builder.create();
	}
	
	/**
	 * Shows the wait dialog, then requests the answer with a GET and a 180000 ms timeout. The
	 * success listener maps a null response or the listed codes to error dialogs; any other code
	 * opens the exam page. The error listener treats 401 and 403 as an expired token and shows the
	 * generic error for everything else.
	 */
	protected void checkExamAnswerData(final String examId, final String examResult, final boolean isShowAnswer) {
		mDialog.show();
		Listener<JSONObject> success = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					int code = response.optInt("code");
					// Each listed value of the response's code field maps to its own message
					// resource.
					if (code == 40606) {
						showAlertDialog(R.string.test_failed_answer);
					} else if (code == 40607) {
						showAlertDialog(R.string.test_failed_answer_has_left);
					} else if (code == 40610) {
						showAlertDialog(R.string.test_failed_select_error);
					} else if (code == 40616) {
						showAlertDialog(R.string.test_failed_save_error);
					} else if (code == 40618) {
						showAlertDialog(R.string.test_failed_unsubmit_error);
					} else {
						// Any other code counts as success, including a response with no code
						// field, where optInt yields 0.
						Intent intent = new Intent(GikooJPushAlert.this , MPSExamAndSurveyPager.class);
						Bundle args = new Bundle();
						args.putString("data_id", examId);
						args.putString("result", examResult);
						// The exam page receives the exam id, the result id, a fixed filter type
						// of 2 and the show_answer flag.
						args.putInt("exam_filter_type", 2);
						args.putBoolean("exam_filter_is_show_answer", isShowAnswer);
						intent.putExtras(args);
						GikooJPushAlert.this.startActivity(intent);
						GikooJPushAlert.this.finish();
					}
				} else {
					showAlertDialog(R.string.test_failed_getanswer_error);
				}
			}
		};
		ErrorListener error = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// A failure with no server reply has a null networkResponse, so it skips the
				// status check and gets the generic error.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if ((statusCode == 401) || (statusCode == 403)) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(GikooJPushAlert.this);
						return;
					} 
				}
				showAlertDialog(R.string.test_failed_getanswer_error);
			}
		};
		String url = AppConfig.getHost() + "quiz/learner/exam/answer/" + examId + "/?exam_result=" + examResult + "&my_answer=1&omit=1";
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}

	/**
	 * Confirming this one-button dialog finishes the activity, so every error path ends the alert
	 * flow.
	 */
	private void showAlertDialog(int resId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(R.string.dialog_general_title);
		builder.setMessage(resId);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				GikooJPushAlert.this.finish();
			}
		});
		builder.create().show();
	}

}
