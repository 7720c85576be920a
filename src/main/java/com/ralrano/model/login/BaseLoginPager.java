/*
 * Login screen that checks the entered account, domain and password, then either sends the
 * standard user/login/ request or hands the input to a per-package login strategy. onCreate binds
 * every view into public fields, lets LoginStrategyImpl rework them, then prefills the remembered
 * username and domain. A strategy that cannot handle the account calls back through
 * onLoginStrategyExtend into the same doLoginRequest path. The find-password button asks the
 * server for a verification code and opens FindPasswordPager in one of two modes depending on the
 * answer.
 */
package com.ralrano.model.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面。各包的界面差异由LoginStrategyImpl调整（控件为public，供其修改），
 * 单点登录等特殊的登录方式也交给LoginStrategyImpl。
 */
public class BaseLoginPager extends BaseActivity implements View.OnClickListener, OnLoginStrategyExtendIf {
	public static final String TAG = BaseLoginPager.class.getSimpleName();

	/**
	 * Public so LoginStrategyImpl can show, hide or restyle them; all are null until initViews
	 * runs.
	 */
	public View mRootLayout;
	public ImageView mLoginLogo;
	public ImageView mLoginBottomLogo;
	public LinearLayout mUserAndPsdLayout;
	public RelativeLayout mDomainInputLayout;
	public EditText mDomainEdit;
	public View mDomainLine;
	public RelativeLayout mUserNameInputLayout;
	public EditText mUserNameEdit;
	public View mUserNameLine;
	public RelativeLayout mPasswordInputLayout;
	public EditText mPasswordEdit;
	public View mPasswordLine;
	public LinearLayout mLenovoEmailLayout;
	public Button mLoginBtn;
	public LinearLayout mFindPasswordBtn;
	public TextView mFindPasswordText;
	public View mFindPasswordLine;
	public Button mRegisterBtn;
	public Button mPreviewBtn;
	public TextView mPowerByBtn;
	public LinearLayout mCostomLayout;
	public TextView mCostomTv;
	public View mCostomLine;

	private LoginStrategyImpl mLoginStrategy;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_login_pager);
		mLoginStrategy = LoginStrategyImpl.getInstance();
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog aborts the pending login or find-password request through the
		// shared helper.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		// Must run before onUIChangeStrategy, because the strategy works on the fields this fills.
		initViews();
		// 各包的界面调整
		mLoginStrategy.onUIChangeStrategy(this);

		// 记住上次登录的账号（退出登录时只清除密码）
		mUserNameEdit.setText(Preferences.getString("username", ""));
		// Prefilling runs after the strategy, so any text a strategy puts in these two fields is
		// overwritten.
		mDomainEdit.setText(Preferences.getString("domain", ""));
		// 安装或升级后第一次登录：提示创建桌面快捷方式
		if (Preferences.getBoolean("is_first_login", false)) {
			// is_first_login is cleared only after a successful login, so the prompt repeats each
			// time this page opens until then.
			LoginTools.doShortcutAlert(this);
		}
	}

	private void initViews() {
		mRootLayout = findViewById(R.id.login_root_layout);
		mLoginLogo = (ImageView) findViewById(R.id.login_logo);
		mLoginBottomLogo = (ImageView) findViewById(R.id.login_bottom_logo);
		mUserAndPsdLayout = (LinearLayout) findViewById(R.id.login_user_and_psd_layout);
		mDomainInputLayout = (RelativeLayout) findViewById(R.id.login_domain_layout);
		mDomainEdit = (EditText) findViewById(R.id.login_domain_edit);
		mDomainLine = findViewById(R.id.login_domain_line);
		mUserNameInputLayout = (RelativeLayout) findViewById(R.id.login_username_layout);
		mUserNameEdit = (EditText) findViewById(R.id.login_username_edit);
		mUserNameLine = findViewById(R.id.login_username_line);
		mPasswordInputLayout = (RelativeLayout) findViewById(R.id.login_password_layout);
		mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);
		mPasswordLine = findViewById(R.id.login_password_line);
		mLenovoEmailLayout = (LinearLayout) findViewById(R.id.login_lenovo_email_layout);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mFindPasswordBtn = (LinearLayout) findViewById(R.id.login_find_password_btn);
		mFindPasswordText = (TextView) findViewById(R.id.login_find_password_text);
		mFindPasswordLine = findViewById(R.id.login_find_password_line);
		mRegisterBtn = (Button) findViewById(R.id.login_register_btn);
		mPreviewBtn = (Button) findViewById(R.id.login_preview_btn);
		mPowerByBtn = (TextView) findViewById(R.id.login_power_by_btn);
		mCostomLayout = (LinearLayout) findViewById(R.id.login_costom_layout);

		// 有自定义布局的包用它替换默认的自定义区域
		int customLayout = mLoginStrategy.getCustomLayout();
		// 0 keeps the default children; otherwise they are replaced by the inflated layout, which
		// must itself contain login_costom_tv and login_costom_line or those two fields are null.
		if (customLayout != 0) {
			mCostomLayout.removeAllViews();
			LayoutInflater.from(this).inflate(customLayout, mCostomLayout, true);
		}
		mCostomTv = (TextView) mCostomLayout.findViewById(R.id.login_costom_tv);
		mCostomLine = mCostomLayout.findViewById(R.id.login_costom_line);

		// Only these two buttons get click listeners here.
		mLoginBtn.setOnClickListener(this);
		mFindPasswordBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		// username and domain are read before branching because both buttons use them.
		String username = mUserNameEdit.getText().toString().trim();
		String domain = getLoginDomain();
		if (v == mLoginBtn) {
			String password = mPasswordEdit.getText().toString().trim();
			// Checks stop at the first failure, in this order: username, password, domain,
			// network.
			if (GeneralTools.isEmpty(username)) {
				GeneralTools.showToast(this, R.string.login_username_empty);
			} else if (GeneralTools.isEmpty(password)) {
				GeneralTools.showToast(this, R.string.login_password_empty);
			} else if (GeneralTools.isEmpty(domain)) {
				GeneralTools.showToast(this, R.string.login_domain_empty);
			} else if (!GeneralTools.isNetworkConnected()) {
				GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
			} else if (AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage())) {
				mLoginStrategy.onITValueLoginStrategy(this, username, password, domain, mDialog, mRequestHelper, this);
			} else if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
				mLoginStrategy.onKookoLoginStrategy(this, username, password, domain, mDialog, mRequestHelper, this);
			} else {
				doLoginRequest(username, password, domain);
			}
		} else if (v == mFindPasswordBtn) {
			if (GeneralTools.isEmpty(username)) {
				GeneralTools.showToast(this, R.string.login_find_password_account_empty);
			} else if (!GeneralTools.isNetworkConnected()) {
				GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
			} else {
				sendFindPasswordRequest(username, domain);
			}
		}
	}

	/** 显示企业域名输入框的包由用户输入，其余使用包的域名 */
	private String getLoginDomain() {
		// Visibility is read at click time, so a strategy that shows or hides the domain row
		// decides whether the typed domain or the package domain is used.
		if (mDomainInputLayout.getVisibility() == View.VISIBLE) {
			return mDomainEdit.getText().toString().trim();
		}
		return AppConfig.getDomain();
	}

	/** 特殊的登录方式不适用于该账号时，使用普通登录 */
	@Override
	public void onLoginStrategyExtend(String username, String password, String domain) {
		doLoginRequest(username, password, domain);
	}

	private void doLoginRequest(final String username, final String password, final String domain) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		// The password is sent encrypted by EncryptUtil.buildECBString, with a key string built
		// from the username plus a fixed suffix.
		params.put("password", EncryptUtil.buildECBString(username + "YOUR_KEY_SUFFIX", password));
		params.put("domain", domain);
		params.put("auth", "token");
		params.put("platform", "mlp");
		params.put("client_version", GeneralTools.getVersion(this));
		params.put("device_name", Build.MODEL);
		// os is sent as "1" and os_version as the SDK level in text form.
		params.put("os", "1");
		params.put("os_version", Build.VERSION.SDK_INT + "");
		mDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// A null body counts as failure and nothing is saved.
				if (jsonObject == null) {
					GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.login_failed);
					return;
				}
				//保存数据信息
				LoginTools.saveUserInfoOnLoginSuccessed(jsonObject, username, password, domain, false);
				//登陆成功之后将token_expired设置为false
				Preferences.putBoolean("do_token_expired", false);
				//上报设备信息
				mLoginStrategy.doReportDeviceInfoRequest(BaseLoginPager.this, mRequestHelper);
				// Clearing the flag stops the shortcut prompt in onCreate; finish drops the login
				// page so back doesn't return to it.
				Preferences.putBoolean("is_first_login", false);
				startActivity(new Intent(BaseLoginPager.this, MPSMainPager.class));
				finish();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// 400时服务器在detail中给出原因（如用户名或密码错误）
				String errorMsg = null;
				if (volleyError != null && volleyError.networkResponse != null
						&& volleyError.networkResponse.statusCode == 400) {
					try {
						// If the body isn't JSON or has no detail, errorMsg stays empty and the
						// generic login_failed toast is shown.
						errorMsg = new JSONObject(new String(volleyError.networkResponse.data)).optString("detail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!GeneralTools.isEmpty(errorMsg)) {
					GeneralTools.showToast(BaseLoginPager.this, errorMsg);
				} else {
					GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.login_failed);
				}
			}
		};
		// Posted as JSON with a 180000 ms timeout.
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", params, 180000, false,
				listener, errorListener);
	}

	/**
	 * 找回密码：为该账号请求验证码，成功后进入FindPasswordPager输入验证码（倒计时开始）；
	 * 账号未绑定手机或邮箱时进入FindPasswordPager填写手机号
	 */
	private void sendFindPasswordRequest(final String account, final String domain) {
		mDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Only the three listed codes and 0 are handled; any other code closes the dialog
				// and shows nothing. Code 0 carries detail.method and detail.address for
				// FindPasswordPager.
				int code = result.optInt("code");
				if (code == 40203) {
					AlertHelper.show1BAlert(BaseLoginPager.this, ralrano.core.R.string.account_error);
				} else if (code == 40399) {
					AlertHelper.show1BAlert(BaseLoginPager.this, ralrano.core.R.string.find_psd_account_more_three);
				} else if (code == 40307) {
					AlertHelper.show1BAlert(BaseLoginPager.this, ralrano.core.R.string.passwd_call_admin);
				} else if (code == 0) {
					JSONObject detail = result.optJSONObject("detail");
					Intent intent = findPasswordIntent(account, domain);
					// Starts the resend countdown there, since a code was just requested.
					intent.putExtra("find_password_start_timer", true);
					intent.putExtra("find_password_method", detail.optInt("method"));
					intent.putExtra("find_password_address", detail.optString("address"));
					startActivity(intent);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
					// 未绑定手机或邮箱：填写手机号后获取验证码
					Intent intent = findPasswordIntent(account, domain);
					intent.putExtra("find_password_start_edit", true);
					startActivity(intent);
					return;
				}
				// Every other failure, including one without a network response, shows
				// passwd_getinfo_failed.
				GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.passwd_getinfo_failed);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("domain", domain);
		// Uses getHostV3, unlike the login call, which uses getHost.
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/resetpasswd/", params, 180000,
				true, listener, errorListener);
	}

	/**
	 * Shared by both find-password outcomes so account and domain are always set; callers add the
	 * mode flag.
	 */
	private Intent findPasswordIntent(String account, String domain) {
		Intent intent = new Intent(this, FindPasswordPager.class);
		intent.putExtra("find_password_account", account);
		intent.putExtra("find_password_domain", domain);
		return intent;
	}
}
