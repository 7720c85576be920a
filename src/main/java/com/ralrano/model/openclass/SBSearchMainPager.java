/*
 * Course search screen: the search icon sends the trimmed query as a first page, whose results
 * replace the list, and scrolling to the bottom follows the server's "next" URL to append further
 * pages. mNextUrl holds that paging state, and the footer's visibility serves as the in-flight
 * flag for page loads. Tapping a result opens SBCourseDetailPager with the item as JSON, and a
 * RESULT_OK return raises that item's view count locally. The activity registers on the static
 * listeners proxy, and onTaskRefresh reruns the search for the text currently in the box.
 */
package com.ralrano.model.openclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SBSearchMainPager extends BaseActivity implements View.OnClickListener, OnTaskRefreshListener {

	public static final String TAG = SBSearchMainPager.class.getSimpleName();
	private ImageView mBackImg;
	private EditText mSearchEditText;
	private LinearLayout mFooterView; // 列表到底部时的加载更多
	private ListView mSearchList;
	/**
	 * URL of the next result page, set from each response's next field; an empty value or the
	 * string "null" means there are no more pages, and resets set it back to "".
	 */
	private String mNextUrl = "";
	private ImageView mSearchIcon;
	private RelativeLayout mSearch_layout;
	private ImageView mSearchQuit;
	private TextView mSearch_title;
	private SBCourseListAdapter mSearchAdapter;
	private List<SBCollectEntity.CollectResults> mSearchListDatas;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * Index of the last opened result, read back in onActivityResult to find which row to update.
	 */
	private int mCurrentPosition = 0;
	public static final int REQUEST_VIEW = 0x0011;

	/**
	 * Static and shared by every instance. This activity registers in initViews and removes
	 * itself in onDestroy.
	 */
	public static MPSMonitorProxy listeners;
	static {
		listeners = new MPSMonitorProxy(OnTaskRefreshListener.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sb_search_main);
		initViews();
	}

	private void initViews() {
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog also cancels the pending search request.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mSearch_layout = (RelativeLayout) findViewById(R.id.rl_search_layout);
		mSearchEditText = (EditText) findViewById(R.id.sb_search_input);
		mSearchEditText.setOnClickListener(this);
		mSearch_title = (TextView) findViewById(R.id.tv_search_title);
		mBackImg = (ImageView) findViewById(R.id.img_back_img);
		mSearchIcon = (ImageView) findViewById(R.id.img_search);
		mSearchQuit = (ImageView) findViewById(R.id.img_quit_search);
		mBackImg.setOnClickListener(this);
		mSearchIcon.setOnClickListener(this);
		mSearchQuit.setOnClickListener(this);
		mSearchList = (ListView) findViewById(R.id.lv_search);
		mFooterView = (LinearLayout)LayoutInflater.from(SBSearchMainPager.this).inflate(R.layout.sb_list_footer, null);
		// Hidden until a page load starts; the scroll listener reads this visibility to decide
		// whether a load is already running.
		mFooterView.setVisibility(View.GONE);
		mSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount, so with 19 rows plus footer (total 20),
				// firstVisibleItem 12 and 8 visible items give 20 and trigger a load; an empty
				// list (total 1, first 0, visible 1) also matches but finds no next URL and just
				// hides the footer.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					if (!GeneralTools.isEmpty(mNextUrl)
							&& !"null".equals(mNextUrl)) {
						// The footer shows while a page loads (both callbacks hide it), so the
						// scroll events meanwhile send no second request for the same page.
						if (mFooterView.getVisibility() != View.VISIBLE) {
							mFooterView.setVisibility(View.VISIBLE);
							loadMoreSearchDatas();
						}
					} else {
						mFooterView.setVisibility(View.GONE);
					}
				}
			}
		});
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The footer sits at position size(), so with 20 rows a tap at position 20 is the
				// footer and is ignored.
				if (pos >= mSearchListDatas.size()) {
					return;
				}
				mCurrentPosition = pos;
				Intent intent = new Intent(SBSearchMainPager.this, SBCourseDetailPager.class);
				SBCollectEntity.CollectResults bean = mSearchAdapter.getItem(mCurrentPosition);
				// The bean is sent to the detail screen as a Gson JSON string in the "data" extra.
				String json = new Gson().toJson(bean).toString();
				intent.putExtra("data", json);
				startActivityForResult(intent, REQUEST_VIEW);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		});
		// Added before setAdapter, which older Android versions require for footer views.
		mSearchList.addFooterView(mFooterView);
		mSearchListDatas =  new ArrayList<SBCollectEntity.CollectResults>();
		mSearchAdapter = new SBCourseListAdapter(this, mSearchListDatas);
		mSearchList.setAdapter(mSearchAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_VIEW) {
			try {
				// If the list was cleared while the detail screen was open, getItem throws and the
				// catch leaves the list unchanged.
				SBCollectEntity.CollectResults bean = mSearchAdapter.getItem(mCurrentPosition);
				bean.setViewCount(bean.getViewCount() + 1);
				mSearchAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getSearchListDatas(String text) {
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mSearch_title.setVisibility(View.VISIBLE);
				if (null != response) {
					SBCollectEntity sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
					mNextUrl = sbCollectEntity.getNext();
					mFooterView.setVisibility(View.GONE);
					// A new search replaces the old results instead of appending to them.
					mSearchListDatas.clear();
					mSearchListDatas.addAll(sbCollectEntity.getResults());
					int searchCount = sbCollectEntity.getCount();
					// The title shows the server's total count, which can be larger than the rows
					// loaded so far.
					mSearch_title.setText(getString(R.string.tab_open_course_search_result, searchCount));
					mSearchAdapter.notifyDataSetChanged();
				} 
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mFooterView.setVisibility(View.GONE);
				if(null != error && error.networkResponse != null) {
					int errorCode = error.networkResponse.statusCode;
					if (errorCode == 401 || errorCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBSearchMainPager.this);
					}
				}
			}
		};
		try {
			// UTF-8 is a charset every Java platform must support, so the query is sent
			// percent-encoded; if encoding did fail, the raw text would be used.
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String hostUrl = AppConfig.getCustomHost();
		// Always asks for page 1 with 20 results; later pages come only from the server's next
		// URL.
		String urlString = hostUrl + "course/starbucks/class/?page=1&count=20&q=" + text;
		mRequestHelper.getJSONObject4Get(urlString, 180000,true, success, error);
	}

	private void loadMoreSearchDatas() {
		// Captures the URL this request was sent for, so the callback can tell whether mNextUrl
		// has changed since.
		final String requestUrl = mNextUrl;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A page that arrives after a new search or a reset has changed mNextUrl is
				// dropped instead of being appended to the new results.
				if (null != response && requestUrl.equals(mNextUrl)) {
					SBCollectEntity sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
					mNextUrl = sbCollectEntity.getNext();
					mFooterView.setVisibility(View.GONE);
					mSearchListDatas.addAll(sbCollectEntity.getResults());
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mFooterView.setVisibility(View.GONE);
				if(null != error && error.networkResponse != null) {
					int errorCode = error.networkResponse.statusCode;
					if (errorCode == 401 || errorCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBSearchMainPager.this);
					}
				}
			}
		};
		mRequestHelper.getJSONObject4Get(mNextUrl, 180000,true, success, error);
	}

	@Override
	public void onClick(View v) {
		if(v == mBackImg) {
			this.finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if(v == mSearchEditText){
			// A tap on the input while the search bar is already open clears the previous results
			// and paging state; the first tap only opens the bar and hides the back button.
			if(mSearch_layout.getVisibility() == View.VISIBLE){
				mSearch_title.setText("");
				mNextUrl = "";
				mSearchListDatas.clear();
				mSearchAdapter.notifyDataSetChanged();
			} else{
				mSearch_layout.setVisibility(View.VISIBLE);
				mBackImg.setVisibility(View.GONE);
			}
		} else if(v == mSearchQuit){
			// Closing search restores the back button, hides the keyboard and clears results and
			// paging, so a later scroll cannot load pages of the old query.
			mSearch_layout.setVisibility(View.GONE);
			mSearchEditText.setText("");
			mBackImg.setVisibility(View.VISIBLE);
			mSearch_title.setVisibility(View.GONE);
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			mNextUrl = "";
			mSearchListDatas.clear();
			mSearchAdapter.notifyDataSetChanged();
		} else if(v == mSearchIcon){
			String searchString = mSearchEditText.getText().toString().trim();
			if(!TextUtils.isEmpty(searchString)) {
				getSearchListDatas(searchString);
			} else {
				// A blank or whitespace-only query sends no request and only shows a hint.
				Toast.makeText(this, R.string.tab_open_course_search_toast, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is followed by the same exit animation as the back button in onClick.
		this.finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	protected void onPause() {
		// Hiding the footer after cancelling resets the loading flag, so scrolling after resume
		// can request the page again.
		mRequestHelper.cancelRequest();
		mFooterView.setVisibility(View.GONE);
		mDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The proxy is static and outlives this activity, so the activity removes itself here.
		listeners.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onTaskRefresh() {
		// Reruns the first-page search for the current text; unlike the search icon, it does not
		// check for an empty query.
		String searchString = mSearchEditText.getText().toString().trim();
		getSearchListDatas(searchString);
	}
}
