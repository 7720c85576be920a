/*
 * Shows a pull-to-refresh list of courses whose order or filter depends on the course_type
 * argument: newest, most clicked, or one category. On start it shows any cached page at once and
 * then refreshes quietly, or it fetches with a wait dialog when no cache exists; reaching the last
 * row follows the server's next URL to append more pages. Two lists are kept index-aligned: typed
 * entries for the adapter, and the raw JSON objects passed to SBCourseDetailPager when a row is
 * tapped. A generation counter discards load-more replies that arrive after a refresh or cancel.
 * The static listeners proxy lets other screens trigger a reload, and the lists are cached again
 * in onDestroy.
 */
package com.ralrano.model.openclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBCourseFragment extends Fragment implements OnTaskRefreshListener {

	public static final String TAG = SBCourseFragment.class.getSimpleName();
	/**
	 * Argument key read in onCreate; its values are the three constants below.
	 */
	public static final String	COURSE_TYPE							= "course_type";
	public static final int 	COURSE_TYPE_NEW 					= 0;
	public static final int 	COURSE_TYPE_LIKE					= -1;
	public static final int 	COURSE_TYPE_CATEGORY					= -2;

	/**
	 * Static so other screens, such as SBCourseDetailPager, can reach a registered fragment
	 * without holding a reference; this fragment registers in initComponents.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnTaskRefreshListener.class);

	private PullToRefreshListView mRefreshList;
	private String                mCategoryId;
	private ListView              mListView;
	/**
	 * mListDatas and mJsonObjects are parallel: index i in each describes the same course, which
	 * onItemClick and onResume rely on.
	 */
	private List<SBCollectEntity.CollectResults>  mListDatas;
	private List<JSONObject>      mJsonObjects = new ArrayList<JSONObject>();


	private LinearLayout          mFooterView;
	/**
	 * Server's next-page URL; empty or the literal string "null" means there are no more pages.
	 */
	private String                mNextUrl;
	/**
	 * True while a load-more request is pending, so onLastItemVisible starts only one at a time.
	 */
	private boolean               mLoadingMore;
	/**
	 * Raised by each full reload and each dialog cancel; a load-more reply whose captured value no
	 * longer matches is dropped, e.g. a page-2 reply arriving after a pull-to-refresh has already
	 * replaced the list.
	 */
	private int                   mLoadGeneration;

	private SBCourseListAdapter   mAdapter;

	private MPSWaitDialog         mDialog;
	private VolleyRequestHelper   mRequestHelper;

	private View				  mEmptyRootView;
	private ImageView 			  mEmptyViewIcon;
	private TextView 			  mEmptyViewDes;
	private LinearLayout          mEmptyView;

	private int                   mCourseType;

	/**
	 * The stored ue_id is read when the fragment is constructed, so each ue_id gets its own cache;
	 * onCreate then appends the course type, e.g. type -1 gives a list key ending in "_-1".
	 */
	private String CACHE_KEY_OBJECT = "course_fragment_"
			+ Preferences.getString("ue_id","");
	private String CACHE_KEY_LIST = "course_fragment_list_"
			+ Preferences.getString("ue_id","");

	private String mCacheKeyObject = CACHE_KEY_OBJECT;
	private String mCacheKeyList = CACHE_KEY_LIST;

	private SBCollectEntity sbCollectEntity ;

	private ACache mCache;

	/**
	 * Index of the row last opened, or -1 when none; consumed in onResume.
	 */
	private int clickPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments the type stays 0 (newest) and the keys without a type suffix are
			// used.
			mCourseType = args.getInt(COURSE_TYPE, 0);
			mCacheKeyObject = CACHE_KEY_OBJECT + "_" + mCourseType;
			mCacheKeyList = CACHE_KEY_LIST + "_" + mCourseType;
		}
		mCache = ACache.get(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取现有布局
		return inflater.inflate(R.layout.v4_sb_course_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 加载数据
		initComponents();
		// Must run after initComponents, because cached data needs the adapter, footer and empty
		// views.
		getCacheTaskDatas();
	}

	private void initComponents() {
		listeners.addListener(this);
		mListDatas = new ArrayList<SBCollectEntity.CollectResults>();
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
						// Cancelling also invalidates any pending load-more so that its late reply
						// is ignored.
						mLoadingMore = false;
						mLoadGeneration++;
					}
				});

		mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view,
				null);
		mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
		mEmptyViewDes  = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);

		mFooterView = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.sb_list_footer, null);

		// getView is available here because onActivityCreated runs after onCreateView.
		mEmptyView = (LinearLayout) getView().findViewById(R.id.ll_empty);
		mFooterView.setVisibility(View.GONE);
		mRefreshList = (PullToRefreshListView) getView().findViewById(R.id.refresh_listview);
		mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				mRefreshList.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
				// Pull-to-refresh reloads the first page without the wait dialog.
				getListDatas(false);
			}
		});

		mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// The footer is shown only while a next page exists and no load-more is pending.
				if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
					mFooterView.setVisibility(View.GONE);
				} else if (!mLoadingMore) {
					mFooterView.setVisibility(View.VISIBLE);
					loadMoreDatas();
				}
			}
		});

		mListView = mRefreshList.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long arg3) {
				// position 0 is the pull-to-refresh header, the last one may be the footer
				if (pos - 1 < 0 || pos - 1 >= mJsonObjects.size()) {
					return;
				}
				// Remembered so onResume can raise this course's view count when the detail screen
				// closes.
				clickPosition = pos - 1;
				Intent intent = new Intent(getActivity(),
						SBCourseDetailPager.class);
				// Passes the raw JSON text, which SBCourseDetailPager parses from its "data"
				// extra.
				intent.putExtra("data", mJsonObjects.get(pos - 1).toString());
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.v4_anim_right_in_3s,
						R.anim.v4_anim_zoomout_95p_3s);
			}
		});
		mListView.addFooterView(mFooterView);
		mListView.setEmptyView(mEmptyRootView);
		mAdapter = new SBCourseListAdapter(getActivity(), mListDatas);
		mListView.setAdapter(mAdapter);
	}

	private void setFailedEmptyView() {
		mEmptyRootView.setVisibility(View.VISIBLE);
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
		mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
	}

	/**
	 * Stores the category and reloads with the dialog; the category affects the URL only when the
	 * type is COURSE_TYPE_CATEGORY.
	 */
	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
		getListDatas(true);
	}

	private void getListDatas(final boolean isShow) {

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				mDialog.dismiss();
				mRefreshList.onRefreshComplete();
				if(response != null){

					GeneralTools.dazhi("course-----" + response.toString());
					sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(),SBCollectEntity.class);
					mNextUrl = sbCollectEntity.getNext();

					mFooterView.setVisibility(View.GONE);
					// A full reload replaces the list, so raising the generation and clearing
					// mLoadingMore make any pending load-more reply stale.
					mLoadGeneration++;
					mLoadingMore = false;
					// Both lists are cleared and refilled together to keep their indices aligned.
					mListDatas.clear();
					mJsonObjects.clear();
					mListDatas.addAll(sbCollectEntity.getResults());
					mAdapter.notifyDataSetChanged();

					// mEmptyView shows only for a successful empty result; mEmptyRootView, the
					// network-error view, is hidden.
					if(sbCollectEntity.getResults().size() == 0){
						mEmptyView.setVisibility(View.VISIBLE);
					}else{
						mEmptyView.setVisibility(View.GONE);
					}
					mEmptyRootView.setVisibility(View.GONE);

					JSONArray jsonArr = response.optJSONArray("results");
					if (jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.optJSONObject(i);
							mJsonObjects.add(jsonObj);
						}
					}
				}else{
					mEmptyView.setVisibility(View.GONE);
					setFailedEmptyView();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				int code ;
				mDialog.dismiss();
				mRefreshList.onRefreshComplete();
				mEmptyView.setVisibility(View.GONE);
				setFailedEmptyView();
				if (error != null && error.networkResponse != null){
					code = error.networkResponse.statusCode;
					if(code == 401 || code == 403){
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		// Requests a first page of 8 rows, and the type picks the order or category, e.g.
		// COURSE_TYPE_LIKE appends "&order=-click_num".
		String url = AppConfig.getCustomHost() + "course/starbucks/class/?page=1&count=8";

		switch (mCourseType) {
		case COURSE_TYPE_NEW:
			url += "&order=-create_time";
			break;
		case COURSE_TYPE_LIKE:
			url += "&order=-click_num";
			break;
		case COURSE_TYPE_CATEGORY:
			// A category screen with no category set yet falls back to newest first.
			if (TextUtils.isEmpty(mCategoryId)) {
				url += "&order=-create_time";
			} else {
				url += "&category="+mCategoryId;
			}
			break;
		// An unknown type is logged, and the first page is fetched with no order or category
		// added.
		default:
			Log.e(TAG, "not supper course type :" + mCourseType );
			break;
		}

		if (isShow) {
			mDialog.show();
		}

		mRequestHelper.getJSONObject4Get(url, 180 * 1000, true, success,
				error);
	}

	private void loadMoreDatas() {
		mLoadingMore = true;
		// Captured so the callbacks can tell whether a refresh or cancel happened after this
		// request started.
		final int generation = mLoadGeneration;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (generation != mLoadGeneration) {
					return;
				}
				mLoadingMore = false;
				if (response != null) {
					sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(),SBCollectEntity.class);
					mNextUrl = sbCollectEntity.getNext();

					mFooterView.setVisibility(View.GONE);
					// Appends to both lists, keeping their indices aligned.
					mListDatas.addAll(sbCollectEntity.getResults());
					mAdapter.notifyDataSetChanged();

					JSONArray jsonArr = response.optJSONArray("results");
					if (jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.optJSONObject(i);
							mJsonObjects.add(jsonObj);
						}
					}
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				int code;
				// Only the current generation clears the flag, so a stale failure does not touch a
				// newer load-more.
				if (generation == mLoadGeneration) {
					mLoadingMore = false;
				}
				mFooterView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance()
						.showAlertAfterTokenExpired(getActivity());
					}
				}

			}
		};

		// Follows the server's next URL as given.
		mRequestHelper.getJSONObject4Get(mNextUrl, 180 * 1000, true, success,
				error);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 让刚点击的课程展示次数+1
		if (clickPosition != -1){
			try {
				// Updates the count locally without a request; if a reload has since shortened the
				// list, get throws and the exception is only printed.
				SBCollectEntity.CollectResults bean = mListDatas.get(clickPosition);
				int num = bean.getViewCount();
				bean.setViewCount(num + 1);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset so the count is raised once for each opened course.
			clickPosition = -1;
		}


	}

	@Override
	public void onDestroy() {
		listeners.removeAllListeners();
		// 缓存数据
		cacheTaskDatas();
		super.onDestroy();
	}

	@Override
	public void onTaskRefresh() {
		getListDatas(false);
	}

	private void cacheTaskDatas(){
		if (sbCollectEntity != null
				&& mListDatas != null
				&& mJsonObjects != null
				&& mJsonObjects.size() > 0
				&& mListDatas.size() > 0) {
			// The entity's results are replaced with the full accumulated list, so the cache holds
			// every loaded page and not only the last response; nothing is written when either
			// list is empty, which keeps an older cache.
			sbCollectEntity.getResults().clear();
			sbCollectEntity.setResults(mListDatas);
			mCache.put(mCacheKeyList,sbCollectEntity);
			JSONArray array = new JSONArray();
			for (int i=0 ; i<mJsonObjects.size() ; i++) {
				array.put(mJsonObjects.get(i));
			}
			mCache.put(mCacheKeyObject,array);
		}
	}

	private void getCacheTaskDatas(){
		// Both cached parts must exist; otherwise the fetch runs with the dialog.
		SBCollectEntity sb = (SBCollectEntity) mCache.getAsObject(mCacheKeyList);
		JSONArray json = mCache.getAsJSONArray(mCacheKeyObject);
		if (sb != null && json != null) {
			dataFormat(sb,json);
			// Cached rows appear at once, then a silent fetch replaces them.
			getListDatas(false);
		} else {
			getListDatas(true);
		}

	}

	private void dataFormat(SBCollectEntity sb , JSONArray json ) {
		sbCollectEntity = sb;
		// Restoring the next URL lets load-more continue from the cached page.
		mNextUrl = sbCollectEntity.getNext();
		if (GeneralTools.isEmpty(mNextUrl)
				|| "null".equals(mNextUrl)) {
			mFooterView.setVisibility(View.GONE);
		}
		mListDatas.addAll(sbCollectEntity.getResults());
		mAdapter.notifyDataSetChanged();
		if (sbCollectEntity.getResults().size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		mEmptyRootView.setVisibility(View.GONE);

		if (json.length() > 0) {
			for (int i=0 ; i<json.length() ; i++) {
				JSONObject jsonObj = json.optJSONObject(i);
				mJsonObjects.add(jsonObj);
			}
		}
	}
}
