/*
 * Runs the app's launch screen and chooses where to go next. It first marks a first login when the
 * installed version code is higher than the stored one. With the launch image shown, a user with
 * no token goes to login after SPLASH_TIME_OUT. A user with a token goes through checkOpenClass,
 * whose callback starts the token check and a timer, and the timer's finish picks login or the
 * main screen. Without the launch image it routes at once and leaves the token check to
 * FlowStrategyImpl. mIsExit keeps delayed navigation from firing after the exit button or
 * onDestroy.
 */
package com.ralrano.model.flow;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.InstrumentedActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

/**
 * 产品启动界面
 */
public class MPSFlowPager extends InstrumentedActivity {

	private static final String TAG = MPSFlowPager.class.getSimpleName();

	/**
	 * Splash length in milliseconds: 3000 by default, raised to 5000 for HOMEINNS_PACKAGE.
	 */
	private int SPLASH_TIME_OUT = 3000;    // 延迟时间
	/**
	 * Filled in by the token response and read only when the timer finishes.
	 */
	private JSONObject mJudgeTokenResponse = null;
	private boolean mIsExit;
	/**
	 * Set on a 401 or 403 from the token check; it sends the user back to login when the timer
	 * finishes.
	 */
	private boolean mShouldReEntry = false;
	private VolleyRequestHelper mRequestHelper;
	private Handler mHandler = new Handler();
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRequestHelper = AppConfig.getRequestHelper(TAG);

		// 设置是否第一次进入应用
		try {
			PackageInfo pi = getPackageManager()
					.getPackageInfo(this.getPackageName(), 0);
			// The default of 0 makes a fresh install count as new. For example, stored 12 and
			// installed 13 sets is_first_login and stores 13.
			int versioncode = Preferences.getInt("app_version_code", 0);
			if (pi.versionCode > versioncode) {
				Preferences.putBoolean("is_first_login", true);
				Preferences.putInt("app_version_code", pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			SPLASH_TIME_OUT = 5000;
		}

        FlowStrategyImpl flowStrategy = FlowStrategyImpl.getInstance();
		boolean showBootImg = flowStrategy.ifShowBootImage();

		if (showBootImg) {
			getWindow().setBackgroundDrawableResource(R.drawable.ic_v4_app_launch);
			//加上退出按钮
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
				//更换到自定义的布局
				getWindow().setContentView(R.layout.flow_button);
				//退出逻辑
				Button exit = (Button) findViewById(R.id.flow_exit);
				// mIsExit is set first so that the pending runnable or timer cannot start a second
				// screen after this one.
				exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsExit = true;
						if (GeneralTools.isEmpty(Preferences.getString("token", null))) {
							startActivity(new Intent(MPSFlowPager.this, BaseLoginPager.class));
							finish();
						} else {
							startActivity(new Intent(MPSFlowPager.this, MPSMainPager.class));
							finish();
						}
					}
				});
			}

			if (GeneralTools.isEmpty(Preferences.getString("token", null))) {
				// Waits the full splash time before opening login, unless the exit button or
				// onDestroy has set mIsExit in the meantime.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!mIsExit) {
							// 进入登录界面
							startActivity(new Intent(MPSFlowPager.this, BaseLoginPager.class));
							finish();
						}
					}
				}, SPLASH_TIME_OUT);
			} else {
				// With a token, the total wait is the open-class reply time plus SPLASH_TIME_OUT,
				// because the timer starts only once that reply or error arrives.
				checkOpenClass();
			}
		} else {
			if (GeneralTools.isEmpty(Preferences.getString("token", null))) {
				Intent intent = new Intent(this, BaseLoginPager.class);
				startActivity(intent);
			} else {
				// The token check is sent and the main screen opens right away; its response is
				// handled inside FlowStrategyImpl.
				FlowStrategyImpl.getInstance().doTokenValidJudgeRequest(mRequestHelper);
				startActivity(new Intent(this, MPSMainPager.class));
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		mIsExit = true;
		// Removes the delayed login runnable; cancelling the timer below stops its onFinish from
		// navigating.
		mHandler.removeCallbacksAndMessages(null);
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * token验证请求
	 */
	private void doTokenValidJudgeRequest() {

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.v("tbp", "token res:" + response);
				// A reply that arrives after the timer has finished is stored but never read.
				mJudgeTokenResponse = response;
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					if (error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							// Only 401 and 403 force a new login; any other error falls through to
							// the main screen.
							mShouldReEntry = true;
						}
					}
				}

			}
		};
		String httpUrl = AppConfig.getHost() + "user/login/token/";
		mRequestHelper.getJSONObject4Get(httpUrl, 1 * 3 * 60 * 1000, true, responseListener, errorListener);
		// The tick interval equals the total length, so only onFinish matters. The timer starts as
		// soon as the request is queued, so a reply slower than SPLASH_TIME_OUT is handled the
		// same as no reply.
		mTimer = new CountDownTimer(SPLASH_TIME_OUT, SPLASH_TIME_OUT) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (!mIsExit) {
					// Checks in order: forced login first, then a code-0 response, which saves
					// user info before opening the main screen. Every other case opens the main
					// screen without saving.
					if (mShouldReEntry) {
						startActivity(new Intent(MPSFlowPager.this, BaseLoginPager.class));
					} else if (mJudgeTokenResponse != null) {
						if (mJudgeTokenResponse.optInt("code") == 0) {
							JSONObject detailJson = mJudgeTokenResponse.optJSONObject("detail");
							GeneralTools.dazhi("验证token-----" + mJudgeTokenResponse.toString());
							String username = Preferences.getString("username", null);
							String password = Preferences.getString("password", null);
							String domain = Preferences.getString("domain", null);
							LoginTools.saveUserInfoOnLoginSuccessed(detailJson, username, password, domain,true);
							startActivity(new Intent(MPSFlowPager.this, MPSMainPager.class));
						} else {
							startActivity(new Intent(MPSFlowPager.this, MPSMainPager.class));
						}
					} else {
						startActivity(new Intent(MPSFlowPager.this, MPSMainPager.class));
					}
					finish();
				}
			}
		}.start();
	}

	/**
	 * 获取开放课程
	 */
	private void checkOpenClass() {

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Called on both success and error, so each checkOpenClass produces exactly one
				// token check and one timer.
				doTokenValidJudgeRequest();
				if (response != null){
					GeneralTools.dazhi("验证-----" + response.toString());
					// has_open_class becomes true when count > 0. A null response leaves the
					// preference as it was.
					int count = response.optInt("count");
					if (count > 0) {
						Preferences.putBoolean("has_open_class", true);
					} else {
						Preferences.putBoolean("has_open_class", false);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null){
					if (error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							// An expired token shows the alert, but the flow still goes on to the
							// token check below.
							LogicUtils.getInstance().showAlertAfterTokenExpired(MPSFlowPager.this);
						}
					}

				}
				doTokenValidJudgeRequest();
			}
		};

		// Asks the custom host for a single item, newest first; only the "count" field of the
		// reply is used.
		String url = AppConfig.getCustomHost() + "course/starbucks/class/?page=1&count=1&order=-create_time";
		mRequestHelper.getJSONObject4Get(url, 1 * 3 * 60 * 1000, true, responseListener, errorListener);
	}
}
