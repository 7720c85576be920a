/*
 * Drives a password-recovery screen that reads the account, domain, delivery method and address
 * from the launching Intent, asks the server for a verification code, and then posts the typed
 * code to reset the password. The countdown lives in VerifyCodeTimerHelper and outlives the
 * activity. Each instance registers in the static listeners proxy so that the timer's start, tick
 * and finish callbacks repaint the get-code button, and onCreate either restarts the countdown or
 * redraws its current state. In edit-phone mode the user types a phone number, and the code
 * request carries it to a separate endpoint. Leaving the screen stores the typed code back in the
 * helper, and a later visit restores it.
 */
package com.ralrano.model.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswordPager extends BaseActivity implements
		View.OnClickListener, VerifyCodeTimerCallback {
	/**
	 * Also passed to AppConfig.getRequestHelper in initViews to obtain this screen's request
	 * helper.
	 */
	public static final String TAG = FindPasswordPager.class.getSimpleName();

	/**
	 * Static and shared by every instance. Each instance adds itself in initViews and onDestroy
	 * removes only that instance, so timer callbacks only reach screens that are still alive.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			VerifyCodeTimerCallback.class);

	private View mTitleBar;
	private ImageView mBackBtn;
	private TextView mConfirmBtn;
	private EditText mMaskCodeEdit;
	private EditText mPhoneOrEmailEdit;
	private TextView mNoticeLable;
	private Button mGetMaskBtn;
	private TextView mPasswordReceiveLable;
	private boolean mShouldStartTimer; // 跳转过来是否要跑定时器
	/**
	 * Defaults to 1 when the extra is absent, and a successful get-code response overwrites it;
	 * any value other than 1 or 2 leaves the receive label untouched.
	 */
	private int mFindPasswordMethod; // 找回密码的方式 1短信，2邮件
	/**
	 * Shown after the method's title text; a successful get-code response replaces it with the
	 * server's address.
	 */
	private String mFindPasswordAddress; // 手机号、邮箱地址
	private String mFindPasswordAccount; // 用户账号
	private String mFindPasswordDomain; // 用户企业账号
	private LinearLayout mPasswordTitleLayer;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mRootLayout;
	private RelativeLayout mPhoneLayout;
	/**
	 * When true, the title layer and notice are hidden and the get-code button starts grey and
	 * unclickable. The code request then also sends the typed phone and goes to the ex endpoint.
	 */
	private boolean mEditPhone;
	
	/**
	 * Carries both requests; cancelling the wait dialog calls cancelRequest on it.
	 */
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_find_password_pager);

		// 获取从上个页面传过来的值
		Intent intent = getIntent();
		// The extras are read before initViews because initViews branches on mEditPhone and
		// mFindPasswordMethod.
		mShouldStartTimer = intent.getBooleanExtra("find_password_start_timer",
				false);
		mFindPasswordMethod = intent.getIntExtra("find_password_method", 1);
		mFindPasswordAddress = intent.getStringExtra("find_password_address");
		mFindPasswordAccount = intent.getStringExtra("find_password_account");
		mFindPasswordDomain = intent.getStringExtra("find_password_domain");
		mEditPhone = intent.getBooleanExtra("find_password_start_edit",false);
		initViews();
	    // Edit-phone mode stops any running countdown, so a code can be requested for the new
	    // number once the text watcher enables the button.
	    if(mEditPhone){
	    	 //手机号编辑模式
	    	VerifyCodeTimerHelper.getInstance().stopFindPasswordTimer();
	    }else{
			// 获取上次输入的验证码
			String find_password_mask_code = VerifyCodeTimerHelper
					.getInstance().getFindPasswordMaskCode();
			// Restores the code that finishActivity saved on an earlier visit, with the cursor
			// placed at its end.
			mMaskCodeEdit.setText(find_password_mask_code);
			mMaskCodeEdit.setSelection(mMaskCodeEdit.length());
			// 判断是否需要重新启动定时器
			if (mShouldStartTimer) {
				// 停掉原来正在跑的定时器
				VerifyCodeTimerHelper.getInstance().stopFindPasswordTimer();
				// 启动新的定时器
				VerifyCodeTimerHelper.getInstance().startFindPasswordTimer();
			} else {
				// With no restart requested, the button is drawn from the timer's present state. A
				// running countdown shows its remaining seconds at once instead of waiting for the
				// next tick; otherwise onTimerFinish makes the button clickable.
				boolean findPasswordTimerIsStart = VerifyCodeTimerHelper
						.getInstance().isFindPasswordTimerStart();
				// 定时器已经启动，显示正在倒计时的秒数
				if (findPasswordTimerIsStart) {
					VerifyCodeTimerHelper.FindPasswordVerifyCodeTimer findPasswordVerifyCodeTimer = VerifyCodeTimerHelper
							.getInstance().getFindPasswordVerifyCodeTimer();
					if (findPasswordVerifyCodeTimer != null) {
						onTimerTick(findPasswordVerifyCodeTimer.seconds);
					}
				} else {
					onTimerFinish();
				}
			}
	    }
		
	}

	private void initViews() {
		// Registration happens here, before onCreate can call startFindPasswordTimer, so the start
		// and tick callbacks already reach this instance.
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
			new MPSWaitDialog.OnDialogCancelListener() {
				@Override
				public void onCancel() {
					mRequestHelper.cancelRequest();
				}
			});
		
		
		mTitleBar = (View) findViewById(R.id.title_bar);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mMaskCodeEdit = (EditText) findViewById(R.id.password_mask_code_edit);
		mPhoneOrEmailEdit = (EditText) findViewById(R.id.password_mask_phone_edit);
		mConfirmBtn = (TextView) findViewById(R.id.password_confirm_btn);
		mNoticeLable = (TextView) findViewById(R.id.password_notice_lable);
		mGetMaskBtn = (Button) findViewById(R.id.get_mask_btn);
		mPasswordReceiveLable = (TextView) findViewById(R.id.password_receive_lable);
		mPasswordTitleLayer = (LinearLayout) findViewById(R.id.password_title_layer);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_bar);
		mRootLayout = (RelativeLayout)findViewById(R.id.root_layout);
		mPhoneLayout = (RelativeLayout)findViewById(R.id.password_mask_phone_layout);
		
		mGetMaskBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPhoneOrEmailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-enables the button only when the field holds text and no countdown runs.
				// Clearing the field does not disable it again. Example: in edit mode with no
				// timer, typing the first digit turns the grey button red and clickable.
				boolean timeStart = VerifyCodeTimerHelper.getInstance()
						.isFindPasswordTimerStart();
				if(s.length()>0){
					if(!timeStart){//倒计时结束
						mGetMaskBtn.setClickable(true);
						mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
						mGetMaskBtn
						.setBackgroundResource(R.drawable.task_lable_item_red);
						mGetMaskBtn.setTextColor(Color.parseColor("#ffffff"));
					}
				}
		}});
		
		
		// The argument for the notice string depends on the package. Method 2 later replaces this
		// text entirely.
		if (AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
			mNoticeLable.setText(getString(ralrano.core.R.string.passwd_to_notice,"400-0000-000"));
		} else {
			mNoticeLable.setText(getString(ralrano.core.R.string.passwd_to_notice,"4000-000-000"));
		}
		
		// Only the HOMEINNS package gets the custom background and colours; every other package
		// just sets the get-code label here.
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			mRootLayout.setBackgroundResource(R.drawable.ic_v4_login_bg);
			mTitleLayout.setBackgroundColor(Color.parseColor("#4d818080"));
			mMaskCodeEdit.setTextColor(Color.parseColor("#949296"));
			mMaskCodeEdit.setHintTextColor(Color.parseColor("#949296"));
			mPasswordReceiveLable.setTextColor(Color.parseColor("#949296"));
			mConfirmBtn.setBackgroundColor(Color.parseColor("#d6000f"));
			mConfirmBtn.setTextColor(Color.WHITE);
		}else{
			mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
		}
		
		
		if(mEditPhone){
			mPasswordTitleLayer.setVisibility(View.GONE);
			mNoticeLable.setVisibility(View.GONE);
			mGetMaskBtn.setClickable(false);
			mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_grey);
			mGetMaskBtn.setTextColor(Color.parseColor("#7c7c7c"));
		}else{
			mNoticeLable.setVisibility(View.VISIBLE);
			// Both methods hide the phone input and prefix the address with a method-specific
			// title. Method 2 also swaps the notice text.
			if (mFindPasswordMethod == 1) {
				mPhoneLayout.setVisibility(View.GONE);
				mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title1)
						+ mFindPasswordAddress);
			} else if (mFindPasswordMethod == 2) {
				mPhoneLayout.setVisibility(View.GONE);
				mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title)
						+ mFindPasswordAddress);
				mNoticeLable.setText(ralrano.core.R.string.passwd_to_notice2);
			}
		}

		
	}

	@Override
	protected void onDestroy() {
		// Removes only this instance, so other live screens keep receiving timer callbacks.
		listeners.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A click that isFastDoubleClick flags is dropped, so a double tap cannot send a request
		// twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mBackBtn) {
			finishActivity();
		} else if (v == mConfirmBtn) {
			// The trimmed code must be non-empty, otherwise a toast is shown and no request is
			// sent.
			String maskCode = mMaskCodeEdit.getText().toString().trim();
			if (GeneralTools.isEmpty(maskCode)) {
				GeneralTools
						.showToast(FindPasswordPager.this, ralrano.core.R.string.quick_ex_input_mask);
				return;
			}
			sendResetPasswordRequest();
		} else if (v == mGetMaskBtn) {
			// The phone number is checked only in edit mode when the method is not email. Example:
			// typing "abc" shows the find_psd_phone_check alert and sends nothing.
			if(mEditPhone && mFindPasswordMethod!=2){//editphone && 是手机号找回密码
				boolean isPhone = GeneralTools.checkPhoneNumber(mPhoneOrEmailEdit.getText().toString().trim());
				if(isPhone){
					sendGetMaskRequest();	
				}else{
					AlertHelper.show1BAlert(FindPasswordPager.this,
							ralrano.core.R.string.find_psd_phone_check,null,
							ralrano.core.R.string.dialog_btn_confirm,ralrano.core.R.string.dialog_general_title);
				}
			}else{
				sendGetMaskRequest();
			}
		}
	}

	// 获取验证码
	private void sendGetMaskRequest() {
		// Offline, only a toast is shown, and the wait dialog never appears.
		if (!GeneralTools.isNetworkConnected()) {
			GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
			return;
		}
		
		// Dismissing before showing keeps one visible wait dialog when the request is sent again.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (result == null) {
					GeneralTools.showToast(FindPasswordPager.this,
							ralrano.core.R.string.passwd_getinfo_failed);
					return;
				}
				// Any non-null response shows the title layer, including error codes, which undoes
				// the GONE set in edit mode.
				mPasswordTitleLayer.setVisibility(View.VISIBLE);
				// Codes 40203, 40399 and 40307 each show their own alert, and 0 reads detail. Any
				// other code changes nothing beyond the title layer.
				int code = result.optInt("code");
				if (code == 40203) {
					AlertHelper.show1BAlert(FindPasswordPager.this, ralrano.core.R.string.account_error);
				} else if (code == 40399) {
					AlertHelper.show1BAlert(FindPasswordPager.this,
							ralrano.core.R.string.find_psd_account_more_three, null,
							ralrano.core.R.string.dialog_btn_confirm,
							ralrano.core.R.string.dialog_general_title);
				} else if (code == 40307){
					AlertHelper.show1BAlert(FindPasswordPager.this,
							ralrano.core.R.string.passwd_call_admin);
				} else if (code == 0) {
					JSONObject detail = result.optJSONObject("detail");
					if (detail != null) {
						// These overwrite the Intent values, and the success dialog in
						// sendResetPasswordRequest uses them. A missing method gives 0, so the
						// label keeps its old text. The countdown starts only on this path.
						mFindPasswordMethod = detail.optInt("method");
						mFindPasswordAddress = detail.optString("address");
						if (mFindPasswordMethod == 1) {
							mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title1)
									+ mFindPasswordAddress);
						} else if (mFindPasswordMethod == 2) {
							mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title)
									+ mFindPasswordAddress);
						}
						mPasswordReceiveLable.setVisibility(View.VISIBLE);
						VerifyCodeTimerHelper.getInstance()
								.startFindPasswordTimer();
					}
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// A 401 or 403 shows the token-expired alert and a 400 shows passwd_unset_info.
				// Every other failure, including one with no network response, falls through to
				// the generic failed toast.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								FindPasswordPager.this);
						return;
					} else if(statusCode == 400){
						GeneralTools.showToast(FindPasswordPager.this,
								ralrano.core.R.string.passwd_unset_info);
						return;
					} 
				}
				GeneralTools.showToast(FindPasswordPager.this,
						ralrano.core.R.string.passwd_getinfo_failed);
				return;
			}
		};
		
		// Account and domain come straight from the Intent extras.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", mFindPasswordAccount);
		params.put("domain", mFindPasswordDomain);
		
		String httpUrl = AppConfig.getHostV3() + "user/resetpasswd/";
		// Edit mode adds the typed phone and switches to the ex endpoint.
		if(mEditPhone){
			params.put("phone",mPhoneOrEmailEdit.getText().toString().trim());
			httpUrl = AppConfig.getHostV3() + "user/resetpasswd/ex/";
		}
		
		// The timeout is 180000 ms, which is three minutes.
		mRequestHelper.getJSONObject4PostWithJsonParam(httpUrl, params, 180000,true, success, error);

	}

	// 修改密码
	private void sendResetPasswordRequest() {
		if (!GeneralTools.isNetworkConnected()) {
			GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
			return;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}
		
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (result == null) {
					GeneralTools.showToast(FindPasswordPager.this,
							ralrano.core.R.string.passwd_getinfo_failed);
					return;
				}
				
				// Code 40308 shows the invalid-code toast and 0 builds the success dialog. Other
				// codes only close the wait dialog.
				int code = result.optInt("code");
				if (code == 40308) {
					GeneralTools.showToast(FindPasswordPager.this,
							ralrano.core.R.string.passwd_mask_cod_invalid);
				} else if (code == 0) {
					MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(
							FindPasswordPager.this);
					View contentView = LayoutInflater.from(
							FindPasswordPager.this).inflate(
							R.layout.v4_dialog_passwd_setok, null);
					TextView lable2 = (TextView) contentView
							.findViewById(R.id.passwd_lable2);
					// Method 1 uses the phone wording; any other value, not just 2, uses the mail
					// wording.
					if (mFindPasswordMethod == 1) {
						lable2.setText(getString(ralrano.core.R.string.passwd_to_phone)
								+ mFindPasswordAddress);
					} else {
						lable2.setText(getString(ralrano.core.R.string.passwd_to_mail)
								+ mFindPasswordAddress);
					}
					builder.setCustomView(contentView);
					String back = FindPasswordPager.this
							.getString(ralrano.core.R.string.passwd_back);
					SpannableStringBuilder spanStr = new SpannableStringBuilder();
					spanStr.append(back);
					spanStr.setSpan(new ForegroundColorSpan(Color
							.parseColor("#e70834")), 0, back.length() - 1,
							SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

					// Confirming closes the screen through finishActivity, so the typed code is
					// saved first.
					builder.setOnPositiveClickListener(spanStr.toString(),
							new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									FindPasswordPager.this.finishActivity();
								}
							});
					builder.create().show();
				}
				
				// params:{"code":"40308"}  验证码过期或无效
				
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// A 401 or 403 shows the token-expired alert; all other errors show the generic
				// failed toast.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								FindPasswordPager.this);
						return;
					} 
				}
				GeneralTools.showToast(FindPasswordPager.this,
						ralrano.core.R.string.passwd_getinfo_failed);
				return;
				
			}
		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the trimmed code is sent; the server is not sent the account again in this body.
		params.put("code",mMaskCodeEdit.getText().toString().trim());
		//body: {"code":"5244"}
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getCustomHost() + "user/homeinns/resetpassword/", params, 180000,
					true, success, error);
		}else{
			mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/resetpasswd/", params, 180000,
					true, success, error);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity. finishActivity still runs afterwards
		// to save the typed code and play the exit animation.
		super.onBackPressed();
		finishActivity();
	}

	private void finishActivity() {
		// The code is saved before finish so that the next non-edit visit restores it in onCreate.
		VerifyCodeTimerHelper.getInstance().setFindPasswordMaskCode(
				mMaskCodeEdit.getText().toString().trim());
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
				R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void onTimerStart() {
		mGetMaskBtn.setClickable(false);
		mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_red);
		mGetMaskBtn.setTextColor(Color.parseColor("#ffffff"));
		// The label is fixed at 60S here, and later ticks replace it with the live count.
		mGetMaskBtn.setText("60S");
	}

	@Override
	public void onTimerTick(long seconds) {
		mGetMaskBtn.setClickable(false);
		mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_grey);
		mGetMaskBtn.setTextColor(Color.parseColor("#7c7c7c"));
		// Example: a tick with seconds 42 shows "42S" on a grey, unclickable button.
		mGetMaskBtn.setText(seconds + "S");
	}

	@Override
	public void onTimerFinish() {
		// The countdown is over, so the button becomes clickable and red again with the get-code
		// text.
		mGetMaskBtn.setClickable(true);
		mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
		mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_red);
		mGetMaskBtn.setTextColor(Color.parseColor("#ffffff"));
	}
}
