/*
 * Opens a web page from Intent extras in a WebView with JavaScript on. A token can be added to the
 * address, and a share button can be shown. When the page is opened from a course or a light app
 * with a chapter id, it PUTs a ratio of 100 for that chapter right away. On success it tells the
 * task listeners and clears any pending ratio for the chapter. On failure it stores the ratio as
 * pending in NetStateService. Back moves through the web history before it closes the screen.
 */
package com.ralrano.model.admin.create;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.ralrano.views.SharedDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

/**
 * 富文本（HTML）浏览界面：课程章节、轻应用任务、工具和个人资料的网页都在这里打开；
 * 从课程或轻应用任务打开时，打开即完成，进度100提交到服务器
 */
public class SuperCreateHtmlSeePager extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private ImageView mBackBtn;
	private ImageView mShareBtn;
	private String mTitle;
	private String mDescription;
	private String mTaskId;
	private String mChapterId;
	/**
	 * Decides which task callback the ratio success sends: the config change with ratio 100, or a
	 * plain task change.
	 */
	private boolean mIsFireTask;
	private ShareModel mModel;
	private ReportParams mReportParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.super_create_html_see_pager);
		mTitle = getIntent().getStringExtra("html_title");
		mDescription = getIntent().getStringExtra("html_description");
		mTaskId = getIntent().getStringExtra("html_task_id");
		mChapterId = getIntent().getStringExtra("html_chapter_id");
		mIsFireTask = getIntent().getBooleanExtra("html_firetask", false);
		String url = getIntent().getStringExtra("html_url");
		// Adds "?" or "&" as the address needs. Example: "p/x" becomes "p/x?token=T", and
		// "p/x?a=1" with the access flag becomes "p/x?a=1&access_token=T".
		if (getIntent().getBooleanExtra("html_append_token", false)) {
			// 网页需要用户的身份：地址后带上token
			url += (url.contains("?") ? "&" : "?")
					+ (getIntent().getBooleanExtra("html_append_accesstoken", false) ? "access_token=" : "token=")
					+ Preferences.getString("token", "");
		}

		((TextView) findViewById(R.id.html_see_title)).setText(mTitle);
		mBackBtn = (ImageView) findViewById(R.id.html_see_back);
		mBackBtn.setOnClickListener(this);
		mShareBtn = (ImageView) findViewById(R.id.html_see_share);
		// Without this extra the share button stays hidden and mModel stays null, so onClick can't
		// reach the share branch.
		if (getIntent().getBooleanExtra("html_shareable", false)) {
			String reportId = getIntent().getStringExtra("html_share_report_id");
			mModel = new ShareModel();
			mModel.setShareLink(SharedDialog.getShareLinkUrl("notice", reportId, getIntent().getStringExtra("html_icon")));
			mReportParams = new ReportParams();
			mReportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
			mReportParams.setId(reportId);
			mReportParams.setToken(Preferences.getString("token", ""));
			mShareBtn.setVisibility(View.VISIBLE);
			mShareBtn.setOnClickListener(this);
		}

		mWebView = (WebView) findViewById(R.id.html_see_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link loads inside this WebView instead of handing
		// them to a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);

		// A ratio needs both a course or light-app origin and a chapter id; any other opening only
		// shows the page.
		if ((getIntent().getBooleanExtra("html_fromcourse", false)
				|| getIntent().getBooleanExtra("html_fromlightapp", false)) && !GeneralTools.isEmpty(mChapterId)) {
			submitRatio();
		}
	}

	/**
	 * 提交进度100，成功后刷新任务列表
	 */
	private void submitRatio() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ratio", "100");
		// Builds the address as host + URL_SUBMIT_RATIO + chapter id + "/" and sends the ratio by
		// PUT.
		AppConfig.getRequestHelper("SuperCreateHtmlSeePager").getJSONObject4Put(
				AppConfig.getHost() + AppHttpUrls.URL_SUBMIT_RATIO + mChapterId + "/", params, 180 * 1000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The list-wide refresh fires on each success, before any task-specific
						// callback.
						OnTaskRefreshListener listener1 = MPSHomeSearchPager.listeners.getListener();
						if (listener1 != null) {
							listener1.onTaskRefresh();
						}
						// The per-task callback is sent only when a task id came with the Intent.
						if (!GeneralTools.isEmpty(mTaskId)) {
							OnSingleTaskChangedListener listener2 = MPSTaskFragment.listeners.getListener();
							if (listener2 != null) {
								if (mIsFireTask) {
									listener2.onSingleTaskConfigChanged(false, true, 100, mChapterId);
								} else {
									listener2.onSingleTaskChanged(mTaskId);
								}
							}
						}
						// A pending ratio from an earlier failed submit for this chapter is
						// cleared once the server accepts it.
						NetStateService.removePendingRatio(mChapterId);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any error stores the chapter with ratio 100 as pending; a later success
						// removes it.
						NetStateService.putPendingRatio(mChapterId, 100);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			onBackPressed();
		} else if (v == mShareBtn) {
			new SharedDialog(this, mModel, mReportParams, "notice", mTitle, mDescription).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks through pages visited inside the WebView first, and the screen closes only at
		// the first page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
