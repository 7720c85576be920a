/*
 * Keeps a paged list of the user's new Q&A messages and opens a tapped one's question. The first
 * page comes from getDatas on create, on pull-to-refresh and on resume after a row was opened;
 * later pages come from the "next" URL when the last row becomes visible. mIsLoading guards
 * load-more and pull-to-refresh against each other, and mListDatas is the adapter's own list,
 * filled in place. Views are built once in onCreate and the same root view is returned on every
 * onCreateView.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.QANewsListAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "New messages" page of the mine Q&A screen: one row per question with new answers or new praise
 * for the user. A row opens its question; the list reloads on return, since what was read is no
 * longer new.
 */
public class MPSQANewMessageFragment extends Fragment {
	public static final String TAG = MPSQANewMessageFragment.class.getSimpleName();

	private RelativeLayout mRootLayout;
	private PullToRefreshListView mRefreshList;
	private LinearLayout mFooterView;
	private ImageView mEmptyViewIcon;
	private TextView mEmptyViewDes;
	private QANewsListAdapter mListAdapter;
	private ArrayList<JSONObject> mListDatas = new ArrayList<JSONObject>();
	private VolleyRequestHelper mRequestHelper;
	/**
	 * URL of the following page from the last response; empty or the text "null" means there is no
	 * further page.
	 */
	private String mNextUrl;
	/**
	 * True only while a load-more request is running; set when it starts and cleared by its
	 * success or by the shared error listener.
	 */
	private boolean mIsLoading;
	/**
	 * Set when a row opens its question; onResume reloads the list once and clears it.
	 */
	private boolean mOpenedDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once here, not in onCreateView, so the list and its data survive view
		// recreation.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.qa_item_fragment, null);
		initViews();
		getDatas();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The kept root may still be attached to the previous container; it is detached first
		// because a view can have only one parent.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mRefreshList = (PullToRefreshListView) mRootLayout.findViewById(R.id.mine_refresh_listview);

		// Footer shown only while a further page is loading.
		mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
		mFooterView.setVisibility(View.GONE);
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
		mEmptyViewIcon = (ImageView) emptyView.findViewById(R.id.emptyViewIcon);
		mEmptyViewDes = (TextView) emptyView.findViewById(R.id.emptyViewDes);
		// Only the text of the empty view is used; its icon stays hidden.
		mEmptyViewIcon.setVisibility(View.GONE);
		mEmptyViewDes.setText(R.string.qa_no_new_message);

		mListAdapter = new QANewsListAdapter(getActivity(), mListDatas);
		ListView listView = mRefreshList.getRefreshableView();
		listView.addFooterView(mFooterView);
		listView.setEmptyView(emptyView);
		listView.setAdapter(mListAdapter);

		mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during load-more ends the refresh at once without a request.
				if (mIsLoading) {
					mRefreshList.onRefreshComplete();
					return;
				}
				getDatas();
			}
		});
		mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The text "null" comes from optString on a JSON null "next", so it counts as no
				// further page just like an empty string.
				if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
					mIsLoading = true;
					mFooterView.setVisibility(View.VISIBLE);
					loadMoreDatas();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Going through the parent keeps list positions in line with its footer; tapping
				// the footer gives null, which the check skips.
				JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObj != null) {
					// Marked so onResume reloads the list, since a message that has been read may
					// no longer be new.
					mOpenedDetail = true;
					Intent intent = new Intent(getActivity(), MPSZhiLiaoDetailPager.class);
					// The question id comes from the item's "plane" field, 0 if missing.
					intent.putExtra("dataid", jsonObj.optInt("plane"));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				}
			}
		});
	}

	/**
	 * Replaces the list with the first page of new messages.
	 */
	private void getDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRefreshList.onRefreshComplete();
				if (response != null) {
					// Replaced on every first-page response, so a refresh restarts paging from the
					// new "next" URL.
					mNextUrl = response.optString("next");
					// Restores the normal empty text after an earlier error had replaced it.
					mEmptyViewDes.setText(R.string.qa_no_new_message);
					// Cleared before adding, so the first page replaces the list instead of being
					// appended.
					mListDatas.clear();
					addResults(response);
				}
			}
		};
		// Asks for eight items per page.
		String url = AppConfig.getHostV2() + AppHttpUrls.URL_ZHILIAO_MINE_REPLY + "?count=8";
		mRequestHelper.getJSONObject4Get(url, 3 * 60000, true, success, getErrorListener());
	}

	private void loadMoreDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Cleared here so the next time the last row becomes visible another page can
				// load.
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (response != null) {
					mNextUrl = response.optString("next");
					addResults(response);
				}
			}
		};
		// The server's next URL is requested exactly as given.
		mRequestHelper.getJSONObject4Get(mNextUrl, 3 * 60000, true, success, getErrorListener());
	}

	private void addResults(JSONObject response) {
		JSONArray jsonArr = response.optJSONArray("results");
		for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
			mListDatas.add(jsonArr.optJSONObject(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	private Response.ErrorListener getErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by both requests, so it clears all loading state: the load-more flag, the
				// footer and the pull indicator.
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				mRefreshList.onRefreshComplete();
				// An empty list then shows the network error text instead of the no-messages text.
				mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after a detail was opened, not on every resume.
		if (mOpenedDetail) {
			mOpenedDetail = false;
			getDatas();
		}
	}
}
