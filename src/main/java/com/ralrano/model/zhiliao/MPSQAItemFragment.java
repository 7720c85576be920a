/*
 * Shows one pageable list of question-and-answer rows, fetched as JSON from a URL passed in the
 * arguments. onCreate inflates the layout once, wires the pull-to-refresh list through initViews,
 * and then has getDatas load the first page. Pulling down reloads that page, reaching the last row
 * follows the server's next URL through loadMoreMineDatas, and tapping a row opens a detail
 * screen. On return, onResume either reloads everything (admin mode) or refetches only the tapped
 * row through getSigleDatas. mListDatas backs the adapter, and every callback edits it in place
 * before notifying the adapter.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import com.ralrano.adapters.QAItemListAdapter;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSQAItemFragment extends Fragment {
	private View mEmptyRootView;
	private ImageView mEmptyViewIcon;
	private TextView mEmptyViewDes;

	private LinearLayout mFooterView;
	private PullToRefreshListView mRefreshList;
	private ListView mListView;
	private RelativeLayout mRootLayout;
	private QAItemListAdapter mListAdapter;
	private ArrayList<JSONObject> mListDatas;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * When true, a tap sends the row's id to the detail screen and getSigleDatas uses the plane
	 * detail URL. When false, a tap sends the row's plane value and the relation detail URL is
	 * used.
	 */
	private boolean isFindData;
	private boolean mIsAdmin;
	/**
	 * True only while a load-more request is pending. It blocks a second load-more and makes a
	 * pull-to-refresh end at once.
	 */
	private boolean mIsLoading;
	/**
	 * Next-page URL from the latest response. A blank value or the text "null" means there is no
	 * further page.
	 */
	private String mNextUrl;
	private String mUrl;
	/**
	 * Appended as count= to every first-page request. Pull-to-refresh resets it to 8 and nothing
	 * else here changes it.
	 */
	private int mItemCount = 8; //初始进来动态项个数 8条
	/**
	 * Id and list index of the row tapped last. A value of -1 in either field means no row awaits
	 * a refresh in onResume.
	 */
	private int mClickID = -1;
	private int mClickPosition = -1;

	public final static String QA_URL_KEY = "qa_url";	//数据接口URL
	public final static String QA_ISFIND_DATA = "is_find_data";
	public final static String QA_ADMIN_DATA = "is_admin_data";	//是否是管理员学力的详情数据



	/**
	 * Static, so one proxy is shared by every instance of this fragment, and each onCreate
	 * registers the new instance with it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCountChangeListener.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mUrl = args.getString(QA_URL_KEY);
			isFindData = args.getBoolean(QA_ISFIND_DATA);
			mIsAdmin = args.getBoolean(QA_ADMIN_DATA, false);
		}
		listeners.addListener(this);

		// The root view is inflated here rather than in onCreateView, so the list, adapter and
		// loaded rows survive the view being rebuilt. initViews and getDatas both need it to exist
		// first.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.qa_item_fragment, null);
		initViews();
		getDatas(mUrl, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cached root may still be attached to a container from an earlier view creation, and
		// a view cannot have two parents, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	private void initViews() {
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(mUrl);
		// Cancelling the wait dialog cancels the request through the same helper that getDatas
		// uses.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

		mRefreshList = (PullToRefreshListView) mRootLayout.findViewById(R.id.mine_refresh_listview);

		mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
		mFooterView.setVisibility(View.GONE);

		mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
		mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
		mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
		if (mIsAdmin)
		{
			mEmptyViewDes.setTextColor(Color.parseColor("#a8a8a8"));
		}
		// The icon is hidden here and nothing in this class makes it visible again, so the empty
		// view shows only the description text.
		mEmptyViewIcon.setVisibility(View.GONE);

		mListDatas = new ArrayList<JSONObject>();
		mListAdapter = new QAItemListAdapter(getActivity(), mListDatas, isFindData);
		mListView = mRefreshList.getRefreshableView();
		// The footer is added before setAdapter. It stays GONE except while a load-more is
		// running.
		mListView.addFooterView(mFooterView);
		mListView.setEmptyView(mEmptyRootView);
		mListView.setAdapter(mListAdapter);

		mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh is refused while a load-more is pending, so the two never replace and
				// append rows at the same time.
				if (mIsLoading) {
					mRefreshList.onRefreshComplete();
					return;
				}
				// A refresh always restarts from the first page with the default count, replacing
				// the rows rather than appending to them.
				mItemCount = 8;
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getDatas(mUrl, false);
			}
		});
		mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Android's org.json optString returns the text "null" for a JSON null, so that
				// string counts as "no page left" and the footer is hidden.
				if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
					if (!mIsLoading) {
						// The flag is set before the request so that repeated last-item callbacks
						// start nothing while it is pending. Both loadMoreMineDatas callbacks
						// clear it.
						mIsLoading = true;
						mFooterView.setVisibility(View.VISIBLE);
						loadMoreMineDatas();
					}
				} else {
					mFooterView.setVisibility(View.GONE);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObj = (JSONObject)parent.getItemAtPosition(position);
				if (jsonObj != null) {
					Intent intent = new Intent(getActivity(), MPSZhiLiaoDetailPager.class);
					// position - 1 is kept as the index into mListDatas that getSigleDatas
					// replaces after the detail screen returns. mClickID takes the row's id even
					// when the detail screen is given the plane value.
					mClickPosition = position - 1;
					mClickID = jsonObj.optInt("id");
					int gotoID;
					if (isFindData) {
						gotoID = jsonObj.optInt("id");
					} else {
						gotoID = jsonObj.optInt("plane");
					}
					intent.putExtra("dataid", gotoID);
					if (mIsAdmin) {
						intent.putExtra("isAdmin", true);
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				}
			}
		});

		// The list starts with the no-questions text, so an empty list before any answer shows the
		// normal message rather than the error one.
		setSuccessEmptyView();
	}

	/**
	 * Replaces the stored URL so that later pull-to-refreshes and admin resumes also use it, then
	 * reloads page one.
	 */
	public void refreshData(String urlPath) {
		mUrl = urlPath;
		getDatas(mUrl, false);
	}


	/**
	 * Loads the first page from httpUrl and replaces all rows with its results. A dialog still
	 * open is dismissed first, and the wait dialog is shown again only when showDialog is true.
	 */
	private void getDatas(String httpUrl, boolean showDialog) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (showDialog)
		{
			mDialog.show();
		}

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mRefreshList.onRefreshComplete();
				if (response != null) {
					if (isFindData) {
						GeneralTools.dazhi("发现问答列表--->" + response.toString());
					} else {
						GeneralTools.dazhi("我的问答列表--->" + response.toString());
					}

					int count = response.optInt("count");
					mNextUrl = response.optString("next");
					// Rows are cleared even when count is 0, so an empty answer empties the list
					// and the empty view shows the no-questions text.
					mListDatas.clear();
					if (count == 0) {
						setSuccessEmptyView();
					} else {
						JSONArray jsonArr = response.optJSONArray("results");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.optJSONObject(i);
							mListDatas.add(jsonObj);
						}
					}
					mListAdapter.notifyDataSetChanged();
				} else {
					// A null body counts as a failure: the old rows stay, but the empty view
					// switches to the network-error text.
					setFailedEmptyView();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mRefreshList.onRefreshComplete();

				// The error text is set whatever the cause. Only 401 and 403 also raise the
				// token-expired alert.
				setFailedEmptyView();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		// Without a URL, the default relation list is used. For example, host +
		// social/plane/relation/ is requested as .../relation/?count=8.
		if (GeneralTools.isEmpty(httpUrl)) {
			httpUrl = AppConfig.getHostV2()+"social/plane/relation/";
		}

		// The count is appended with "&" when the URL already has a query string, else with "?".
		httpUrl += (httpUrl.indexOf('?') < 0 ? "?" : "&") + "count=" + mItemCount;	//更新个数

		// With mItemCount 8, a tab URL ending in ?type=1&order=-last_update_time is requested as
		// ...&order=-last_update_time&count=8.
		mRequestHelper.getJSONObject4Get(httpUrl, 3 * 60000, true, success, error);
	}

	/**
	 * Fetches mNextUrl exactly as given, without adding count, and appends its results after the
	 * existing rows. Each success advances mNextUrl, so each call moves one page further.
	 */
	private void loadMoreMineDatas() {

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Loading state and footer are reset on success and on error alike, so a later
				// last-item event can start the next page.
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (response != null) {
					mNextUrl = response.optString("next");
					JSONArray jsonArr = response.optJSONArray("results");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.optJSONObject(i);
						mListDatas.add(jsonObj);
					}

					mListAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);

				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		mRequestHelper.getJSONObject4Get(mNextUrl, 3 * 60000, true, success, error);
	}

	private void setSuccessEmptyView() {
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
		mEmptyViewDes.setText(ralrano.core.R.string.qa_no_new_questions);
	}

	private void setFailedEmptyView() {
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
		mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
	}


	/**
	 * Refetches only the row tapped last, with mClickID in the URL, and swaps the response in at
	 * mClickPosition while leaving the other rows untouched.
	 */
	private void getSigleDatas() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRefreshList.onRefreshComplete();
				if (response != null) {
					mListDatas.remove(mClickPosition);
					mListDatas.add(mClickPosition, response);
					mListAdapter.notifyDataSetChanged();
					GeneralTools.dazhi("单条问答--->" + response.toString());
				}
				// The markers are cleared on success and on failure, so the next resume does not
				// fetch the same row again.
				mClickID = -1;
				mClickPosition = -1;

			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				GeneralTools.dazhi("单条问答失败--->");
				mRefreshList.onRefreshComplete();

				mClickID = -1;
				mClickPosition = -1;
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		String httpUrl;

		// The detail endpoint follows the same find/relation split as the list itself.
		if (isFindData) {
			httpUrl = AppConfig.getHostV2()+"social/plane/detail/" + mClickID;
		} else {
			httpUrl = AppConfig.getHostV2()+"social/plane/relation/detail/" + mClickID;
		}
		GeneralTools.dazhi("单条问答httpUrl--->" + httpUrl);

		mRequestHelper.getJSONObject4Get(httpUrl, 3 * 60000, true, success, error);
	}

	@Override
	public void onResume() {
		super.onResume();
		mFooterView.setVisibility(View.GONE);
		// Admin mode reloads the whole first page on every resume, including the first resume
		// right after onCreate has already requested it. Otherwise only a tapped row, if any, is
		// refetched.
		if (mIsAdmin) {
			getDatas(mUrl, false);
		} else {
			if (mClickID != -1 && mClickPosition != -1) {
				getSigleDatas();
			}
		}
	}

	@Override
	public void onDestroy() {
		// removeAllListeners is called on the static proxy that every instance shares.
		listeners.removeAllListeners();
		super.onDestroy();
	}
}
