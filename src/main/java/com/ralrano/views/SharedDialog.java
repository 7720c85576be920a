/*
 * A share dialog. The constructor stores the share data and wires both buttons to onClick. The
 * share button builds a link, either the model's own or one assembled by getShareLinkUrl, and
 * hands title, description and link to the social SDK's ShareAction as one text. It then posts the
 * content id to the report URL through reportShare. Every click ends by dismissing the dialog.
 */
package com.ralrano.views;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.umeng.socialize.ShareAction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

/**
 * 分享对话框：把分享链接交给分享SDK（微信），并向服务器报告这次分享
 */
public class SharedDialog extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private ShareModel mModel;
	private ReportParams mReportParams;
	private String mType;
	private String mTitle;
	private String mDescription;

	public SharedDialog(Activity activity, ShareModel model, ReportParams reportParams, String type, String title,
			String description) {
		super(activity);
		mActivity = activity;
		mModel = model;
		mReportParams = reportParams;
		mType = type;
		mTitle = title;
		mDescription = description;
		// requestWindowFeature has to come before setContentView, or Android throws. The content
		// has to be set before findViewById can find the buttons.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shared_dialog);
		findViewById(R.id.share_wechat_btn).setOnClickListener(this);
		findViewById(R.id.share_cancel_btn).setOnClickListener(this);
	}

	/**
	 * 分享链接：类型、分享内容的ID和图片
	 */
	public static String getShareLinkUrl(String type, String id, String pic) {
		// pic is URL-encoded because it may contain characters of its own URL. A null pic gives an
		// empty pic parameter.
		return AppConfig.getHost() + AppHttpUrls.URL_SHARE_LINK + "?type=" + type + "&id=" + id + "&pic="
				+ (pic == null ? "" : Uri.encode(pic));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_wechat_btn) {
			// A link set on the model wins. Otherwise the link is built from the dialog's type,
			// the report id and the model's picture, each falling back to null when its source is
			// absent.
			String link = mModel != null && mModel.getShareLink() != null ? mModel.getShareLink()
					: getShareLinkUrl(mType, mReportParams != null ? mReportParams.getId() : null,
							mModel != null ? mModel.getPic() : null);
			// The text holds each present title and description on its own line, then the link.
			// With no description it is the title, a newline and the link.
			StringBuilder text = new StringBuilder();
			if (mTitle != null) {
				text.append(mTitle).append('\n');
			}
			if (mDescription != null) {
				text.append(mDescription).append('\n');
			}
			new ShareAction(mActivity).withText(text.append(link).toString()).share();
			// The report is sent right after handing off to the SDK, without waiting for the
			// outcome of the share.
			reportShare();
		}
		dismiss();
	}

	/**
	 * 报告分享：分享内容的ID发往报表地址
	 */
	private void reportShare() {
		// Without report params or a report URL there is nowhere to report to, so nothing is sent.
		if (mReportParams == null || mReportParams.getReportUrl() == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", mReportParams.getId());
		// Posts {"id": ...} as JSON with a 30000 ms timeout. Both listeners are empty, so the
		// response and any error are ignored.
		AppConfig.getRequestHelper("SharedDialog").getJSONObject4PostWithJsonParam(
				mReportParams.getReportUrl(), params, 30000, false, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
}
