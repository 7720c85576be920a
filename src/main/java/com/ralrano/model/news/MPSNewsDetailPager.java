/*
 * Shows one news item and its comments in a single pull-to-refresh list. onCreate reads the id and
 * a starting comment count from the intent, then requests the detail and the first comment page,
 * and pull-to-refresh repeats both. The article body, praise row and counts sit in a list header,
 * and comments fill the adapter. Reaching the last row fetches the page named by the server's
 * "next" field. Posting a comment or a praise sets mIsChanged, so onBackPressed returns the
 * current count as the result. All requests share one request helper and one wait dialog, and
 * cancelling the dialog cancels requests.
 */
package com.ralrano.model.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯详情：正文、评论列表、发表评论和点赞。
 * 评论或点赞后返回RESULT_OK，并带回新的评论数（news_comment_count），列表据此刷新
 */
public class MPSNewsDetailPager extends BaseActivity implements View.OnClickListener {

	public static final String TAG = MPSNewsDetailPager.class.getSimpleName();

	private ImageView mBackBtn;
	private PullToRefreshListView mRefreshListView;
	private LinearLayout mFooterView;
	private TextView mNameTv;
	private TextView mInfoTv;
	private WebView mContentView;
	private View mPraiseLayout;
	private ImageView mPraiseIcon;
	private TextView mPraiseCountTv;
	private TextView mCommentCountTv;
	private View mCommentLayout;
	private EditText mCommentInput;
	private TextView mSendBtn;

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	/**
	 * Both come from the intent and default to 0; the count is later replaced by the server's
	 * comment_num once the detail arrives.
	 */
	private int mNewsId;
	private int mCommentCount;
	// 评论或点赞过，返回时通知列表刷新
	private boolean mIsChanged;
	/**
	 * Allows only one next-page request at a time; it is set before loadComments and cleared in
	 * both its success and error listeners.
	 */
	private boolean mIsLoading;
	/**
	 * Next-page URL copied from the last comment response; it is empty or the text "null" when
	 * there are no more pages.
	 */
	private String mNextUrl;
	/**
	 * The same list object is given to CommentAdapter, so clearing or adding here and then calling
	 * notifyDataSetChanged is how the rows change.
	 */
	private List<JSONObject> mComments = new ArrayList<JSONObject>();
	private CommentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_news_detail_pager);
		mNewsId = getIntent().getIntExtra("news_id", 0);
		mCommentCount = getIntent().getIntExtra("news_comment_count", 0);
		initViews();
		getNewsDetail();
		getComments();
	}

	private void initViews() {
		// Requests are tagged with TAG, and the dialog's cancel callback aborts them through the
		// same helper.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

		mBackBtn = (ImageView) findViewById(R.id.news_detail_back_btn);
		mCommentLayout = findViewById(R.id.news_detail_comment_layout);
		mCommentInput = (EditText) findViewById(R.id.news_detail_comment_input);
		mSendBtn = (TextView) findViewById(R.id.news_detail_comment_send);
		mBackBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);

		// The header is inflated without a parent and added to the ListView as a non-selectable
		// header, so the article scrolls together with the comments.
		View header = LayoutInflater.from(this).inflate(R.layout.v4_news_detail_header, null);
		mNameTv = (TextView) header.findViewById(R.id.news_detail_name);
		mInfoTv = (TextView) header.findViewById(R.id.news_detail_info);
		mContentView = (WebView) header.findViewById(R.id.news_detail_content);
		mPraiseLayout = header.findViewById(R.id.news_detail_praise_layout);
		mPraiseIcon = (ImageView) header.findViewById(R.id.news_detail_praise_icon);
		mPraiseCountTv = (TextView) header.findViewById(R.id.news_detail_praise_count);
		mCommentCountTv = (TextView) header.findViewById(R.id.news_detail_comment_count);
		mPraiseLayout.setOnClickListener(this);
		// Shows the count passed in the intent right away, before the detail request returns.
		mCommentCountTv.setText(getString(R.string.news_comment_count, mCommentCount));

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mFooterView.setVisibility(View.GONE);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.news_detail_listview);
		ListView listView = mRefreshListView.getRefreshableView();
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(mFooterView, null, false);
		mAdapter = new CommentAdapter();
		mRefreshListView.setAdapter(mAdapter);
		// A refresh reloads the detail and the first comment page; that first page replaces
		// mComments instead of appending.
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getNewsDetail();
				getComments();
			}
		});
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// "next"为空或"null"时已是最后一页
				if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
					// The flag is raised before the request, so repeated last-item callbacks
					// during loading are ignored.
					mIsLoading = true;
					mFooterView.setVisibility(View.VISIBLE);
					loadComments(mNextUrl, true);
				}
			}
		});
	}

	/**
	 * For example, id 42 gives host + "news/42/".
	 */
	private String getDetailUrl() {
		return AppConfig.getHost() + "news/" + mNewsId + "/";
	}

	/**
	 * The same URL serves the GET for the first comment page and the POST for a new comment.
	 */
	private String getCommentUrl() {
		return AppConfig.getHost() + "news/comment/?news=" + mNewsId;
	}

	/**
	 * The dialog is dismissed by either listener; both listeners also end the pull-to-refresh
	 * animation.
	 */
	private void getNewsDetail() {
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mRefreshListView.onRefreshComplete();
				// The isFinishing check keeps late responses from updating views of a closing
				// activity.
				if (response != null && !isFinishing()) {
					showDetail(response);
				}
			}
		};
		mRequestHelper.getJSONObject4Get(getDetailUrl(), 180000, true, success, new ErrorListener());
	}

	private void showDetail(JSONObject news) {
		mNameTv.setText(news.optString("name"));
		mInfoTv.setText(news.optString("category_name") + "  "
				+ GKUtils.getFormatDate(this, news.optString("release_time"))
				+ "  " + getString(R.string.news_browse_count, news.optInt("click_times")));
		mContentView.loadDataWithBaseURL(null, news.optString("content"), "text/html", "utf-8", null);
		// Falls back to the current count when comment_num is missing, so an intent count of 5
		// stays 5.
		mCommentCount = news.optInt("comment_num", mCommentCount);
		mCommentCountTv.setText(getString(R.string.news_comment_count, mCommentCount));
		showPraise(news);
		// 不可评论的资讯没有评论和点赞
		int visibility = news.optBoolean("is_comment", false) ? View.VISIBLE : View.GONE;
		// optBoolean defaults to false, so a missing is_comment hides the comment input, the
		// praise row and the comment count.
		mCommentLayout.setVisibility(visibility);
		mPraiseLayout.setVisibility(visibility);
		mCommentCountTv.setVisibility(visibility);
	}

	private void showPraise(JSONObject news) {
		// Prefixing "" turns the int into text, because setText(int) would treat the number as a
		// resource id.
		mPraiseCountTv.setText("" + news.optInt("praise_num"));
		mPraiseIcon.setImageResource(news.optBoolean("is_praise") ? R.drawable.ic_v4_airplane_good_red
				: R.drawable.ic_v4_airplane_good_grey);
	}

	private void getComments() {
		loadComments(getCommentUrl(), false);
	}

	/**
	 * When isMore is false the list is replaced; when it is true the page is appended. For
	 * example, two pages of 20 give 40 rows.
	 */
	private void loadComments(String url, final boolean isMore) {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (response == null || isFinishing()) {
					return;
				}
				if (!isMore) {
					mComments.clear();
				}
				// optString returns "" when the field is absent, and onLastItemVisible treats ""
				// and "null" as the last page.
				mNextUrl = response.optString("next");
				JSONArray results = response.optJSONArray("results");
				if (results != null) {
					for (int i = 0; i < results.length(); i++) {
						mComments.add(results.optJSONObject(i));
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		// Resets the paging flag and footer, then passes on to the shared handling, which
		// dismisses the dialog, ends the refresh and shows the re-login alert or a toast.
		Response.ErrorListener error = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				super.onErrorResponse(error);
			}
		};
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}

	/**
	 * The input is trimmed, so whitespace-only text shows a toast and sends nothing.
	 */
	private void sendComment() {
		String content = mCommentInput.getText().toString().trim();
		if (GeneralTools.isEmpty(content)) {
			GeneralTools.showToast(this, R.string.news_detail_comment_empty);
			return;
		}
		mDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("news", mNewsId);
		params.put("content", content);
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mIsChanged = true;
				// The count is incremented locally instead of re-reading the detail; for example,
				// 5 shows as 6 at once.
				mCommentCount++;
				mCommentCountTv.setText(getString(R.string.news_comment_count, mCommentCount));
				mCommentInput.setText("");
				GeneralTools.showToast(MPSNewsDetailPager.this, R.string.news_detail_comment_ok);
				// Reloads from the first page, which replaces any pages that were appended.
				getComments();
			}
		};
		mRequestHelper.getJSONObject4PostWithJsonParam(getCommentUrl(), params, 180000, false, success, new ErrorListener());
	}

	/**
	 * Praise state is not changed locally; the row is redrawn from the "detail" object the server
	 * returns.
	 */
	private void doPraise() {
		mDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("news", mNewsId);
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// Only code 0 counts as success; any other code leaves the praise row and
				// mIsChanged unchanged.
				if (response != null && response.optInt("code") == 0) {
					mIsChanged = true;
					showPraise(response.optJSONObject("detail"));
				}
			}
		};
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "news/praise/", params, 180000, false,
				success, new ErrorListener());
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped, so one tap sends one comment or one praise.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mBackBtn) {
			onBackPressed();
		} else if (v == mSendBtn) {
			sendComment();
		} else if (v == mPraiseLayout) {
			doPraise();
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set only after a change; otherwise the caller receives the default
		// cancelled result.
		if (mIsChanged) {
			Intent data = new Intent();
			data.putExtra("news_comment_count", mCommentCount);
			setResult(RESULT_OK, data);
		}
		finish();
		// Called after finish to play the exit animation.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its window.
		mDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 请求失败：关闭等待框，401/403提示重新登录，其他提示网络错误
	 */
	private class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			mDialog.dismiss();
			mRefreshListView.onRefreshComplete();
			// Only HTTP errors carry a networkResponse; timeouts and connection failures have none
			// and fall through to the generic toast.
			if (error != null && error.networkResponse != null) {
				int code = error.networkResponse.statusCode;
				// 401 and 403 show the expired-token alert instead of the network toast.
				if (code == 401 || code == 403) {
					LogicUtils.getInstance().showAlertAfterTokenExpired(MPSNewsDetailPager.this);
					return;
				}
			}
			GeneralTools.showToast(MPSNewsDetailPager.this, ralrano.core.R.string.load_network_error);
		}
	}

	/**
	 * 评论列表：评论人、时间和内容
	 */
	private class CommentAdapter extends ArrayAdapter<JSONObject> {

		CommentAdapter() {
			// The resource id 0 works because getView inflates its own layout; mComments is the
			// list the adapter reads.
			super(MPSNewsDetailPager.this, 0, mComments);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_news_comment_item, parent, false);
			}
			JSONObject comment = getItem(position);
			JSONObject user = comment.optJSONObject("user_info");
			String name = "";
			if (user != null) {
				name = user.optString("real_name");
				// Falls back to account_name when real_name is empty or the text "null"; a comment
				// without user_info shows an empty name.
				if (GeneralTools.isEmpty(name) || "null".equals(name)) {
					name = user.optString("account_name");
				}
			}
			((TextView) convertView.findViewById(R.id.news_comment_name)).setText(name);
			((TextView) convertView.findViewById(R.id.news_comment_time))
					.setText(GKUtils.getFormatDate(getContext(), comment.optString("create_time")));
			((TextView) convertView.findViewById(R.id.news_comment_content)).setText(comment.optString("content"));
			return convertView;
		}
	}
}
