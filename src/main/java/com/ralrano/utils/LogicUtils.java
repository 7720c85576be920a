/*
 * Centralises responses shared by many screens: expired logins, push notification messages and
 * targets, and posting a course section's progress. A request that fails with 401 or 403 goes
 * through errorListener to showAlertAfterTokenExpired, which shows at most one confirm-only dialog
 * per screen. Once that dialog is confirmed, or at once when no live Activity can host it,
 * skipToLoginPager clears the stored user, opens the login screen and finishes the tracked
 * activities. The single shared instance holds the dialog state used for that deduplication.
 * submitCustomRatio turns both reply codes and network errors into exactly one success or failure
 * callback.
 */
package com.ralrano.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.AppManager;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.model.admin.main.MPSSuperPagerWiwj;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.zhiliao.MPSQAPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.Map;

import org.json.JSONObject;

/**
 * 各页面共用的业务逻辑：token过期后的提示与重新登录、JPush通知的提示语与跳转、开放课堂章节进度的提交
 */
public class LogicUtils {

	/**
	 * Created lazily on first use and kept for the life of the process, so the dialog fields below
	 * are shared by every caller.
	 */
	private static LogicUtils instance;

	/** 正在显示的token过期弹窗及其页面，同一页面的多个请求同时401时只弹一次 */
	private Dialog mTokenExpiredDialog;
	private Context mTokenExpiredContext;

	/**
	 * Synchronized so that two first calls at once cannot build two instances, which would split
	 * the duplicate-dialog state.
	 */
	public static synchronized LogicUtils getInstance() {
		if (instance == null) {
			instance = new LogicUtils();
		}
		return instance;
	}

	/**
	 * 服务器返回401/403后调用：提示登录已过期，确认后清除登录信息并回到登录页
	 */
	public void showAlertAfterTokenExpired(final Context context) {
		// Stored before any branch, so the flag is written whether a dialog is shown, skipped as a
		// duplicate or bypassed.
		Preferences.putBoolean("do_token_expired", true);
		// A non-Activity context cannot host a dialog, and a finishing Activity is closing its
		// window, so the user is sent to login straight away without confirming.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			skipToLoginPager(context);
			return;
		}
		// A second 401 from the same screen while its dialog is still up is ignored; the context
		// is compared by reference, so a different Activity gets its own dialog and replaces the
		// stored one.
		if (mTokenExpiredDialog != null && mTokenExpiredDialog.isShowing() && mTokenExpiredContext == context) {
			return;
		}
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(R.string.login_token_expired);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						skipToLoginPager(context);
					}
				});
		mTokenExpiredDialog = builder.create();
		mTokenExpiredContext = context;
		// With cancelling disabled, back or an outside touch cannot leave the user on a screen
		// whose token has expired; only the button closes it.
		mTokenExpiredDialog.setCancelable(false);
		mTokenExpiredDialog.show();
	}

	private void skipToLoginPager(Context context) {
		// Resetting these lets the next expiry after a new login raise a fresh dialog instead of
		// being treated as a duplicate.
		mTokenExpiredDialog = null;
		mTokenExpiredContext = null;
		LoginTools.clearUserInfoOnLogoutSuccessed();
		Intent intent = new Intent(context, BaseLoginPager.class);
		// Android requires NEW_TASK when an Activity is started from a context that is not itself
		// an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * @param type  JPush推送的类型
	 * @param isMsg 是否为消息（否则为任务）
	 * @return 推送弹窗的提示语
	 */
	public String buildJPushAlertMessage(Context context, String type, boolean isMsg) {
		// The literal is the receiver of equals, so a null type falls through to the isMsg choice,
		// like any unknown type.
		if ("user".equals(type)) {
			return context.getString(R.string.jpush_alert_user);
		} else if ("zhiliao".equals(type)) {
			return context.getString(R.string.jpush_alert_zhiliao);
		} else if ("mobiletask".equals(type)) {
			return context.getString(R.string.jpush_alert_mobiletask);
		}
		return context.getString(isMsg ? R.string.jpush_alert_msg : R.string.jpush_alert_task);
	}

	/**
	 * 打开推送所指的页面
	 * @param jpushInfo   JPush推送内容
	 * @param runningName 正在运行的Activity的名称，应用不在前台时为null
	 */
	public void doJPushAlert(Context context, JSONObject jpushInfo, String runningName) {
		String type = jpushInfo.optString("type");
		Intent intent;
		// optString returns an empty string for a missing type, so such a push still reaches the
		// token check; with no stored token every type goes to login, for example type "zhiliao"
		// with an empty token.
		if ("user".equals(type) || GeneralTools.isEmpty(Preferences.getString("token", ""))) {
			// 账号信息已变更或尚未登录：重新登录
			skipToLoginPager(context);
			return;
		} else if ("zhiliao".equals(type)) {
			intent = new Intent(context, MPSQAPager.class);
			intent.putExtra(MPSQAPager.OPEN_MINE_TAB, true);
			// The flag is true only when the key exists; optInt yields 0 for a missing or
			// non-numeric id.
			intent.putExtra(MPSQAPager.OPEN_DETAIL, jpushInfo.has("id"));
			intent.putExtra(MPSQAPager.OPEN_DETAIL_ID, jpushInfo.optInt("id"));
		} else if ("mobiletask".equals(type)) {
			intent = new Intent(context, MPSSuperPagerWiwj.class);
			intent.putExtra("from_jpush_mobiletask", true);
		} else {
			intent = new Intent(context, MPSMainPager.class);
			intent.putExtra(MPSMainPager.IS_MSG, jpushInfo.optBoolean("is_msg"));
			// 主页面已在运行时只切换到对应的页签
			if (MPSMainPager.class.getSimpleName().equals(runningName)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 提交开放课堂某一章节的学习进度
	 * @param params course, section_id, section_order, ratio
	 */
	public void submitCustomRatio(Map<String, Object> params, final OnSubmitCustomRatioCallback callback) {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// optInt falls back to -1, so a reply without a code counts as a failure, and so
				// does a null reply.
				if (response != null && response.optInt("code", -1) == 0) {
					callback.onSubmitSuccess();
				} else {
					callback.onSubmitFailed();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onSubmitFailed();
			}
		};
		// The timeout is 180000 ms, three minutes, with retry on. callback must be non-null, since
		// both listeners call it without a check.
		AppConfig.getRequestHelper("submit_custom_ratio").getJSONObject4PostWithJsonParam(
				AppConfig.getCustomHost() + "course/starbucks/class/record/", params, 180000, true, success, error);
	}

    /** 请求失败：关掉等待框，401/403时提示登录过期，其它错误提示 failMsg */
    public Response.ErrorListener errorListener(final Activity activity, final Dialog dialog, final int failMsg) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first, so the waiting dialog closes in every branch.
                dialog.dismiss();
                // networkResponse is null for timeouts and lost connections, so those errors show
                // the toast instead of the login prompt.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        showAlertAfterTokenExpired(activity);
                        return;
                    }
                }
                Toast.makeText(activity, failMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
