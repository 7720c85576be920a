/*
 * Runs a news screen with an auto-scrolling headline pager above a combined news list, and a row
 * of category labels that switches to a second list filtered by the chosen category. When the view
 * is created it restores cached headline, list and category JSON, then requests headlines; both
 * headline callbacks, success and error, chain the full-list request, so list rows are filtered
 * against fresh headline ids. Both lists load further pages from the "next" URL of the latest
 * response once their last item becomes visible, and a loading flag blocks repeat requests.
 * buildNewsEntityDatas turns each JSON array into NewsEntity objects and routes them by a type
 * code into the three lists the adapters share. onDestroy writes the latest responses and the
 * categories back to the cache, and returning from a detail screen with RESULT_OK reloads
 * whichever list is showing.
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

public class MPSNewsFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to AppConfig.getRequestHelper in initViews as the tag of this fragment's request
     * helper, the same helper the wait dialog's cancel listener cancels.
     */
    public static final String TAG = MPSNewsFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in openNewsDetailPager and matched again in
     * onActivityResult to decide whether to reload.
     */
    public static final int NEWS_DETAIL_BACK = 0;

    /**
     * The key is built for each fragment instance, from the "ue_id" preference when the fragment
     * is created, so each user id gets its own cache entry.
     */
    private final String CACHE_HEAD_KEY = "gk_news_head_cache_" + Preferences.getString("ue_id", "");
    /**
     * Holds the last first-page response of the full list; it is read in onViewCreated and written
     * in onDestroy only when mListCacheObj was set.
     */
    private final String CACHE_LIST_KEY = "gk_news_list_cache_" + Preferences.getString("ue_id", "");
    /**
     * Holds a JSONArray of category objects rather than a JSONObject, so it is read with
     * getAsJSONArray in initViews.
     */
    private final String CACHE_CATEGORY_KEY = "gk_news_category_cache_" + Preferences.getString("ue_id", "");


    private ImageView mTitleBackBtn;
    /**
     * Shows the screen title chosen in initViews; onClick has an empty branch for it, so tapping
     * it does nothing beyond the label loop.
     */
    private TextView mTitleDropDownBtn;

    //Search
    private View mSearchView;

    //Category
    private LinearLayout mNewsCategoryContainer;

    //All List
    private PullToRefreshListView mAllListView;
    /**
     * Header view holding the headline pager, its indicator and the stats row; it is inflated
     * before initViews so it exists when it is added to the full list.
     */
    private LinearLayout mAllListHeader;
    /**
     * Footer that is visible only while a further page of the full list is loading; it starts as
     * GONE.
     */
    private LinearLayout mAllListFooter;

    /**
     * Empty view whose icon and text setEmptyViewStyle switches between a network-error look and a
     * no-data look.
     */
    private View mAllListEmptyView;
    private ImageView mAllListEmptyIcon;
    private TextView mAllListEmptyDes;

    /**
     * Placeholder inside the header that is shown when there are no headlines and hidden once
     * dealWithHeadResponse builds at least one.
     */
    private LinearLayout mEmptyHead;


    /**
     * Headline pager fed by mHeaderAdapter; auto scrolling starts in dealWithHeadResponse only
     * after headlines exist.
     */
    private AutoScrollViewPager mAutoScrollPager;
    private NewsLinePageIndicator mPagerIndicator;
    private TextView mHeaderTitle;
    private TextView mHeaderLabel;
    private TextView mHeaderBroswerCount;
    private ImageView mHeaderPraiseIcon;
    private TextView mHeaderPraiseCount;
    private ImageView mHeaderCommentIcon;
    private TextView mHeaderCommentCount;
    private ImageView mHeaderShareIcon;
    private TextView mHeaderShareCount;

    private NewsHeaderAdapter mHeaderAdapter;
    private NewsListAdapter mAllListAdapter;

    /**
     * The "next" value of the latest full-list response; an empty value or the text "null" means
     * no further page, and optString returns that text when the JSON value is null.
     */
    private String mAllListNextUrl;

    /**
     * Set before a load-more request and cleared in both of its callbacks, so repeated
     * last-item-visible events start only one request at a time.
     */
    private boolean mIsAllListLoading;

    //Category List
    private PullToRefreshListView mCategoryListView;
    private LinearLayout mCategoryListFooter;

    private View mCategoryListEmptyView;
    private ImageView mCategoryListEmptyIcon;
    private TextView mCategoryListEmptyDes;

    /**
     * Same role as mAllListNextUrl for the category list, set only from successful category
     * responses.
     */
    private String mCategoryListNextUrl;

    private NewsListAdapter mCategoryListAdapter;

    /**
     * Same guard as mIsAllListLoading, for the category list's load-more requests.
     */
    private boolean mIsCategoryListLoading;

    private boolean mIsShow;

    //Request
    private VolleyRequestHelper mRequestHelper;
    /**
     * Modal wait dialog; cancelling it cancels the pending requests of mRequestHelper, and every
     * first-page callback dismisses it.
     */
    private MPSWaitDialog mDialog;

    //Cache
    private ACache mCache = null;
    /**
     * Last headline response passed to dealWithHeadResponse, whether it came from the cache or the
     * network; onDestroy writes it back to the cache.
     */
    private JSONObject mHeadCacheObj;
    /**
     * Set only by a non-null first-page response in getAllListDatas, so pages added by load-more
     * are never cached.
     */
    private JSONObject mListCacheObj;

    /**
     * Index i of this list matches label i in mLables; chandeLable treats index 0 as the
     * whole-news view and reads the "id" of any other index.
     */
    private List<JSONObject> mCategoryDatas = new ArrayList<JSONObject>();
    /**
     * Backing list of mAllListAdapter; besides parsed rows it can hold a single blank NewsEntity
     * that keeps the empty view from covering the headline header.
     */
    private List<NewsEntity> mAllListDatas = new ArrayList<NewsEntity>();
    /**
     * Backing list of the header adapter; the page listener and dealWithHeadResponse index it by
     * pager position, and the full list skips rows whose id appears here.
     */
    private List<NewsEntity> mHeaderDatas = new ArrayList<NewsEntity>();

    private List<NewsEntity> mCategoryListDatas = new ArrayList<NewsEntity>();

    /**
     * "id" of the selected category, put straight into the category list URL by
     * getCategoryListDatas.
     */
    private String mCurrentCategoryId = "";

    //Label
    private ArrayList<TextView> mLables = new ArrayList<TextView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCache must be assigned here because onViewCreated and initViews read from it before any
        // request is made.
        mCache = ACache.get(getActivity());
        //记录进入资讯页的时间
        long currentTimeMS = System.currentTimeMillis();
        Preferences.putLong("new_join_time", currentTimeMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The inflated layout must contain every id that initViews looks up through getView().
        return inflater.inflate(R.layout.v4_news_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, which adds mAllListHeader and the two footers to the list
        // views; in the other order those views would still be null.
        initHeaderAndFooterView();
        initViews();

        //load data from cache
        JSONObject headCacheObj = mCache.getAsJSONObject(CACHE_HEAD_KEY);
        JSONObject listCacheObj = mCache.getAsJSONObject(CACHE_LIST_KEY);

        // The wait dialog appears only when the cache held no list rows, so a cached screen is
        // refreshed without blocking the user.
        boolean isShowWaitingDialog = true;

        if (headCacheObj != null) {
            JSONArray jsonArr = headCacheObj.optJSONArray("results");
            if (jsonArr != null && jsonArr.length() > 0) {
                // Headlines are rebuilt first so that the cached list rows below are filtered
                // against their ids.
                dealWithHeadResponse(headCacheObj);
            }
        }

        if (listCacheObj != null) {
            JSONArray jsonArr = listCacheObj.optJSONArray("results");
            if (jsonArr != null && jsonArr.length() > 0) {
                // Type 0 appends to mAllListDatas and drops any row whose id is already a
                // headline.
                buildNewsEntityDatas(0, jsonArr);
                mAllListAdapter.notifyDataSetChanged();
                isShowWaitingDialog = false;
            }
        }

        //http request news header and list datas
        getAllHeaderAndListDatas(isShowWaitingDialog);
        
    }

    private void initViews() {
        // The helper is created here, after the listeners in onViewCreated would need it, and
        // before any request method uses it.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            public void onCancel() {
                // Tapping cancel on the dialog drops the pending requests of this helper.
                mRequestHelper.cancelRequest();
            }

        });

        mTitleBackBtn = (ImageView) getView().findViewById(R.id.news_title_back_btn);
        mTitleDropDownBtn = (TextView) getView().findViewById(R.id.news_title_dropdown_btn);
        mSearchView = (View) getView().findViewById(R.id.tab_find_search_btn);

        mTitleBackBtn.setOnClickListener(this);
        mTitleDropDownBtn.setOnClickListener(this);
        mSearchView.setOnClickListener(this);

        // The title text and the visibility of search and back depend on the configured package;
        // every branch except the first hides search and shows back.
        if (AppConfig.CRTC_PACKAGE.equals(
                AppConfig.getPackage())) {
            mTitleDropDownBtn.setText(R.string.tab_find_crtc);
            mSearchView.setVisibility(View.VISIBLE);
            mTitleBackBtn.setVisibility(View.GONE);
        } else if (AppConfig.KOOKO_PACKAGE.equals(
                AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("公告");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
        } else if (AppConfig.LEVOKE_PACKAGE.equals(
                AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("资讯");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
        } else if (AppConfig.RYBBABY_PACKAGE.equals(
                AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("品牌动态");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleDropDownBtn.setText(R.string.tab_news);
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
        }

        mNewsCategoryContainer = (LinearLayout) getView().findViewById(R.id.lable_contain);
        //get cache data
        JSONArray categoryCacheArr = mCache.getAsJSONArray(CACHE_CATEGORY_KEY);
        // Cached categories are restored before the network response, so labels can be drawn at
        // once.
        if (categoryCacheArr != null && categoryCacheArr.length() > 0) {
            for (int i = 0; i < categoryCacheArr.length(); i++) {
                JSONObject categoryObj = categoryCacheArr.optJSONObject(i);
                mCategoryDatas.add(categoryObj);
            }
        }

        // With no cached categories, a single default entry is added so label 0 always exists for
        // the whole-news view.
        if (mCategoryDatas.size() == 0) {
            resetCategoryDatas();
        }
        // Labels are drawn from cached data now; getCategoryItems redraws them when its response
        // arrives.
        setLable();
        getCategoryItems();

        //全部资讯列表
        mAllListEmptyView = (View) getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mAllListEmptyIcon = (ImageView) mAllListEmptyView.findViewById(R.id.emptyViewIcon);
        mAllListEmptyDes = (TextView) mAllListEmptyView.findViewById(R.id.emptyViewDes);

        mAllListView = (PullToRefreshListView) getView().findViewById(R.id.news_all_listview);
        // Each list gets its own footer view, since one view cannot sit in two lists.
        mAllListView.getRefreshableView().addFooterView(mAllListFooter);
        mAllListView.setEmptyView(mAllListEmptyView);

        mAllListAdapter = new NewsListAdapter(getActivity(), mAllListDatas);
        mAllListView.setAdapter(mAllListAdapter);
        mAllListView.getRefreshableView().addHeaderView(mAllListHeader);

        mAllListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the pull-to-refresh label to the current date and time in abbreviated form
                // before reloading.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mAllListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull refresh reloads headlines and then the list, without the wait dialog.
                getAllHeaderAndListDatas(false);
            }
        });

        mAllListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end with no next URL just hides the footer; no request is made.
                if (GeneralTools.isEmpty(mAllListNextUrl) || "null".equals(mAllListNextUrl)) {
                    mAllListFooter.setVisibility(View.GONE);
                } else {
                    // The flag is set before the request, so scroll events that arrive while it
                    // runs fall into this check and do nothing.
                    if (mIsAllListLoading == false) {
                        mIsAllListLoading = true;
                        mAllListFooter.setVisibility(View.VISIBLE);
                        loadMoreAllListDatas();
                    }
                }
            }
        });

        mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps that arrive too soon after the last one are ignored, which prevents opening
                // the detail screen twice.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                // The header and footer rows added without data return null here, so tapping them
                // falls to the null check and opens nothing.
                NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                openNewsDetailPager(entity);
            }
        });


        // The category list gets its own empty view, so setEmptyViewStyle can style the two lists
        // independently.
        mCategoryListEmptyView = (View) getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mCategoryListEmptyIcon = (ImageView) mCategoryListEmptyView.findViewById(R.id.emptyViewIcon);
        mCategoryListEmptyDes = (TextView) mCategoryListEmptyView.findViewById(R.id.emptyViewDes);

        //标签列表
        mCategoryListView = (PullToRefreshListView) getView().findViewById(R.id.news_category_listview);
        mCategoryListView.getRefreshableView().addFooterView(mCategoryListFooter);
        mCategoryListView.setEmptyView(mCategoryListEmptyView);

        mCategoryListAdapter = new NewsListAdapter(getActivity(), mCategoryListDatas);
        mCategoryListView.setAdapter(mCategoryListAdapter);

        // A pull refresh of the category list refetches the current category without the wait
        // dialog.
        mCategoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mCategoryListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getCategoryListDatas(false);
            }
        });

        mCategoryListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Same paging rule as the full list, driven by mCategoryListNextUrl.
                if (GeneralTools.isEmpty(mCategoryListNextUrl) || "null".equals(mCategoryListNextUrl)) {
                    mCategoryListFooter.setVisibility(View.GONE);
                } else {
                    if (mIsCategoryListLoading == false) {
                        mIsCategoryListLoading = true;
                        mCategoryListFooter.setVisibility(View.VISIBLE);
                        loadMoreCategoryListDatas();
                    }
                }
            }
        });

        // Item clicks behave as in the full list; header and footer rows yield null and are
        // skipped.
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                openNewsDetailPager(entity);
            }
        });
    }

    /**
     * Builds the headline header, the headline pager with its page listener, and the two list
     * footers, all inflated without a parent.
     */
    private void initHeaderAndFooterView() {

        mAllListHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.v4_news_list_header, null);
        mEmptyHead = (LinearLayout) mAllListHeader.findViewById(R.id.emptyLayout);
        mHeaderTitle = (TextView) mAllListHeader.findViewById(R.id.header_title);
        mHeaderLabel = (TextView) mAllListHeader.findViewById(R.id.header_label);
        mHeaderBroswerCount = (TextView) mAllListHeader.findViewById(R.id.header_broswer_count);
        mHeaderPraiseIcon = (ImageView) mAllListHeader.findViewById(R.id.header_praise_icon);
        mHeaderPraiseCount = (TextView) mAllListHeader.findViewById(R.id.header_praise_count);
        mHeaderCommentIcon = (ImageView) mAllListHeader.findViewById(R.id.header_comment_icon);
        mHeaderCommentCount = (TextView) mAllListHeader.findViewById(R.id.header_comment_count);
        mHeaderShareIcon = (ImageView) mAllListHeader.findViewById(R.id.header_share_icon);
        mHeaderShareCount = (TextView) mAllListHeader.findViewById(R.id.header_share_count);
        mAutoScrollPager = (AutoScrollViewPager) mAllListHeader.findViewById(R.id.header_view_pager);
        mAutoScrollPager.setSlideBorderMode(2);
        mAutoScrollPager.setInterval(5000);
        mPagerIndicator = (NewsLinePageIndicator) mAllListHeader.findViewById(R.id.header_indicator);
        // The indicator's selected color comes from the app color configuration.
        mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);
        // The adapter shares mHeaderDatas by reference, so clearing and refilling that list then
        // calling notifyDataSetChanged updates the pager.
        mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas, new NewsHeaderAdapter.OnHeadItemClickListener() {
            @Override
            public void onHeadItemClick(NewsEntity entity) {
                if (!GKUtils.isFastDoubleClick()) {
                    openNewsDetailPager(entity);
                }
            }
        });
        mAutoScrollPager.setAdapter(mHeaderAdapter);
        mPagerIndicator.setViewPager(mAutoScrollPager);
        // Keeps the title, category label and counts under the pager in step with the page shown;
        // it is registered on the indicator, which is bound to the pager just above.
        mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page changes can arrive after the fragment is detached; this guard skips them
                // then.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // If the list has changed size and position is out of range, get throws; the catch
                // logs it and leaves the header text unchanged.
                try {
                    if (mHeaderDatas.get(position).isComment()) {
                        mHeaderCommentIcon.setVisibility(View.VISIBLE);
                        mHeaderCommentCount.setVisibility(View.VISIBLE);
                        mHeaderPraiseIcon.setVisibility(View.VISIBLE);
                        mHeaderPraiseCount.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderCommentIcon.setVisibility(View.GONE);
                        mHeaderCommentCount.setVisibility(View.GONE);
                        mHeaderPraiseIcon.setVisibility(View.GONE);
                        mHeaderPraiseCount.setVisibility(View.GONE);
                    }

                    if (mHeaderDatas.get(position).isShareAble()) {
                        mHeaderShareIcon.setVisibility(View.VISIBLE);
                        mHeaderShareCount.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderShareIcon.setVisibility(View.GONE);
                        mHeaderShareCount.setVisibility(View.GONE);
                    }

                    mHeaderTitle.setText(mHeaderDatas.get(position).getName());
                    mHeaderLabel.setText(mHeaderDatas.get(position).getCategoryName());
                    // Counts are joined to an empty string because TextView.setText with an int
                    // would treat the value as a resource id.
                    mHeaderBroswerCount.setText("" + mHeaderDatas.get(position).getBrowseCount());
                    mHeaderPraiseCount.setText("" + mHeaderDatas.get(position).getPraiseCount());
                    mHeaderCommentCount.setText("" + mHeaderDatas.get(position).getCommentCount());
                    mHeaderShareCount.setText("" + mHeaderDatas.get(position).getShareCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        // Both footers use the shared list-footer layout and start hidden until a load-more
        // begins.
        mAllListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mAllListFooter.setVisibility(View.GONE);

        mCategoryListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mCategoryListFooter.setVisibility(View.GONE);

    }

    /**
     * Clears the categories and adds one first entry with id "-999" and the localized all-tasks
     * name, which keeps the whole-news label at index 0.
     */
    private void resetCategoryDatas() {
        mCategoryDatas.clear();
        //所有的
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", "-999");
            jsonObj.put("name", getString(ralrano.core.R.string.task_all));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCategoryDatas.add(jsonObj);
    }

    private void openNewsDetailPager(NewsEntity entity) {
        // The detail screen receives the news id and its current comment count; its result comes
        // back through onActivityResult under NEWS_DETAIL_BACK.
        Intent intent = new Intent(getActivity(), MPSNewsDetailPager.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("news_id", entity.getId());
        bundle.putInt("news_comment_count", entity.getCommentCount());
        intent.putExtras(bundle);
        startActivityForResult(intent, NEWS_DETAIL_BACK);
    }

    /**
     * Fetches the news categories and rebuilds mCategoryDatas and the labels when results arrive;
     * an error only triggers the expired-token alert for 401 or 403.
     */
    private void getCategoryItems() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Responses that arrive after the fragment is gone or its activity is finishing
                // are dropped.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                if (response != null) {
                    GeneralTools.dazhi("新闻标签----》" + response.toString());
                    JSONArray jsonArr = response.optJSONArray("results");

                    // A response without a "results" array leaves the current categories and
                    // labels untouched.
                    if (jsonArr != null) {
                        resetCategoryDatas();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            mCategoryDatas.add(jsonArr.optJSONObject(i));
                        }

                        // Redraws every label with the first one highlighted, regardless of which
                        // label was selected before.
                        setLable();
                    }
                }
            }

        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 401 and 403 responses act, by showing the expired-token alert; other
                // failures are ignored.
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401
                            || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // Asks for up to 1000 categories in one page, so no category paging is done.
        String categoryUrl = AppConfig.getHost() + "course/category/?content_type=news&count=1000";
        mRequestHelper.getJSONObject4Get(categoryUrl, 180000,
                true, success, error);
    }

    /**
     * Rebuilds the label row from mCategoryDatas, keeping each TextView in mLables at the same
     * index so onClick can map a tapped view back to its category.
     */
    private void setLable() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        mNewsCategoryContainer.removeAllViews();
        mLables.clear();
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            final JSONObject jsonObj = mCategoryDatas.get(i);
            View view = mInflater.inflate(R.layout.task_lable_item, null);
            TextView textView = (TextView) view.findViewById(R.id.lable_tv);
            textView.setText(jsonObj.optString("name"));
            // The first label starts highlighted because the full list is the one shown at first.
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                textView.setTextColor(Color.parseColor("#7c7c7c"));
                textView.setBackgroundResource(R.drawable.task_lable_item_grey);
            }
            // Labels share the fragment's onClick, which finds the index by searching mLables.
            textView.setOnClickListener(this);
            mLables.add(textView);
            mNewsCategoryContainer.addView(view);
        }
    }

    /**
     * Loads up to five headlines and then, from either callback, the first page of the full list,
     * optionally behind the wait dialog.
     */
    private void getAllHeaderAndListDatas(boolean isShowDialog) {

        // Dismissing first and then showing leaves exactly one dialog visible whether or not it
        // was already open.
        if (isShowDialog && mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // A null response is treated like no headlines: the pager is hidden and the
                // placeholder is shown.
                if (response == null) {
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mEmptyHead.setVisibility(View.VISIBLE);
                } else {
                    GeneralTools.dazhi("头条数据--->" + response.toString());
                    JSONArray jsonArr = response.optJSONArray("results");
                    // Headlines exist, so the pager is shown and dealWithHeadResponse refills the
                    // list and the stats.
                    if (jsonArr != null && jsonArr.length() > 0) {
                        mAutoScrollPager.setVisibility(View.VISIBLE);
                        dealWithHeadResponse(response);
                    } else {
                        // Old headlines are cleared, so none of them filter the list rows that
                        // follow.
                        mHeaderDatas.clear();
                        mHeaderAdapter.notifyDataSetChanged();
                        // With an empty or missing array this adds nothing; it only calls
                        // setEmptyViewStyle(false) for the visible list.
                        buildNewsEntityDatas(2, jsonArr);
                        mEmptyHead.setVisibility(View.VISIBLE);
                        mAutoScrollPager.setVisibility(View.INVISIBLE);
                    }
                }

                //http request all list datas
                getAllListDatas();
            }

        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed headline request hides the pager and still goes on to load the list.
                mAutoScrollPager.setVisibility(View.INVISIBLE);
                mEmptyHead.setVisibility(View.VISIBLE);

                //http request all list datas
                getAllListDatas();
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401
                            || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // Asks for at most five headlines, which sets the upper bound on pager pages and on
        // indicator segments.
        String httpUrl = AppConfig.getHost() + "news/mobile/?is_headliner=1&count=5";
        mRequestHelper.getJSONObject4Get(
                httpUrl,
                180000,
                true,
                success, error);

    }

    /**
     * Replaces the headlines with the parsed "results", and when any exist, sizes the indicator,
     * fills the stats for the current page and starts auto scrolling.
     */
    private void dealWithHeadResponse(JSONObject response) {
        try {
            // Kept for caching in onDestroy before parsing, so a response that fails to parse is
            // still saved.
            mHeadCacheObj = response;
            mHeaderDatas.clear();
            JSONArray jsonArr = response.optJSONArray("results");
            buildNewsEntityDatas(2, jsonArr);
            if (mHeaderDatas.size() > 0) {
                mEmptyHead.setVisibility(View.GONE);
                // Indicator segment width is the screen width minus 36dp, split evenly across
                // headlines; with 1080 px, 108 px of gap and 5 headlines, 972 / 5 gives 194 in
                // integer math before it becomes a float.
                int width = GeneralTools.getScreenWidth(getActivity());
                int gapWidth = (int) GKUtils.convertDpToPixel(getActivity(), 36);
                float lineWidth = (width - gapWidth) / mHeaderDatas.size();
                mPagerIndicator.setLineWidth(lineWidth);
                // Keeps the pager's current index in range after the list shrinks; if the pager
                // was on item 4 and only 3 headlines came back, item 2 is used.
                int currentIndex = Math.min(mAutoScrollPager.getCurrentItem(), mHeaderDatas.size() - 1);
                if (mHeaderDatas.get(currentIndex).isComment()) {
                    mHeaderCommentIcon.setVisibility(View.VISIBLE);
                    mHeaderCommentCount.setVisibility(View.VISIBLE);
                    mHeaderPraiseIcon.setVisibility(View.VISIBLE);
                    mHeaderPraiseCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderCommentIcon.setVisibility(View.GONE);
                    mHeaderCommentCount.setVisibility(View.GONE);
                    mHeaderPraiseIcon.setVisibility(View.GONE);
                    mHeaderPraiseCount.setVisibility(View.GONE);
                }

                if (mHeaderDatas.get(currentIndex).isShareAble()) {
                    mHeaderShareIcon.setVisibility(View.VISIBLE);
                    mHeaderShareCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderShareIcon.setVisibility(View.GONE);
                    mHeaderShareCount.setVisibility(View.GONE);
                }
                mHeaderTitle.setText(mHeaderDatas.get(currentIndex).getName());
                mHeaderLabel.setText(mHeaderDatas.get(currentIndex).getCategoryName());
                mHeaderBroswerCount.setText("" + mHeaderDatas.get(currentIndex).getBrowseCount());
                mHeaderPraiseCount.setText("" + mHeaderDatas.get(currentIndex).getPraiseCount());
                mHeaderCommentCount.setText("" + mHeaderDatas.get(currentIndex).getCommentCount());
                mHeaderShareCount.setText("" + mHeaderDatas.get(currentIndex).getShareCount());
                // Auto scrolling starts only once headlines exist, so an empty pager never
                // scrolls.
                mAutoScrollPager.startAutoScroll();
                mHeaderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the first page of the full list; both callbacks stop the refresh spinner and dismiss
     * the dialog, then pass the outcome to dealWithAllListResponse.
     */
    private void getAllListDatas() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Ends the pull-to-refresh animation whether the load came from a pull or from a
                // headline callback.
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (response != null) {
                    // Only a non-null first page becomes the list cache; a null success leaves the
                    // previous cache in place.
                    mListCacheObj = response;
                }
                // A first-page success replaces the list, and the error flag is false.
                dealWithAllListResponse(response, false, false);

            }

        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Passing null with the error flag clears the list and shows the network-error
                // empty view when there are no headlines.
                dealWithAllListResponse(null, false, true);
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401
                            || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // The page size covers the current headlines plus the rows already shown, so a refresh
        // keeps the same depth; 5 headlines and 20 rows give 25, and a fresh start gives the
        // minimum of 10.
        int count = mHeaderDatas.size() + mAllListDatas.size();
        if (count < 10) {
            count = 10;
        }
        // An empty category parameter asks for news of every category, newest first.
        String httpUrl = AppConfig.getHost() + "news/mobile/?order=-create_time&category=&count=" + count;
        mRequestHelper.getJSONObject4Get(
                httpUrl,
                180000,
                true,
                success, error);

    }

    /**
     * Requests the page at mAllListNextUrl and appends it; the caller has already set
     * mIsAllListLoading and shown the footer.
     */
    private void loadMoreAllListDatas() {

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The flag is cleared before handling, so the next last-item event can load again
                // even if handling throws.
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                dealWithAllListResponse(response, true, false);
            }

        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the next URL is kept, so the next time the last item becomes visible
                // the same page is requested again.
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401
                            || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        mRequestHelper.getJSONObject4Get(
                mAllListNextUrl,
                180000,
                true,
                success, error);

    }


    /**
     * Applies a first page or an appended page to the full list; isMore selects append over
     * replace, and isNetworkError selects the error look of the empty view.
     */
    private void dealWithAllListResponse(JSONObject response, boolean isMore, boolean isNetworkError) {
        try {
            // The adapter and getString need an attached fragment, so late callbacks end here.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }

            // Only a first-page load clears the list; a load-more keeps existing rows and appends.
            if (!isMore) {
                mAllListDatas.clear();
            }

            JSONArray jsonArr = response != null ? response.optJSONArray("results") : null;
            // No rows and no headlines shows the empty view. When headlines exist, a blank
            // NewsEntity on a first-page load keeps the list adapter non-empty, so the empty view
            // does not cover the headline header.
            if (response == null || isNetworkError || jsonArr == null || jsonArr.length() == 0) {
                if (response != null && !isNetworkError) {
                    // An empty but valid page still records its next URL, so paging stops when
                    // that value is empty or "null".
                    mAllListNextUrl = response.optString("next");
                }
                if (mHeaderDatas.size() == 0) {
                    // With no headlines the empty view shows, styled for a network error or for no
                    // data.
                    setEmptyViewStyle(isNetworkError);
                } else if (!isMore) {
                    mAllListDatas.add(new NewsEntity());
                }
            } else {
                // If a first page holds exactly as many items as the headline set, a blank
                // NewsEntity is added instead of the page, and mAllListNextUrl is left as it was.
                if (!isMore && mHeaderDatas.size() == jsonArr.length()) {
                    mAllListDatas.add(new NewsEntity());
                } else {
                    // This branch and empty responses update the next-page URL. Error responses
                    // leave the previous one in place.
                    mAllListNextUrl = response.optString("next");
                    // Type 0 parsing skips rows already shown as headlines, so a page can add
                    // fewer rows than it holds.
                    buildNewsEntityDatas(0, jsonArr);
                }
            }
            // The adapter is refreshed in every branch, including the blank-placeholder cases.
            mAllListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the first page of the selected category into the category list, optionally behind the
     * wait dialog; both callbacks end in dealWithCategoryListResponse.
     */
    private void getCategoryListDatas(boolean isShowDialog) {

        if (isShowDialog&&mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                dealWithCategoryListResponse(response, false, false);

            }

        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                dealWithCategoryListResponse(null, false, true);
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401
                            || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // mCategoryListDatas still holds the rows of the previous selection when this runs, so its
        // size sets the page size; 30 rows shown gives 30, and fewer than 10 gives 10.
        int count = mCategoryListDatas.size();
        if (count < 10) {
            count = 10;
        }
        // mCurrentCategoryId must be set before this call; chandeLable sets it just before calling
        // here.
        String httpUrl = AppConfig.getHost() + "news/mobile/?order=-create_time&category=" + mCurrentCategoryId + "&count=" + count;
        GeneralTools.dazhi("切换标签的url--->" + httpUrl);
        mRequestHelper.getJSONObject4Get(
                httpUrl,
                180000,
                true,
                success, error);
    }

    /**
     * Appends the page at mCategoryListNextUrl; the caller has already set mIsCategoryListLoading
     * and shown the footer.
     */
    private void loadMoreCategoryListDatas() {

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
                dealWithCategoryListResponse(response, true, false);
            }

        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only clear the flag and hide the footer; the next URL stays for a retry.
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401
                            || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        mRequestHelper.getJSONObject4Get(
                mCategoryListNextUrl,
                180000,
                true,
                success, error);

    }


    /**
     * Applies a category page; a first page replaces the rows, a load-more appends, and a null
     * response or error leaves the list empty or unchanged and styles the empty view.
     */
    private void dealWithCategoryListResponse(JSONObject response, boolean isMore, boolean isNetworkError) {
        try {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }

            if (!isMore) {
                mCategoryListDatas.clear();
            }

            // A null success response lands here with isNetworkError false, so it shows the
            // no-data text rather than the error text.
            if (response == null || isNetworkError) {
                setEmptyViewStyle(isNetworkError);
            } else {
                // The next URL is taken from every successful response, including empty ones.
                mCategoryListNextUrl = response.optString("next");
                JSONArray jsonArr = response.optJSONArray("results");
                // Type 1 appends without checking headlines, since the headline header is not part
                // of this list.
                buildNewsEntityDatas(1, jsonArr);
            }

            mCategoryListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each object of jsonArr into a NewsEntity and appends it to the list chosen by type: 0
     * the full list with headline ids removed, 1 the category list, 2 the headlines; any other
     * type drops the entities.
     */
    private void buildNewsEntityDatas(int type, JSONArray jsonArr) {
        // A null or empty array adds nothing and styles the empty view of whichever list is
        // visible, as if there were no data.
        if (jsonArr == null || jsonArr.length() == 0) {
            setEmptyViewStyle(false);
        } else {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.optJSONObject(i);
                NewsEntity entity = new NewsEntity();
                entity.setId(obj.optInt("id"));
                entity.setShareAble(obj.optBoolean("share_able"));
                entity.setCategory(obj.optInt("category"));
                entity.setCategoryName(obj.optString("category_name"));
                entity.setNewsAbstract(obj.optString("abstract"));
                entity.setName(obj.optString("name"));
                entity.setBigCover(obj.optString("big_cover"));
                entity.setCreateTime(obj.optString("create_time"));
                entity.setReleaseTime(obj.optString("release_time"));
                entity.setLastUpdateTime(obj.optString("last_update_time"));

                // Missing fields fall back to the opt defaults: 0 for counts, false for the
                // comment flag and empty text for strings.
                boolean commentAble = obj.optBoolean("is_comment", false);
                entity.setComment(commentAble);

                entity.setCommentCount(obj.optInt("comment_num", 0));
                entity.setBrowseCount(obj.optInt("click_times", 0));
                entity.setPraiseCount(obj.optInt("praise_num", 0));
                entity.setShareCount(obj.optInt("share_num", 0));

                // This integer read overrides the boolean share_able set earlier; only a value
                // read as 1 marks the entity as shareable.
                int shareAble = obj.optInt("share_able");
                entity.setShareAble(shareAble == 1);

                // The type code decides the target list; callers pass 0 from cache and full-list
                // pages, 1 from category pages and 2 from headline responses.
                if (type == 0) {
                    //所有列表的数据，要去掉排重的数据
                    if (!isSurroundInHeadNews(entity)) {
                        mAllListDatas.add(entity);
                    }
                } else if (type == 1) {
                    //点击标签的列表的数据
                    mCategoryListDatas.add(entity);
                } else if (type == 2) {
                    //头条的数据
                    mHeaderDatas.add(entity);
                }
            }
        }
    }

    /**
     * Linear search of the headlines by id; a null entity counts as not present.
     */
    private boolean isSurroundInHeadNews(NewsEntity entity) {
        boolean isInHeadNews = false;
        if (entity != null) {
            for (NewsEntity e : mHeaderDatas) {
                if (e.getId() == entity.getId()) {
                    isInHeadNews = true;
                    break;
                }
            }
        }
        return isInHeadNews;
    }

    /**
     * Sets the empty-view icon and text of whichever list is visible: the full list when its view
     * is VISIBLE, otherwise the category list.
     */
    private void setEmptyViewStyle(boolean isNetworkError) {
        try {
            boolean isAllListVisible = false;
            // getString needs an attached fragment, so nothing is changed when the fragment is not
            // added.
            if (isAdded()) {
                if (mAllListView.getVisibility() == View.VISIBLE) {
                    isAllListVisible = true;
                }

                // The full list counts as the target only while it is VISIBLE, so the result
                // follows the label chosen in chandeLable.
                if (isAllListVisible) {
                    if (isNetworkError) {
                        mAllListEmptyIcon.setVisibility(View.VISIBLE);
                        mAllListEmptyIcon.setImageResource(R.drawable.ic_v4_task_sad);
                        mAllListEmptyDes.setText(getString(ralrano.core.R.string.load_network_error));
                    } else {
                        mAllListEmptyIcon.setVisibility(View.GONE);
                        // The no-data text differs for one configured package; every other package
                        // gets the shared text.
                        if (AppConfig.KOOKO_PACKAGE.equals(
                                AppConfig.getPackage())) {
                            mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty_kooko));
                        } else {
                            mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty));
                        }

                    }
                } else {
                    if (isNetworkError) {
                        mCategoryListEmptyIcon.setVisibility(View.VISIBLE);
                        mCategoryListEmptyIcon.setImageResource(R.drawable.ic_v4_task_sad);
                        mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.load_network_error));
                    } else {
                        mCategoryListEmptyIcon.setVisibility(View.GONE);
                        if (AppConfig.KOOKO_PACKAGE.equals(
                                AppConfig.getPackage())) {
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
     * Dismisses the dialog and writes the latest headline response, first list page and categories
     * to the cache under the keys built for this user.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed so it is not left attached to a window that is going away.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        try {
            //save cache data
            if (mHeadCacheObj != null) {
                // Each cache entry is written only when data was received, so a screen that never
                // loaded keeps the older cache.
                mCache.put(CACHE_HEAD_KEY, mHeadCacheObj);

            }

            if (mListCacheObj != null) {
                mCache.put(CACHE_LIST_KEY, mListCacheObj);
            }

            // The saved array keeps list order, so the default first entry returns at index 0 when
            // initViews restores it.
            if (mCategoryDatas != null && mCategoryDatas.size() > 0) {
                JSONArray categoryCacheArr = new JSONArray();
                for (int i = 0; i < mCategoryDatas.size(); i++) {
                    JSONObject categoryObj = mCategoryDatas.get(i);
                    categoryCacheArr.put(categoryObj);
                }
                mCache.put(CACHE_CATEGORY_KEY, categoryCacheArr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the title bar, search and label taps after a double-tap guard; back finishes the
     * host only when it is an MPSNewsPager, and search opens the search screen with a custom
     * transition.
     */
    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        // Views are compared by identity with the fields assigned in initViews.
        if (v == mTitleBackBtn) {
            // When the host activity is another type, tapping back does nothing here.
            if (getActivity() instanceof MPSNewsPager) {
                ((MPSNewsPager) getActivity()).finishActivity();
            }
        } else if (v == mTitleDropDownBtn) {

        } else if (v == mSearchView) {
            // Search starts the search screen from the host activity, then overrides its enter and
            // exit animations.
            Intent intent = new Intent(getActivity(), MPSHomeSearchPager.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }

        // Title and search taps also pass through this loop but match no label, so it only acts on
        // label taps.
        for (int i = 0; i < mLables.size(); i++) {
            if (v == mLables.get(i)) {
                chandeLable(i);
                return;
            }
        }

    }


    /**
     * Highlights the chosen label and greys the rest, then shows the full list for index 0 without
     * reloading, or shows the category list and fetches that category behind the wait dialog.
     */
    private void chandeLable(int lableNum) {
        for (int i = 0; i < mLables.size(); i++) {
            if (i == lableNum) {
                mLables.get(i).setTextColor(Color.parseColor("#ffffff"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
        // Index 0 only swaps visibility, so the full list keeps the rows and scroll position it
        // had.
        if (lableNum == 0) {
            mCategoryListView.setVisibility(View.GONE);
            mAllListView.setVisibility(View.VISIBLE);
        } else {
            mCategoryListView.setVisibility(View.VISIBLE);
            mAllListView.setVisibility(View.GONE);
            // The category id comes from the object at the label's index and is set before
            // getCategoryListDatas builds its URL.
            mCurrentCategoryId = mCategoryDatas.get(lableNum).optString("id");
            getCategoryListDatas(true);
        }

    }

    /**
     * After a detail screen returns RESULT_OK, the visible list is reloaded without the dialog so
     * changed counts are fetched again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NEWS_DETAIL_BACK:
                if (resultCode == Activity.RESULT_OK) {
                    boolean isAllListVisible = false;
                    // The visible list decides the reload: the full list reloads headlines and
                    // then rows, the category list reloads only the current category.
                    if (mAllListView.getVisibility() == View.VISIBLE) {
                        isAllListVisible = true;
                    }
                    if (isAllListVisible) {
                        getAllHeaderAndListDatas(false);
                    } else {
                        getCategoryListDatas(false);
                    }
                }
                break;
        }
    }
}
