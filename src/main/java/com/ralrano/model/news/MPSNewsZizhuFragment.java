/*
 * Shows a news screen with two pull-to-refresh lists: an all-news list headed by an auto-scrolling
 * carousel of headliners, and a list for one chosen category. When the view is created, it first
 * fills the carousel and the list from ACache. It then requests the headliners and, only after
 * that request ends with success or error, the all-news list, so list items whose ids match a
 * headliner can be left out. Choosing a category swaps which list is visible, and
 * setEmptyViewStyle reads that visibility to pick which empty view to style. Paging follows the
 * server's "next" URL, and onDestroy writes the latest headliner, list and category data back to
 * ACache.
 */
package com.ralrano.model.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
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
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.modules.NewsEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.TaskCategoryView;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.NewsLinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSNewsZizhuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Also passed to AppConfig.getRequestHelper in initViews, so the request helper is obtained
	 * under this class's simple name.
	 */
	public static final String TAG = MPSNewsZizhuFragment.class.getSimpleName();

	private ImageView mTitleBackBtn; // 返回圆点图片
	private TextView mTitleDropDownBtn; // 展开条目分类按钮
	private View mSearchView; // 搜索按钮
	private LinearLayout mNewsTitleLayout;
	private ImageView mArrowIcon;
	/**
	 * True while the category dropdown is marked open. A tap on the title flips it, and both a
	 * category selection and backTolist set it back to false, each together with the matching
	 * arrow icon.
	 */
	public boolean mIsShow;
	private LinearLayout mNewsCategoryContainer;
	private TaskCategoryView mCategoryView;

	private LinearLayout mAllListHeader; // 全部列表头部
	private LinearLayout mEmptyHead;
	private LinearLayout mAllListFooter; // 全部列表加载更多视图控件
	private PullToRefreshListView mAllListView; // 全部列表
	private ImageView mAllListEmptyIcon;
	private TextView mAllListEmptyDes;
	private View mAllListEmptyView;
	private AutoScrollViewPager mAutoScrollPager; // Header头部自动滚动视图
	private TextView mHeaderTitle; // 头部显示标题
	private TextView mHeaderBroswerCount; // 头部显示浏览次数
	private TextView mHeaderLabel; // 头部标签显示
	private ImageView mHeaderPraiseIcon; // 头部显示点赞按钮
	private TextView mHeaderPraiseCount; // 头部显示点赞次数
	private ImageView mHeaderCommentIcon; // 头部显示评论按钮
	private TextView mHeaderCommentCount; // 头部显示评论次数
	private ImageView mHeaderShareIcon; // 头部显示分享按钮
	private TextView mHeaderShareCount; // 头部显示分享次数
	private NewsLinePageIndicator mPagerIndicator; // header指示器

	private PullToRefreshListView mCategoryListView; // 分类列表
	private LinearLayout mCategoryListFooter; // 分类列表加载更多视图控件
	private ImageView mCategoryListEmptyIcon;
	private TextView mCategoryListEmptyDes;
	private View mCategoryListEmptyView;

	/**
	 * Set before a load-more request is sent and cleared in both its success and error callbacks,
	 * so repeated last-item events start at most one request at a time.
	 */
	private boolean mIsAllListLoading; // 全部列表是否正在加载状态
	/**
	 * Holds the server's "next" value from the latest page of the all-news list. An empty value or
	 * the text "null" means no further page is requested.
	 */
	private String mAllListNextUrl; // 全部列表加载更多下一页调用的url
	private boolean mIsCategoryListLoading; // 分类列表是否正在加载状态
	private String mCategoryListNextUrl; // 分类列表加载更多下一页调用的url

	private NewsListAdapter mAllListAdapter; // 全部列表视图适配器
	private NewsHeaderAdapter mHeaderAdapter; // header头部视图适配器
	private NewsListAdapter mCategoryListAdapter; // 分类列表视图适配器
	/**
	 * Index 0 is meant to be the "-999" all-news entry, because resetCategoryDatas runs before
	 * server categories are appended. chandeLable relies on label indexes lining up with this
	 * list.
	 */
	private List<JSONObject> mCategoryDatas = new ArrayList<JSONObject>(); // 分类标签数据源
	private List<NewsEntity> mAllListDatas = new ArrayList<NewsEntity>(); // 全部列表数据源
	private List<NewsEntity> mHeaderDatas = new ArrayList<NewsEntity>(); // header头部数据源
	private List<NewsEntity> mCategoryListDatas = new ArrayList<NewsEntity>(); // 分类列表数据源
	/**
	 * Sent as the category query parameter in getCategoryListDatas. The value "-999" marks the
	 * all-news entry and switches back to the all-news list instead of requesting anything.
	 */
	private String mCurrentCategoryId = ""; // 当前所属标签id
	/**
	 * Filled only by setLable, in the same order as mCategoryDatas, so onClick can turn a tapped
	 * label into an index.
	 */
	private ArrayList<TextView> mLables = new ArrayList<TextView>(); // 标签视图集合

	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	private ACache mCache = null;
	/**
	 * These hold the latest headliner and full-reload list responses, and onDestroy writes them to
	 * ACache. Load-more pages are never stored here, so the cached list is always a first page.
	 */
	private JSONObject mHeadCacheObj;
	private JSONObject mListCacheObj;
	/**
	 * These cache keys are built for each fragment instance, from the "ue_id" stored when the
	 * fragment is created.
	 */
	private final String CACHE_HEAD_KEY = "gk_news_head_cache_"
			+ Preferences.getString("ue_id", "");
	private final String CACHE_LIST_KEY = "gk_news_list_cache_"
			+ Preferences.getString("ue_id", "");
	private final String CACHE_CATEGORY_KEY = "gk_news_category_cache_"
			+ Preferences.getString("ue_id", "");
	/**
	 * Request code passed by openNewsDetailPager and matched in onActivityResult to decide whether
	 * a list needs reloading.
	 */
	public static final int NEWS_DETAIL_BACK = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(getActivity());
		// Records when this fragment was created, under the "new_join_time" preference key.
		long entryTime = System.currentTimeMillis();
		Preferences.putLong("new_join_time", entryTime);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.v4_news_zizhu_frame, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This must run before initViews, because initViews attaches mAllListHeader and the two
		// footers to the list views. Without them those views would still be null.
		initHeaderAndFooterView();
		initViews();

		// The head cache is applied before the list cache so that mHeaderDatas is already filled
		// when buildNewsEntityDatas(0, ...) filters out headliner ids from the cached list.
		JSONObject headJSON = mCache.getAsJSONObject(CACHE_HEAD_KEY); // 首先读取Head缓存内容
		JSONObject cacheListObj = mCache.getAsJSONObject(CACHE_LIST_KEY); // 首先读取List缓存内容

		if (headJSON != null) {
			JSONArray headArr = headJSON.optJSONArray("results");
			if (headArr != null && headArr.length() > 0) {
				dealWithHeadResponse(headJSON);
			}
		}

		// 存在缓存内容，直接更新缓存，而不显示菊花等待框；否则，显示菊花等待框
		boolean isShowProgress = true;
		// When the cached list has at least one item, the spinner is skipped and the network
		// refresh simply replaces the cached rows. With no usable cache, the wait dialog is shown.
		if (cacheListObj != null) {
			JSONArray arr = cacheListObj.optJSONArray("results");
			if (arr != null && arr.length() > 0) {
				// Type 0 appends to mAllListDatas and skips any entity whose id is already in
				// mHeaderDatas.
				buildNewsEntityDatas(0, arr);
				mAllListAdapter.notifyDataSetChanged();
				isShowProgress = false;
			}
		}

		getAllHeaderAndListDatas(isShowProgress);
	}

	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// If the user cancels the wait dialog, the helper's requests are cancelled. A pending list
		// load may then never reach its callbacks.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		// 显示顶部布局
		mTitleBackBtn = (ImageView) getView().findViewById(
				R.id.news_title_back_btn);
		mTitleDropDownBtn = (TextView) getView().findViewById(
				R.id.news_title_dropdown_btn);
		mSearchView = getView().findViewById(R.id.tab_find_search_btn);

		mTitleBackBtn.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		
		// The title text and the choice between search button and back button depend on the
		// package name returned by AppConfig. Only the first branch shows search and hides back.
		if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
			mTitleDropDownBtn.setText(R.string.tab_find_crtc);
			mSearchView.setVisibility(View.VISIBLE);
			mTitleBackBtn.setVisibility(View.GONE);
		} else if(AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())){
			mTitleDropDownBtn.setText("公告");
 			mSearchView.setVisibility(View.GONE);
			mTitleBackBtn.setVisibility(View.VISIBLE);
		} else if(AppConfig.LEVOKE_PACKAGE.equals(AppConfig.getPackage())){
			mTitleDropDownBtn.setText("资讯");
 			mSearchView.setVisibility(View.GONE);
			mTitleBackBtn.setVisibility(View.VISIBLE);
		} else if(AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())){
			mTitleDropDownBtn.setText("品牌动态");
 			mSearchView.setVisibility(View.GONE);
			mTitleBackBtn.setVisibility(View.VISIBLE);
		} else {
			mTitleDropDownBtn.setText(R.string.tab_news);
			mSearchView.setVisibility(View.GONE);
			mTitleBackBtn.setVisibility(View.VISIBLE);
		}

		// 初始化分类筛选视图
		mNewsCategoryContainer = (LinearLayout) getView().findViewById(
				R.id.news_category_container);
		mNewsTitleLayout = (LinearLayout) getView().findViewById(
				R.id.news_title_ll);
		mNewsTitleLayout.setOnClickListener(this);
		mArrowIcon = (ImageView) getView().findViewById(R.id.news_title_arrow);

		// Cached categories are loaded in their stored order. onDestroy saves the full
		// mCategoryDatas list, including the "-999" entry, so that entry normally comes back at
		// index 0.
		JSONArray categoryArr = mCache.getAsJSONArray(CACHE_CATEGORY_KEY); // 首先读取分类缓存内容
		if (categoryArr != null && categoryArr.length() > 0) {
			for (int i = 0; i < categoryArr.length(); i++) {
				JSONObject tempObj = categoryArr.optJSONObject(i);
				mCategoryDatas.add(tempObj);
			}
		}
		// With no cache, the list starts with only the synthetic all-news entry until
		// getCategoryItems replies.
		if (mCategoryDatas.size() == 0) {
			resetCategoryDatas();
		}

		String url = AppConfig.getHost() + "course/category/"
				+ "?content_type=news&count=1000";
		// The category view receives the same mCategoryDatas list instance, so changes made in
		// getCategoryItems show up after mCategoryView.notifyDataSetChanged.
		mCategoryView = new TaskCategoryView(getActivity(), url, mCategoryDatas, mRequestHelper,
				new TaskCategoryView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(String categoryId,
							String categoryName) {
						mTitleDropDownBtn.setText(categoryName);
						mArrowIcon.setImageResource(R.drawable.plantask_pulldown);
						mCurrentCategoryId = categoryId;
						mIsShow = false;
						// The visibility switch happens before getCategoryListDatas, because
						// setEmptyViewStyle later uses mAllListView's visibility to decide which
						// empty view to style.
						if ("-999".equals(mCurrentCategoryId)) {
							mCategoryListView.setVisibility(View.GONE);
							mAllListView.setVisibility(View.VISIBLE);
						} else {
							mAllListView.setVisibility(View.GONE);
							mCategoryListView.setVisibility(View.VISIBLE);
							getCategoryListDatas(true);
						}
					}
				});
		mNewsCategoryContainer.addView(mCategoryView);
		// Refreshes the category list from the server. The cached or default entries stay in place
		// until the response arrives.
		getCategoryItems();

		// 初始化全部新闻分类视图，筛选出置顶新闻并且填入头部视图中
		mAllListEmptyView = getActivity().getLayoutInflater().inflate(
				R.layout.v4_empty_view, null);
		mAllListEmptyIcon = (ImageView) mAllListEmptyView
				.findViewById(R.id.emptyViewIcon);
		mAllListEmptyDes = (TextView) mAllListEmptyView
				.findViewById(R.id.emptyViewDes);

		mAllListView = (PullToRefreshListView) getView().findViewById(
				R.id.news_all_listview);
		// The footer stays GONE until a load-more request starts. The carousel header is added as
		// a header view, so list positions include it.
		mAllListView.getRefreshableView().addFooterView(mAllListFooter); // 添加加载更多
		mAllListView.setEmptyView(mAllListEmptyView);
		mAllListAdapter = new NewsListAdapter(getActivity(), mAllListDatas);
		mAllListView.setAdapter(mAllListAdapter);
		mAllListView.getRefreshableView().addHeaderView(mAllListHeader); // 添加头部布局
		mAllListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				mAllListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// A pull-to-refresh reloads both the headliners and the list, but never shows the
				// wait dialog.
				getAllHeaderAndListDatas(false);
			}
		});
		mAllListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The "next" value is checked against the literal text "null" as well, because
				// optString can return that text when "next" is a JSON null.
				if (!GeneralTools.isEmpty(mAllListNextUrl)
						&& !"null".equals(mAllListNextUrl)) {
					if (!mIsAllListLoading) {
						mIsAllListLoading = true;
						mAllListFooter.setVisibility(View.VISIBLE);
						loadMoreAllListDatas();
					}
				} else {
					mAllListFooter.setVisibility(View.GONE);
				}
			}
		});
		mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Because the list has a header view, getItemAtPosition is used rather than
				// indexing mAllListDatas directly. A null result, such as from a header or footer
				// row, is ignored.
				if (!GKUtils.isFastDoubleClick()) {
					NewsEntity entity = (NewsEntity) parent
							.getItemAtPosition(position);
					if (entity == null) {
						return;
					}
					openNewsDetailPager(entity);
				}
			}
		});

		// 初始化特定新闻分类视图
		mCategoryListEmptyView = getActivity().getLayoutInflater().inflate(
				R.layout.v4_empty_view, null);
		mCategoryListEmptyIcon = (ImageView) mCategoryListEmptyView
				.findViewById(R.id.emptyViewIcon);
		mCategoryListEmptyDes = (TextView) mCategoryListEmptyView
				.findViewById(R.id.emptyViewDes);
		// The category list has no header view and starts hidden. It is shown only after a
		// category other than the all-news entry is chosen.
		mCategoryListView = (PullToRefreshListView) getView().findViewById(
				R.id.news_category_listview);
		mCategoryListView.getRefreshableView().addFooterView(
				mCategoryListFooter);
		mCategoryListView.setEmptyView(mCategoryListEmptyView);
		mCategoryListAdapter = new NewsListAdapter(getActivity(),
				mCategoryListDatas);
		mCategoryListView.setAdapter(mCategoryListAdapter);
		mCategoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				mCategoryListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				getCategoryListDatas(false);
			}
		});
		// The paging rules match the all-news list, using mCategoryListNextUrl and
		// mIsCategoryListLoading.
		mCategoryListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (!GeneralTools.isEmpty(mCategoryListNextUrl)
								&& !"null".equals(mCategoryListNextUrl)) {
							if (!mIsCategoryListLoading) {
								mIsCategoryListLoading = true;
								mCategoryListFooter.setVisibility(View.VISIBLE);
								loadMoreCategoryListDatas();
							}
						} else {
							mCategoryListFooter.setVisibility(View.GONE);
						}
					}
				});
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!GKUtils.isFastDoubleClick()) {
					NewsEntity entity = (NewsEntity) parent
							.getItemAtPosition(position);
					if (entity == null) {
						return;
					}
					openNewsDetailPager(entity);
				}
			}
		});
	}

	/**
	 * 初始化头部视图部件和底部视图部件
	 */
	private void initHeaderAndFooterView() {
		// This inflates the carousel header and the two load-more footers that initViews attaches
		// to the lists. It also binds the carousel pager to its indicator and to the adapter over
		// mHeaderDatas.
		mAllListHeader = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.v4_news_list_header, null);
		mEmptyHead = (LinearLayout) mAllListHeader
				.findViewById(R.id.emptyLayout);
		mHeaderTitle = (TextView) mAllListHeader.findViewById(R.id.header_title);
		mHeaderLabel = (TextView) mAllListHeader.findViewById(R.id.header_label);
		mHeaderBroswerCount = (TextView) mAllListHeader
				.findViewById(R.id.header_broswer_count);
		mHeaderPraiseIcon = (ImageView) mAllListHeader
				.findViewById(R.id.header_praise_icon);
		mHeaderPraiseCount = (TextView) mAllListHeader
				.findViewById(R.id.header_praise_count);
		mHeaderCommentIcon = (ImageView) mAllListHeader
				.findViewById(R.id.header_comment_icon);
		mHeaderCommentCount = (TextView) mAllListHeader
				.findViewById(R.id.header_comment_count);
		mHeaderShareIcon = (ImageView) mAllListHeader
				.findViewById(R.id.header_share_icon);
		mHeaderShareCount = (TextView) mAllListHeader
				.findViewById(R.id.header_share_count);

		mAutoScrollPager = (AutoScrollViewPager) mAllListHeader
				.findViewById(R.id.header_view_pager);
		mAutoScrollPager.setSlideBorderMode(2);
		mAutoScrollPager.setInterval(5000);
		mPagerIndicator = (NewsLinePageIndicator) mAllListHeader
				.findViewById(R.id.header_indicator);
		mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);

		mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas,
				new NewsHeaderAdapter.OnHeadItemClickListener() {

					@Override
					public void onHeadItemClick(NewsEntity entity) {
						if (!GKUtils.isFastDoubleClick()) {
							openNewsDetailPager(entity);
						}
					}
				});
		mAutoScrollPager.setAdapter(mHeaderAdapter);
		// Page-change events are received through the indicator's listener, which the next call
		// registers.
		mPagerIndicator.setViewPager(mAutoScrollPager); // 关联mAutoScrollPager与mPagerIndicator

		mPagerIndicator
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Page changes can fire after the fragment is detached, so UI updates
						// happen only while the fragment is added and its activity is not
						// finishing.
						if (getActivity() != null
								&& !getActivity().isFinishing() && isAdded()) {
							// Any exception from the position lookup or the setters is printed
							// instead of being thrown, for example when mHeaderDatas has been
							// cleared while the pager still reports an old page.
							try {
								if (mHeaderDatas.get(position).isComment()) {
									mHeaderCommentIcon
											.setVisibility(View.GONE);
									mHeaderCommentCount
											.setVisibility(View.GONE);
									mHeaderPraiseIcon.setVisibility(View.GONE);
									mHeaderPraiseCount.setVisibility(View.GONE);
								} else {
									mHeaderCommentIcon
											.setVisibility(View.GONE);
									mHeaderCommentCount
											.setVisibility(View.GONE);
									mHeaderPraiseIcon.setVisibility(View.GONE);
									mHeaderPraiseCount.setVisibility(View.GONE);
								}

								// Sharing icons follow the entity's shareable flag. The comment
								// and praise views are set to GONE in both branches above.
								if (mHeaderDatas.get(position).isShareAble()) {
									mHeaderShareIcon.setVisibility(View.VISIBLE);
									mHeaderShareCount
											.setVisibility(View.VISIBLE);
								} else {
									mHeaderShareIcon.setVisibility(View.GONE);
									mHeaderShareCount.setVisibility(View.GONE);
								}

								mHeaderTitle.setText(mHeaderDatas.get(position)
										.getName());
								mHeaderLabel.setText(mHeaderDatas.get(position)
										.getCategoryName());
								mHeaderBroswerCount.setText(mHeaderDatas
										.get(position).getBrowseCount() + "");
								mHeaderPraiseCount.setText(mHeaderDatas
										.get(position).getPraiseCount() + "");
								mHeaderCommentCount.setText(mHeaderDatas
										.get(position).getCommentCount() + "");
								mHeaderShareCount.setText(mHeaderDatas.get(
										position).getShareCount()
										+ "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		mAllListFooter = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(ralrano.core.R.layout.mps_list_footer, null);
		mAllListFooter.setVisibility(View.GONE);
		mCategoryListFooter = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(ralrano.core.R.layout.mps_list_footer, null);
		mCategoryListFooter.setVisibility(View.GONE);
	}

	/**
	 * 重置分类标签数据
	 */
	private void resetCategoryDatas() {
		// After the clear, mCategoryDatas holds exactly one entry: id "-999", named with the
		// task_all string. Callers add server categories after it.
		mCategoryDatas.clear();
		JSONObject object = new JSONObject();
		try {
			object.put("id", "-999");
			object.put("name", getString(ralrano.core.R.string.task_all));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCategoryDatas.add(object);
	}

	/**
	 * 打开新闻详情界面
	 * 
	 * @param entity
	 */
	private void openNewsDetailPager(NewsEntity entity) {
		// Passes the news id and comment count to the detail screen. The fragment starts it for a
		// result, so onActivityResult here receives NEWS_DETAIL_BACK.
		Intent intent = new Intent(getActivity(), MPSNewsDetailPager.class);
		Bundle bundle = new Bundle();
		bundle.putInt("news_id", entity.getId());
		bundle.putInt("news_comment_count", entity.getCommentCount());
		intent.putExtras(bundle);
		startActivityForResult(intent, NEWS_DETAIL_BACK);
	}

	/**
	 * This fetches all news categories, count=1000, and rebuilds mCategoryDatas. A response
	 * without a "results" array leaves the current list untouched.
	 */
	private void getCategoryItems() {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (getActivity() != null && !getActivity().isFinishing()
						&& isAdded() && response != null) {
					GeneralTools.dazhi("新闻标签----》" + response.toString());
					JSONArray resultsArr = response.optJSONArray("results");
					if (resultsArr != null) {
						// The list is reset first so the "-999" all-news entry stays at index 0
						// ahead of every server category.
						resetCategoryDatas();
						for (int i = 0; i < resultsArr.length(); i++) {
							JSONObject temp = resultsArr.optJSONObject(i);
							// Categories named 全部 or 其他 are left out, because index 0 already
							// holds the all-news choice.
							if(!"全部".equals(temp.optString("name"))&&!"其他".equals(temp.optString("name"))){							
							try {
								JSONArray  children = temp.optJSONArray("children"); 
								// A parent category with children is rebuilt so that its first
								// child is a task_all entry carrying the parent's id, with
								// real_name set to the parent's name. For example, a parent with
								// id 7 and two children becomes children [ {id 7, all}, child1,
								// child2 ].
								if(null!=children&&children.length()>0){
									JSONObject  jsonObject = new JSONObject();  
									//组合第一组
									jsonObject.put("id", temp.opt("id"));
									jsonObject.put("name", temp.opt("name"));
									JSONArray  childrens = new JSONArray(); 
									JSONObject allObj = new JSONObject();
									allObj.put("id", temp.opt("id"));
									allObj.put("name", getActivity().getString(ralrano.core.R.string.task_all));
									allObj.put("real_name", temp.opt("name"));
									childrens.put(allObj);
									for(int j=0;j<children.length();j++){
										childrens.put(children.optJSONObject(j));
									}
									jsonObject.put("children", childrens);
									mCategoryDatas.add(jsonObject);
								}else{
									mCategoryDatas.add(temp);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							
							}
						}
					mCategoryView.notifyDataSetChanged();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only HTTP 401 or 403 triggers the token-expired alert. Other failures keep the
				// cached or default categories.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401
							|| statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};

		// 构造请求地址
		String url = AppConfig.getHost() + "course/category/"
				+ "?content_type=news&count=1000";
		// 发送请求
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				successListener, errorListener);
	}

	/**
	 * This rebuilds one tappable label for each entry in mCategoryDatas and highlights index 0.
	 * Each label is stored in mLables so onClick can map a tap back to its index.
	 */
	private void setLable() {
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		mNewsCategoryContainer.removeAllViews();
		mLables.clear();
		for (int i = 0; i < mCategoryDatas.size(); i++) {
			JSONObject temp = mCategoryDatas.get(i);
			View itemView = mInflater.inflate(R.layout.task_lable_item, null);
			TextView mContent = (TextView) itemView.findViewById(R.id.lable_tv);
			mContent.setText(temp.optString("name"));

			if (i == 0) {
				mContent.setTextColor(Color.parseColor("#ffffff"));
				mContent.setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				mContent.setTextColor(Color.parseColor("#7c7c7c"));
				mContent.setBackgroundResource(R.drawable.task_lable_item_grey);
			}
			mContent.setOnClickListener(this);
			mLables.add(mContent);
			mNewsCategoryContainer.addView(itemView);
		}
	}

	/**
	 * 获取全部信息以及头部信息
	 * 
	 * @param isShow
	 *            是否显示菊花
	 */
	private void getAllHeaderAndListDatas(boolean isShow) {
		// The dialog is dismissed before it is shown, so a dialog left open by an earlier call is
		// not shown twice. getAllListDatas's callbacks dismiss it.
		if (isShow && mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (getActivity() != null && !getActivity().isFinishing()
						&& isAdded()) {
					if (response != null) {
						GeneralTools.dazhi("头条数据--->" + response.toString());
						JSONArray resultsArr = response.optJSONArray("results");
						// A non-empty result fills the carousel. An empty or missing array clears
						// the carousel and shows the empty header placeholder instead.
						if (resultsArr != null && resultsArr.length() > 0) {
							mAutoScrollPager.setVisibility(View.VISIBLE);
							dealWithHeadResponse(response);
						} else {
							mHeaderDatas.clear(); // 置空头部数据源
							mHeaderAdapter.notifyDataSetChanged();
							// With an empty or null array, type 2 adds nothing and only calls
							// setEmptyViewStyle(false).
							buildNewsEntityDatas(2, resultsArr);
							mEmptyHead.setVisibility(View.VISIBLE);
							mAutoScrollPager.setVisibility(View.INVISIBLE);
						}
					} else {
						mAutoScrollPager.setVisibility(View.INVISIBLE);
						mEmptyHead.setVisibility(View.VISIBLE);
					}
					// The list request starts only here and in the error callback. This means
					// mHeaderDatas is settled before list items are filtered against it, whichever
					// way the headliner request ends.
					getAllListDatas();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Headliner failure still continues to the list request, with the carousel hidden.
				mAutoScrollPager.setVisibility(View.INVISIBLE);
				mEmptyHead.setVisibility(View.VISIBLE);
				getAllListDatas();

				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401
							|| statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};

		// 构建url
		String urlstr = AppConfig.getHost()
				+ "news/mobile/"
				+ "?is_headliner=1&count=5";
		mRequestHelper.getJSONObject4Get(urlstr, 180000, true,
				successListener, errorListener);
	}

	/**
	 * 处理header头部新闻的返回结果
	 * 
	 * @param response
	 */
	private void dealWithHeadResponse(JSONObject response) {
		// This replaces mHeaderDatas with the response's "results" and updates the carousel's text
		// and icons for the current page. It is used both for cached and for fresh responses. If
		// no entities are produced, the header views are left as they were.
		try {
			mHeadCacheObj = response;
			mHeaderDatas.clear(); // 置空头部数据源
			JSONArray resultsArray = response.optJSONArray("results");
			buildNewsEntityDatas(2, resultsArray);

			if (mHeaderDatas.size() > 0) {
				mEmptyHead.setVisibility(View.GONE);
				// The indicator line width splits the screen width minus 36dp among the
				// headliners, using integer division before the float assignment. For example,
				// 1080px minus 108px at density 3, divided by 5 items, gives 194.
				int rightWidth = GeneralTools.getScreenWidth(getActivity());
				int leftAndRightWidth = (int) GKUtils.convertDpToPixel(
						getActivity(), 36);
				float indicatorWdith = (rightWidth - leftAndRightWidth)
						/ mHeaderDatas.size();
				mPagerIndicator.setLineWidth(indicatorWdith);

				// The pager may still point at a page from a longer earlier list. For example,
				// current item 4 with 3 new entities is clamped to 2.
				int currentItem = Math.min(mAutoScrollPager.getCurrentItem(), mHeaderDatas.size() - 1);
				if (mHeaderDatas.get(currentItem).isComment()) {
					mHeaderCommentIcon.setVisibility(View.GONE);
					mHeaderCommentCount.setVisibility(View.GONE);
					mHeaderPraiseIcon.setVisibility(View.GONE);
					mHeaderPraiseCount.setVisibility(View.GONE);
				} else {
					mHeaderCommentIcon.setVisibility(View.GONE);
					mHeaderCommentCount.setVisibility(View.GONE);
					mHeaderPraiseIcon.setVisibility(View.GONE);
					mHeaderPraiseCount.setVisibility(View.GONE);
				}
				if (mHeaderDatas.get(currentItem).isShareAble()) {
					mHeaderShareIcon.setVisibility(View.VISIBLE);
					mHeaderShareCount.setVisibility(View.VISIBLE);
				} else {
					mHeaderShareIcon.setVisibility(View.GONE);
					mHeaderShareCount.setVisibility(View.GONE);
				}

				mHeaderTitle.setText(mHeaderDatas.get(currentItem).getName());
				mHeaderLabel.setText(mHeaderDatas.get(currentItem)
						.getCategoryName());
				mHeaderBroswerCount.setText(mHeaderDatas.get(currentItem)
						.getBrowseCount() + "");
				mHeaderPraiseCount.setText(mHeaderDatas.get(currentItem)
						.getPraiseCount() + "");
				mHeaderCommentCount.setText(mHeaderDatas.get(currentItem)
						.getCommentCount() + "");
				mHeaderShareCount.setText(mHeaderDatas.get(currentItem)
						.getShareCount() + "");

				mAutoScrollPager.startAutoScroll(); // 开启自动播放
				mHeaderAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取全部数据
	 */
	private void getAllListDatas() {
		// This requests the full-reload first page of the all-news list, newest first. Its
		// callbacks end the refresh and dismiss the wait dialog.
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mAllListView.onRefreshComplete();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if(response != null){
					// Only non-null responses replace the cache object, so a failed reload keeps
					// the previous page for onDestroy.
					mListCacheObj = response;
				}
				dealWithAllListResponse(response, false, false);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mAllListView.onRefreshComplete();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				dealWithAllListResponse(null, false, true);

				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401
							|| statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};

		// The page size covers what is already shown plus the headliners, with a minimum of 10.
		// For example, 5 headliners and 12 list items request 17, so a refresh does not shrink a
		// list that has been paged further.
		int count = mHeaderDatas.size() + mAllListDatas.size();
		if (count < 10) {
			count = 10;
		}

		// 构造请求地址
		String url = AppConfig.getHost()
				+ "news/mobile/"
				+ "?order=-create_time&category=&count=" + count;
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				successListener, errorListener);
	};

	/**
	 * 获取更多数据
	 */
	private void loadMoreAllListDatas() {
		// This fetches the page at mAllListNextUrl and appends it. onLastItemVisible has already
		// checked the URL and set mIsAllListLoading.
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mIsAllListLoading = false;
				mAllListFooter.setVisibility(View.GONE);
				// The load-more response is passed with isLoadMore true, so existing items are
				// kept and new ones are appended.
				dealWithAllListResponse(response, true, false);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIsAllListLoading = false;
				mAllListFooter.setVisibility(View.GONE);

				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401
							|| statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};

		mRequestHelper.getJSONObject4Get(mAllListNextUrl, 180000,
				true, successListener, errorListener);
	};

	/**
	 * 处理全部新闻的返回结果
	 * 
	 * @param response
	 */
	private void dealWithAllListResponse(JSONObject response,
			boolean isLoadMore, boolean isNetError) {
		// This applies a full-reload or load-more response to mAllListDatas. The all-news list is
		// updated only while the fragment is attached, and any exception is printed instead of
		// being thrown.
		try {
			if (getActivity() != null && !getActivity().isFinishing()
					&& isAdded()) {
				if (!isLoadMore) {
					mAllListDatas.clear(); // 置空全部数据源
				}

				JSONArray resultsArray = response == null ? null : response.optJSONArray("results");
				if (response == null || isNetError || resultsArray == null || resultsArray.length() == 0) { // 表示没有更多的旧数据or网络异常
					// With no items and no headliners, the empty view explains why. With
					// headliners shown, a full reload adds one blank NewsEntity instead, so the
					// list holds a single item below the carousel.
					if (response != null && !isNetError) {
						mAllListNextUrl = response.optString("next");
					}
					if (mHeaderDatas.size() == 0) {
						setEmptyViewStyle(isNetError); // 设置空白页面样式
					} else if (!isLoadMore) {
						mAllListDatas.add(new NewsEntity()); // 添加一个为第一注释项为空的内容
					}
				} else if (resultsArray != null && resultsArray.length() >= 0) { // 处理所有列表的返回结果
					// When a full reload has exactly as many items as there are headliners, one
					// blank entry is added and mAllListNextUrl is left unchanged.
					if (!isLoadMore && mHeaderDatas.size() == resultsArray.length()) { // 当获取的新闻实体为顶置新闻实体时
						mAllListDatas.add(new NewsEntity()); // 添加一个为第一注释项为空的内容
					} else {
						// Only this branch advances paging and appends rows, using type 0 so that
						// headliner ids are skipped.
						mAllListNextUrl = response.optString("next");
						buildNewsEntityDatas(0, resultsArray);
					}
				}
				mAllListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取特定所属标签信息
	 * 
	 * @param isShow
	 *            是否显示提示框
	 */
	private void getCategoryListDatas(boolean isShow) {
		// The dialog handling and the callback pattern match getAllHeaderAndListDatas, but only
		// the category list is requested.
		if (isShow && mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mCategoryListView.onRefreshComplete();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				dealWithCategoryListResponse(response, false, false);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mCategoryListView.onRefreshComplete();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				dealWithCategoryListResponse(null, false, true);

				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401
							|| statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};

		// A refresh asks for at least as many items as are already loaded, with a minimum of 10.
		// For example, 23 loaded items request 23.
		int count = mCategoryListDatas.size();
		if (count < 10) {
			count = 10;
		}

		// 构造请求地址
		String url = AppConfig.getHost() + "news/mobile/"
				+ "?order=-create_time&category=" + mCurrentCategoryId
				+ "&count=" + count;
		// mCurrentCategoryId is inserted as is. The "-999" id never reaches here, because
		// selecting it shows the all-news list instead.
		GeneralTools.dazhi("切换标签的url--->" + url);
		mRequestHelper.getJSONObject4Get(url, 180000, true,
				successListener, errorListener);
	};

	/**
	 * 获取更多数据
	 */
	private void loadMoreCategoryListDatas() {
		// A failed load-more only hides the footer and clears the loading flag. The rows and next
		// URL already loaded stay as they are.
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mIsCategoryListLoading = false;
				mCategoryListFooter.setVisibility(View.GONE);
				dealWithCategoryListResponse(response, true, false);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIsCategoryListLoading = false;
				mCategoryListFooter.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401
							|| statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};

		mRequestHelper.getJSONObject4Get(mCategoryListNextUrl,
				180000, true, successListener, errorListener);
	};

	/**
	 * 处理特定分类新闻的返回结果
	 * 
	 * @param response
	 */
	private void dealWithCategoryListResponse(JSONObject response,
			boolean isLoadMore, boolean isNetError) {
		// A null response or network error clears the list on a full reload and styles the empty
		// view. Otherwise, "next" is saved and the results are appended as type 1.
		try {
			if (getActivity() != null && !getActivity().isFinishing()
					&& isAdded()) {
				if (!isLoadMore) {
					mCategoryListDatas.clear(); // 置空特定分类数据源
				}

				if (response == null || isNetError) {
					setEmptyViewStyle(isNetError); // 设置空白页面样式
				} else { // 处理特定分类列表的返回结果
					mCategoryListNextUrl = response.optString("next");
					JSONArray resultsArray = response.optJSONArray("results");
					// An empty or missing results array makes buildNewsEntityDatas call
					// setEmptyViewStyle(false), which shows the no-data text for whichever list is
					// visible.
					buildNewsEntityDatas(1, resultsArray);
				}
				mCategoryListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成新闻实体
	 * 
	 * @param type
	 * @param resultsArray
	 */
	private void buildNewsEntityDatas(int type, JSONArray resultsArray) {
		// This parses each result object into a NewsEntity and appends it to one list chosen by
		// type: 0 for all-news with headliner ids skipped, 1 for category, 2 for headliners. An
		// empty or null array only updates the empty view.
		if (resultsArray == null || resultsArray.length() == 0) {
			setEmptyViewStyle(false);
		} else {
			for (int i = 0; i < resultsArray.length(); i++) {
				JSONObject object = resultsArray.optJSONObject(i);
				NewsEntity entity = new NewsEntity();
				entity.setId(object.optInt("id"));
				entity.setShareAble(object.optBoolean("share_able"));
				entity.setCategory(object.optInt("category"));
				entity.setCategoryName(object.optString("category_name"));
				entity.setNewsAbstract(object.optString("abstract"));
				entity.setName(object.optString("name"));
				entity.setBigCover(object.optString("big_cover"));
				entity.setCreateTime(object.optString("create_time"));
				entity.setReleaseTime(object.optString("release_time"));
				entity.setLastUpdateTime(object.optString("last_update_time"));
				boolean isComment = object.optBoolean("is_comment", false); // 封装是否可以评论标识
				entity.setComment(isComment);
				entity.setCommentCount(object.optInt("comment_num", 0));
				entity.setBrowseCount(object.optInt("click_times", 0));
				entity.setPraiseCount(object.optInt("praise_num", 0));
				entity.setShareCount(object.optInt("share_num", 0));
				// The value kept is from this integer read, so an entity is shareable only when
				// share_able equals 1.
				int sharable = object.optInt("share_able");
				entity.setShareAble((sharable == 1) ? true : false);

				if (type == 0) {
					if (!isSurroundInHeadNews(entity)) {
						mAllListDatas.add(entity);
					}
				} else if (type == 1) {
					mCategoryListDatas.add(entity);
				} else if (type == 2) {
					mHeaderDatas.add(entity);
				}
			}
		}
	}

	/**
	 * 判断是否为头条新闻
	 * 
	 * @param entity
	 * @return
	 */
	private boolean isSurroundInHeadNews(NewsEntity entity) {
		// This scans mHeaderDatas for a matching id. A null entity or an empty header list returns
		// false.
		boolean result = false;
		if (entity != null) {
			for (NewsEntity item : mHeaderDatas) {
				if (item.getId() == entity.getId()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 设置空视图样式，区分网络异常与无数据两种情况
	 */
	private void setEmptyViewStyle(boolean isNetError) {
		// This chooses between the all-news and category empty views by checking which list is
		// currently visible, then shows either the network-error icon and text or a no-data
		// message chosen by package.
		try {
			if (isAdded()) {
				boolean isShowAll = (mAllListView.getVisibility() == View.VISIBLE) ? true
						: false; // 判断是全部新闻列表还是特定分类列表
				if (isShowAll) {
					if (isNetError) { // 网络异常，需要做提示处理
						mAllListEmptyIcon.setVisibility(View.VISIBLE);
						mAllListEmptyIcon
								.setImageResource(R.drawable.ic_v4_task_sad);
						mAllListEmptyDes
								.setText(getString(ralrano.core.R.string.load_network_error));
					} else { // 不是网络异常，需要做提示处理
						mAllListEmptyIcon.setVisibility(View.GONE);
						if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
							mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty_kooko));
  						} else {
							mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty));
						}
					}
				} else {
					if (isNetError) {
						mCategoryListEmptyIcon.setVisibility(View.VISIBLE);
						mCategoryListEmptyIcon
								.setImageResource(R.drawable.ic_v4_task_sad);
						mCategoryListEmptyDes
								.setText(getString(ralrano.core.R.string.load_network_error));
					} else {
						mCategoryListEmptyIcon.setVisibility(View.GONE);
						if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
							mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.news_filter_empty_kooko));
  						} else {
  							mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.news_filter_empty));
  						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the category dropdown in the same way as a second tap on the title: it resets the
	 * arrow and flag and makes the same call on mCategoryView.
	 */
	public void backTolist() {
		mArrowIcon.setImageResource(R.drawable.plantask_pulldown);
		mIsShow = false;
		mCategoryView.getViewShowOrMiss();
	}
	/**
	 * 销毁界面资源
	 */
	@Override
	public void onDestroy() {
		// The cache objects are written here, after the dialog is dismissed. The category list is
		// saved with its synthetic all-news entry, so the next onCreateView finds a non-empty
		// cache and skips resetCategoryDatas.
		super.onDestroy();

		if (mDialog != null) {
			mDialog.dismiss();
		}

		try {
			if (mHeadCacheObj != null) {
				mCache.put(CACHE_HEAD_KEY, mHeadCacheObj);
			}
			if (mListCacheObj != null) {
				mCache.put(CACHE_LIST_KEY, mListCacheObj);
			}
			if (mCategoryDatas != null && mCategoryDatas.size() > 0) {
				JSONArray categoryArr = new JSONArray();
				for (int i = 0; i < mCategoryDatas.size(); i++) {
					JSONObject tempObj = mCategoryDatas.get(i);
					categoryArr.put(tempObj);
				}
				mCache.put(CACHE_CATEGORY_KEY, categoryArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Taps that come too fast after another are ignored. A title view is never also a label, so at
	 * most one branch or one label matches.
	 */
	@Override
	public void onClick(View view) {
		if (!GKUtils.isFastDoubleClick()) {
			if (view == mTitleBackBtn) {
				if (getActivity() instanceof MPSNewsPager) {
					((MPSNewsPager) getActivity()).finishActivity();
				}
			} else if (view == mNewsTitleLayout) {
				if (mIsShow) {
					mArrowIcon.setImageResource(R.drawable.plantask_pulldown);
					mIsShow = false;
				} else {
					mArrowIcon.setImageResource(R.drawable.plantask_pullup);
					mIsShow = true;
				}
				mCategoryView.getViewShowOrMiss();
			} else if (view == mSearchView) {
				Intent intent = new Intent(getActivity(),
						MPSHomeSearchPager.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
						R.anim.v4_anim_zoomout_95p_3s);
			}
			for (int i = 0; i < mLables.size(); i++) {
				if (view == mLables.get(i)) {
					chandeLable(i);
					return;
				}
			}
		}
	}

	/**
	 * This highlights the label at the given index and greys out the others. Index 0 shows the
	 * all-news list, and any other index loads the category whose id sits at the same position in
	 * mCategoryDatas.
	 */
	private void chandeLable(int posssion) {
		for (int i = 0; i < mLables.size(); i++) {
			if (i == posssion) {
				mLables.get(i).setTextColor(-1);
				mLables.get(i).setBackgroundResource(
						R.drawable.task_lable_item_red);
			} else {
				mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
				mLables.get(i)
						.setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		}

		if (posssion == 0) {
			mCategoryListView.setVisibility(View.GONE);
			mAllListView.setVisibility(View.VISIBLE);
		} else {
			mCategoryListView.setVisibility(View.VISIBLE);
			mAllListView.setVisibility(View.GONE);
			mCurrentCategoryId = mCategoryDatas.get(posssion).optString("id");
			getCategoryListDatas(true);
		}
	}
 

	/**
	 * When the detail screen returns RESULT_OK, the visible list is reloaded without the wait
	 * dialog. The all-news path also refetches the headliners first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case NEWS_DETAIL_BACK:
			if (resultCode == Activity.RESULT_OK) {
				boolean isShowAll = (mAllListView.getVisibility() == View.VISIBLE) ? true
						: false; // 判断是全部新闻列表还是特定分类列表
				if (isShowAll) {
					getAllHeaderAndListDatas(false);
				} else {
					getCategoryListDatas(false);
				}
 			}
			break;
		default:
			break;
		}

	}

}
