/*
 * Hosts SettingUserView and carries out the head-image change it starts. On create it requests the
 * editable attributes and, only from that request's success, the user's own profile. A camera or
 * gallery image comes back in onActivityResult and is sent to the system crop action. The cropped
 * bitmap is saved, an upload token fetched, the file uploaded through QiNiuUploadHelper and its
 * URL sent with a PUT, while one wait dialog stays up from the token request until a step fails or
 * the PUT answers. The icon the server returns is stored in Preferences, shown, and passed to
 * MPSMineFragment's listener.
 */
package com.ralrano.model.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnHeadChangeListener;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SettingUserView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息页：承载 SettingUserView（邮箱、手机、密码、附加属性），并处理它发起的换头像：
 * 相册或拍照 → 裁剪 → 上传 → 修改头像，新头像通知“我”的页面。
 */
public class MPSUserSettingPager extends BaseActivity implements SettingUserView.OnUserComponentClickListener {
	public static final String TAG = MPSUserSettingPager.class.getSimpleName();

	private SettingUserView mUserView;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_user_setting_pager);
		mUserView = (SettingUserView) findViewById(R.id.setting_user_view);
		mUserView.setOnUserComponentClickListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the pending request through the helper.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		getEditableAttributes();
	}

	/**
	 * 先取可编辑的附加属性，再取用户资料：属性行画出时要用到它们
	 */
	private void getEditableAttributes() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The results array is given to the view only when present; the profile is
				// requested either way.
				if (response != null && response.optJSONArray("results") != null) {
					mUserView.setUserAppendAttributesEdit(response.optJSONArray("results"));
				}
				// Called from inside the success callback so the profile arrives after the
				// attributes; if the attribute request fails, the profile is not requested at all.
				getUserInfo();
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "user/attribute/user_modifible/", 180000, true, success, new TokenErrorListener());
	}

	/**
	 * 用户自己的资料：所在部门和附加属性
	 */
	private void getUserInfo() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					String orgName = response.optString("org_name");
					// optString turns a JSON null into the text "null", so that text is rejected
					// along with an empty name.
					if (!GeneralTools.isEmpty(orgName) && !"null".equals(orgName)) {
						mUserView.setUserOrganization(orgName);
					}
					mUserView.setUserAppendAttributes(response.optJSONArray("attributes"));
				}
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "user/userex/", 180000, true, success, new TokenErrorListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop result ends the flow without a message.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera writes to the URI from getPhotoUri, so the result intent's data is not needed
		// here.
		if (requestCode == SettingUserView.PHOTOHRAPH) { // 拍照
			startPhotoZoom(SettingUserView.getPhotoUri());
		} else if (requestCode == SettingUserView.PHOTOCROP) { // 相册
			if (data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == SettingUserView.PHOTORESULT) { // 裁剪结果
			// The crop returns the bitmap in the "data" extra because return-data is set; photo is
			// null if the extras are missing.
			Bitmap photo = (data == null || data.getExtras() == null) ? null : (Bitmap) data.getExtras().getParcelable("data");
			// The timestamp makes each saved file name distinct, and the flow goes on only if a
			// path comes back.
			String path = ThumbnailTools.getInstance().saveBitmap(photo, "head_" + System.currentTimeMillis() + ".jpg");
			if (path != null) {
				getUploadToken(path);
			}
		}
	}

	/**
	 * 裁剪成正方形的小图
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 200 by 200 pixels, returned as a bitmap in the result
		// rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SettingUserView.PHOTORESULT);
	}

	private void getUploadToken(final String localPath) {
		// From here the dialog stays up until a failure path or the head-change response dismisses
		// it.
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The token is read from detail.token; a missing detail object ends the flow with
				// the upload-failed toast.
				JSONObject detail = response == null ? null : response.optJSONObject("detail");
				if (detail != null) {
					uploadHead(localPath, detail.optString("token"));
				} else {
					mDialog.dismiss();
					GeneralTools.showToast(MPSUserSettingPager.this, ralrano.core.R.string.super_get_upload_failed);
				}
			}
		};
		// The base listener dismisses the dialog and handles 401 and 403; this subclass also shows
		// the upload-failed toast.
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/", 180000, true, success, new TokenErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				GeneralTools.showToast(MPSUserSettingPager.this, ralrano.core.R.string.super_get_upload_failed);
			}
		});
	}

	private void uploadHead(String localPath, String token) {
		// The key is the MD5 of the current token plus the time in milliseconds, with ".jpg"
		// appended, so successive uploads get different names.
		String keyName = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis()) + ".jpg";
		QiNiuUploadHelper.getInstance().upload(localPath, keyName, token, new QiNiuUploadHelper.UploadCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onError() {
				mDialog.dismiss();
				GeneralTools.showToast(MPSUserSettingPager.this, ralrano.core.R.string.super_pic_upload_error);
			}

			@Override
			public void onCancelled() {
				mDialog.dismiss();
			}

			@Override
			public void onCompletion(String refUrl) {
				// The dialog is not dismissed here, because the PUT that records the new icon is
				// still to come.
				doChangeHeadRequest(refUrl);
			}
		});
	}

	private void doChangeHeadRequest(String iconUrl) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("icon", iconUrl);
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					String icon = response.optString("icon");
					// The icon the server returns is stored and shown, not the uploaded URL passed
					// in.
					Preferences.putString("icon", icon);
					mUserView.setUserHeader(icon);
					// 通知“我”的页面更新头像
					OnHeadChangeListener listener = MPSMineFragment.listeners.getListener();
					listener.onHeadChanged(icon);
				}
			}
		};
		mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "user/userex/", params, 180000, true, success, new TokenErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				GeneralTools.showToast(MPSUserSettingPager.this, ralrano.core.R.string.super_pic_upload_error);
			}
		});
	}

	/**
	 * 关掉等待框；401/403 时提示登录过期
	 */
	private class TokenErrorListener implements Response.ErrorListener {
		/**
		 * Base error handling for every request here: it dismisses the dialog and alerts on an
		 * expired login, and subclasses add their own toasts.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			mDialog.dismiss();
			if (error != null && error.networkResponse != null) {
				int statusCode = error.networkResponse.statusCode;
				if (statusCode == 401 || statusCode == 403) {
					LogicUtils.getInstance().showAlertAfterTokenExpired(MPSUserSettingPager.this);
				}
			}
		}
	}

	@Override
	public void onBackClick() {
		goBack();
	}

	@Override
	public boolean isUseGestureView() {
		return true;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Both the back button and the view's back click leave through here, so they use the same
	 * closing animation.
	 */
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
