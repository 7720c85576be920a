/*
 * Runs a question search as a paged list. The search icon URL-encodes the typed text and starts a
 * new search, the scroll listener fetches each further page from the stored next link, and tapping
 * a result opens the detail screen with its id. mSearchGeneration ties each reply to the search
 * that sent it: a new search increments it, and any reply carrying an older value is dropped. This
 * means a slow reply from an earlier query cannot clear or append to the current results. The
 * scroll listener and the callbacks share mIsLoading and mNextUrl, which keeps scroll-triggered
 * pages to one request at a time.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.ZhiliaoSearchListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Question search of the Q&A tab. The first page comes from the query, later pages are appended
 * from the server's next link when the list reaches its end; a result opens its question.
 */
public class MPSZhiLiaoSearchPager extends BaseActivity implements View.OnClickListener {

	public static final String TAG = MPSZhiLiaoSearchPager.class.getSimpleName();
	private ImageView mBackImg;
	private ImageView mSearchIcon;
	private EditText mSearchEditText;
	private TextView mSearchTitle;
	private ListView mSearchList;
	private LinearLayout mFooterView;
	private ZhiliaoSearchListAdapter mSearchAdapter;
	private List<JSONObject> mSearchListDatas = new ArrayList<JSONObject>();
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * The next link from the last accepted reply. An empty string or "null" means no further page.
	 */
	private String mNextUrl;
	private boolean mIsLoading;
	/**
	 * Increments once for each new search. Next-page requests reuse the current value, so they
	 * count as part of the search that is showing.
	 */
	private int mSearchGeneration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiliao_search);
		initViews();
	}

	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the requests of the helper bound to this TAG. The
		// dropped reply then never resets the dialog or the flag.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mBackImg = (ImageView) findViewById(R.id.img_back_img);
		mSearchIcon = (ImageView) findViewById(R.id.img_search);
		mSearchEditText = (EditText) findViewById(R.id.qa_search_input);
		mSearchTitle = (TextView) findViewById(R.id.tv_search_title);
		mSearchList = (ListView) findViewById(R.id.lv_search);
		mBackImg.setOnClickListener(this);
		mSearchIcon.setOnClickListener(this);

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mFooterView.setVisibility(View.GONE);
		// The footer is not selectable and is added before setAdapter, which older ListView
		// versions require.
		mSearchList.addFooterView(mFooterView, null, false);
		mSearchAdapter = new ZhiliaoSearchListAdapter(this, mSearchListDatas);
		mSearchList.setAdapter(mSearchAdapter);
		mSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer, so this holds once the footer row is visible.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
					// The flag is raised before the request so that further scroll events do not
					// send a second request for the same page.
					mIsLoading = true;
					mFooterView.setVisibility(View.VISIBLE);
					getSearchListDatas(mNextUrl, false);
				}
			}
		});
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObj != null) {
					Intent intent = new Intent(MPSZhiLiaoSearchPager.this, MPSZhiLiaoDetailPager.class);
					// A result without an id is sent as 0, because optInt returns 0 when the key
					// is missing.
					intent.putExtra("dataid", jsonObj.optInt("id"));
					startActivity(intent);
					// These animations are the mirror image of the pair used when leaving this
					// screen.
					overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				}
			}
		});
	}

	/**
	 * A new search (isNewSearch) replaces the results and shows their total; a next page is appended.
	 */
	private void getSearchListDatas(String url, final boolean isNewSearch) {
		if (isNewSearch) {
			// The counter is incremented before it is captured. For example, the first search runs
			// as generation 1, and a second search makes it 2, so any reply still pending from the
			// first search is ignored.
			mSearchGeneration++;
			mDialog.show();
		}
		final int generation = mSearchGeneration;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A stale reply returns before touching the dialog or the list. The newer search's
				// own reply dismisses the dialog.
				if (generation != mSearchGeneration) {
					return;
				}
				mDialog.dismiss();
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (response != null) {
					// This is read from every accepted reply, so a new search also replaces the
					// previous query's next link.
					mNextUrl = response.optString("next");
					if (isNewSearch) {
						// Old results are cleared only when the new search's reply arrives. They
						// stay on screen while it loads and after a failed search.
						mSearchListDatas.clear();
						mSearchTitle.setVisibility(View.VISIBLE);
						// The title shows the total hit count from the reply, not the number of
						// rows loaded so far.
						mSearchTitle.setText(getString(R.string.qa_search_result, response.optInt("count")));
					}
					JSONArray jsonArr = response.optJSONArray("results");
					for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
						mSearchListDatas.add(jsonArr.optJSONObject(i));
					}
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The same generation check as on success, so an error from an earlier search
				// cannot reset the state of the current one.
				if (generation != mSearchGeneration) {
					return;
				}
				mDialog.dismiss();
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					// Only 401 and 403 lead to the token-expired alert. Every other error only
					// resets the loading state.
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoSearchPager.this);
					}
				}
			}
		};
		// The request is a GET with a 180000 ms timeout. The URL is either the built first-page
		// URL or the server's next link, used as is.
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackImg) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mSearchIcon) {
			// Text that is blank after trimming shows a toast and sends no request.
			String searchString = mSearchEditText.getText().toString().trim();
			if (TextUtils.isEmpty(searchString)) {
				Toast.makeText(this, R.string.qa_search_toast, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The query is encoded before it is added to the URL, so spaces and other reserved
				// characters survive. The JVM always supports UTF-8, so the catch is not reached.
				searchString = URLEncoder.encode(searchString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The first page asks for 20 results, sorted by last update time, newest first.
			getSearchListDatas(AppConfig.getHostV2() + AppHttpUrls.URL_ZHILIAO_FIND
					+ "?order=-last_update_time&count=20&q=" + searchString, true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does the same as the back icon, including the closing animation.
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
