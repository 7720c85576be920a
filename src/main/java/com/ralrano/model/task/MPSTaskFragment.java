/*
 * Shows the learner's task list as a pull-to-refresh expandable list under a news carousel, with
 * four status tabs and a horizontal strip of category labels. The tabs and labels are each drawn
 * twice, so one copy can stick at the top while the list scrolls. onCreate builds the views, fills
 * the list from the per-user cache and then reloads from the server; each tab index picks a pair
 * of task and category URLs, and each label narrows the task request by category id. All requests
 * go through one VolleyRequestHelper, and mIsLoading keeps a full reload and a next-page load from
 * running together. Clicking a task first checks its dependencies, then either expands the row or
 * opens a detail page; single-task callbacks through the static listener proxy, and onResume for
 * fire tasks, re-fetch only that task and replace or drop its row.
 */
package com.ralrano.model.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.model.news.NewsHeaderAdapter;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.modules.NewsEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SynHorScrollView;
import com.ralrano.views.SynScrollListener;
import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.BadgeView;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.NewsLinePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务中心
 */
@SuppressLint("NewApi")
public class MPSTaskFragment extends Fragment implements View.OnClickListener,
        OnSingleTaskChangedListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener,
        SynScrollListener, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    /**
     * Used as the tag of the request helper obtained in initViews.
     */
    public static final String TAG = MPSTaskFragment.class.getSimpleName();

    /**
     * Static, so one proxy is shared by every instance of the fragment. It is built for the
     * task-refresh and single-task-changed listener types. Each instance adds itself in initViews,
     * and onDestroy calls removeAllListeners on it.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnTaskRefreshListener.class, OnSingleTaskChangedListener.class);

    /**
     * Evaluated for each fragment instance, with the "ue_id" preference current when the fragment
     * is created.
     */
    private final String CACHE_KEY = "gk_task_cache_"
            + Preferences.getString("ue_id", "");

    /**
     * Id of the task whose single-task request is running. singleTaskRefresh sets it on entry and
     * puts it back to null on each of its paths, including errors and skipped refreshes. Static
     * and public, so it is one value for all instances.
     */
    public static String mRefreshingTaskId = null;

    // 缓存
    private ACache mCache = null;

    // 全局布局
    private RelativeLayout mRootLayout;

    // 刷新组件
    private PullToRefreshExpandableListView mRefreshExpandListView;
    /**
     * The list inside the pull-to-refresh wrapper. Headers, footer, adapter and scroll and
     * group-click listeners are all attached to this view, not to the wrapper.
     */
    private ExpandableListView mExpandableList;

    // 所有分类集合
    private List<JSONObject> mCategoryDatas;

    /**
     * Id of the selected category label, appended to the task URL's cat_id parameter. The empty
     * string stands for the "all" entry at index 0 of mCategoryDatas and asks for every category.
     */
    public String mLableId = "";

    // 刷新最新任务列表的分类按钮
    private ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private LinearLayout mScroolTabContain;

    /**
     * The same four status tabs, placed in the second list header. They match mTabs index for
     * index, and changeTabs styles both lists together.
     */
    private ArrayList<TextView> mTabs_stick = new ArrayList<TextView>();
    private LinearLayout mScroolTabContain_stick;

    /**
     * Category labels built by setLable in the root layout's strip. Index i of this list matches
     * index i of mCategoryDatas.
     */
    private ArrayList<TextView> mLables = new ArrayList<TextView>();
    /**
     * Copy of the labels in the header strip, built by setStickLable. chandeLable colours this
     * list and mLables with the same index.
     */
    private ArrayList<TextView> mLables_stick = new ArrayList<TextView>();

    /**
     * The two horizontal scroll views holding the label strips; onScrollChanged keeps their
     * offsets equal so both copies show the same labels.
     */
    private SynHorScrollView mScrool_stick;
    private SynHorScrollView mScrool;

    // 列表所有任务数据集合
    private List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();

    // 单次网络请求对象
    private VolleyRequestHelper mRequestHelper;
    // 获取服务列表任务的网络请求url
    private String mUseTaskUrl;
    /**
     * Task list URLs indexed by tab: ongoing, completed, invalid and collected. Each ends in
     * cat_id= so a category id can be appended directly.
     */
    private ArrayList<String> mTaskUrls = new ArrayList<String>();

    // 获取服务列表分类标签的网络请求url
    private String mUseLableUrl;
    /**
     * Category URLs with the same tab indexing as mTaskUrls; changeTabs always picks both entries
     * with one index.
     */
    private ArrayList<String> mLableUrls = new ArrayList<String>();

    // 加载对话框
    private MPSWaitDialog mDialog;

    // 列表适配器
    private MPSTaskExpandableListAdapter mListAdapter;

    // footer加载更多
    private View mMoreView;
    private TextView mMoreTv;

    // 是否是考试
    private boolean mIsExam;

    /**
     * First list header, at list position 0: greeting, search box, message icon and news carousel.
     */
    private View header;
    /**
     * Second list header, at list position 1: copies of the status tabs and label strip that
     * scroll with the list.
     */
    private View header_stick;

    private AutoScrollViewPager mAutoScrollPager;// 滚动图片视图
    private NewsLinePageIndicator mPagerIndicator;
    /**
     * Shows the name of the carousel item on screen; set on each page change and after each
     * rebuild of the entities.
     */
    private TextView mNewsHeaderTitle;

    // 问候语
    private TextView mHiTV;
    private LayoutInflater mInflater;

    private RelativeLayout mSearch;

    /**
     * Shown in place of the carousel when the headline request returns nothing or fails; clicking
     * it opens the news page.
     */
    private LinearLayout mEmptyHead;

    // 消息红点
    private BadgeView mMsgBadge;
    /**
     * View the message badge is attached to in setmMsgBadge; clicking it switches the main
     * activity to its mine page.
     */
    private ImageView mMsgIcon;

    // 轮播条Adapter
    private NewsHeaderAdapter mHeaderAdapter;

    // 轮播条数据集合
    private List<NewsEntity> mHeaderDatas = new ArrayList<NewsEntity>();

    // 下一页的url
    private String mNextUrl;

    // 组别点击展开折叠时记录上一个，用来折叠上一个组
    private int mLastClickGroupPos = -1;

    // 界面回调
    private TabActionListener mTabActionListener;

    // 点击的菜单栏下标
    private int mClickTab = 0;

    // 点击分类标签
    private int mClickLable = 0;

    // 判断是否滑到底部
    private boolean mLastItemVisible;

    // 是否正在加载数据
    private boolean mIsLoading;

    // 分类标签和第一个菜单重叠的布局
    private LinearLayout mTopStickLayout;

    // 点击的任务id
    private String mClickedTaskGroupId;

    // 是否是Fire任务
    private boolean mIsFireTask;

    // 是否需要提交进度
    private boolean mShouldSubmit;

    // 进度和id
    private int mSubmitRatio;
    /**
     * mSubmitRatio and mSubmitId come from onSingleTaskConfigChanged. onResume sends the ratio as
     * a PUT to the user-task with that id.
     */
    private String mSubmitId;

    /**
     * Ids of tasks removed from the list here. onGroupClick treats a dependency whose root id is
     * in this list as met. Entries are added by saveRemovedSectionIds and never removed in this
     * class.
     */
    private List<String> mDeleteTaskIds = new ArrayList<String>();

    /**
     * Builds the whole view tree here rather than in onCreateView, so the same root layout and
     * loaded data survive view re-creation; onCreateView only hands the root back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the hosting activity as the tab callback only when it is the main pager; onRefresh
        // calls it to report that the task count may have changed.
        try {
            if (getActivity() instanceof MPSMainPager) {
                mTabActionListener = (MPSMainPager) getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRootLayout = (RelativeLayout) (LayoutInflater.from(getActivity())
                .inflate(R.layout.v4_task_content_frame2, null));

        // 全部任务url
        if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
            // Only this package adds order=-release_time to the ongoing-task URL; the other three
            // tab URLs are the same for every package.
            mTaskUrls.add(AppConfig.getHostV2()
                    + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&order=-release_time&status_type=1&cat_id=");
        } else {
            mTaskUrls
                    .add(AppConfig.getHostV2()
                            + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=1&cat_id=");
        }

        // 已完成任务url
        mTaskUrls
                .add(AppConfig.getHostV2()
                        + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=3&cat_id=");

        // 已失效任务url
        mTaskUrls
                .add(AppConfig.getHostV2()
                        + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=4&cat_id=");

        // 收藏的任务
        mTaskUrls
                .add(AppConfig.getHost()
                        + "notification/learner/usertask/collection/plan/?count=6&is_message=2&cat_id=");

        // Tab 0, ongoing tasks, is the starting tab, matching the initial mClickTab and
        // mClickLable of 0.
        mUseTaskUrl = mTaskUrls.get(0);

        // 分类第一加载的url，status_type为全部
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=1");

        // 分类标签切换到点击已完成任务的url
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=3");

        // 分类标签切换到点击已失效任务的url
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=4");

        // 获取收藏的url
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=2&status_type=0");
        // Category URL for tab 0. The four entries ask for status_type 1, 3, 4 and 0 and pair with
        // the task URLs by index.
        mUseLableUrl = mLableUrls.get(0);

        // initViews must run first: it creates mRequestHelper and mDialog, which every request
        // below uses.
        initViews();
        getAllHeaderDatas(false);
        // The cache is opened before the cache read below; getCacheTaskDatas and cacheTaskDatas
        // would also open it lazily.
        mCache = ACache.get(getActivity());
        getCategoryDatas();

        // 获取缓存数据
        JSONArray jsonArr = getCacheTaskDatas();
        // The first-start flag defaults to true when unset; while it is true, an uncached first
        // load shows no wait dialog.
        boolean isGuide = Preferences.getBoolean("is_first_start_main", true);
        // With no cache the list waits for the network. With a cache the stored rows are shown at
        // once, and the reload runs without a dialog and replaces them when it answers.
        if (jsonArr == null) {
            getTaskDatas(mLableId, !isGuide);
        } else {
            for (int i = 0; i < jsonArr.length(); i++) {
                mTaskDatas.add(jsonArr.optJSONObject(i));
            }
            getTaskDatas(mLableId, false);// 任务列表异步加载
        }

        // Built over mTaskDatas, which may already hold cached rows, with the current tab index.
        // getTaskDatas replaces this adapter after each successful load.
        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(),
                mTaskDatas, mRequestHelper, false, mClickTab);
        mExpandableList.setAdapter(mListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is created once in onCreate and reused. It is detached from any previous
        // container first, because a view that already has a parent cannot be added to another
        // one; adding it would throw when the fragment's view is rebuilt.
        ViewGroup group = (ViewGroup) mRootLayout.getParent();
        if (group != null) {
            group.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    /**
     * 初始化界面
     */
    protected void initViews() {
        // Registers this instance on the shared static proxy so single-task change callbacks reach
        // it.
        listeners.addListener(this);
        mCategoryDatas = new ArrayList<JSONObject>();

        mInflater = LayoutInflater.from(getActivity());

        mMsgBadge = new BadgeView(getActivity());
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the helper's request and clears mIsLoading, so
        // scrolling to the end can start a page load again.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                        mIsLoading = false;
                    }
                });

        // 最新任务的菜单按钮
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab1_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab2_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab3_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab4_tv));

        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setOnClickListener(this);
        }
        // Tab 0 starts highlighted to match mClickTab 0; the header copy is highlighted further
        // down.
        mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

        mTopStickLayout = (LinearLayout) mRootLayout
                .findViewById(R.id.task_stick_ll);

        // 最新任务的菜单下的分类按钮需要的线性布局
        mScroolTabContain = (LinearLayout) mRootLayout
                .findViewById(R.id.lable_contain);

        // 下拉刷新组件
        mRefreshExpandListView = (PullToRefreshExpandableListView) mRootLayout
                .findViewById(R.id.refreshExpandList);
        mRefreshExpandListView.setOnRefreshListener(this);

        mExpandableList = (ExpandableListView) mRefreshExpandListView
                .getRefreshableView();

        // The first header sits at list position 0 and the second at position 1. onScroll uses
        // firstVisibleItem of 1 or more to tell that the first header has scrolled off.
        header = mInflater.inflate(R.layout.v5_task_header, null);
        header_stick = mInflater.inflate(R.layout.mps5_main_head_stick, null);
        mExpandableList.addHeaderView(header);
        mExpandableList.addHeaderView(header_stick);

        // 最新任务的菜单下的分类按钮需要的线性布局(需要的是顶部有个导航栏)
        mScroolTabContain_stick = (LinearLayout) header_stick
                .findViewById(R.id.lable_contain);

        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab1_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab2_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab3_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab4_tv));

        for (int i = 0; i < mTabs_stick.size(); i++) {
            mTabs_stick.get(i).setOnClickListener(this);
        }

        // For this package the third tab, invalid tasks, is hidden in both bars. Its URLs stay in
        // the lists, so tab indexes still line up with them.
        if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
            mTabs.get(2).setVisibility(View.GONE);
            mTabs_stick.get(2).setVisibility(View.GONE);
        }

        mTabs_stick.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

        mScrool_stick = (SynHorScrollView) header_stick
                .findViewById(R.id.lable_scroll1);
        mScrool = (SynHorScrollView) mRootLayout.findViewById(R.id.lable_scroll);

        // Both scroll views report to onScrollChanged, which copies each one's offset to the
        // other.
        mScrool_stick.setOnSynScrollListener(this);
        mScrool.setOnSynScrollListener(this);

        // 轮播条
        mNewsHeaderTitle = (TextView) header.findViewById(R.id.header_title);

        mHiTV = (TextView) header.findViewById(R.id.header_hello);

        mMoreTv = (TextView) header.findViewById(R.id.header_title_more);
        mMsgIcon = (ImageView) header.findViewById(R.id.img_mesg);
        mMsgIcon.setOnClickListener(this);
        mMoreTv.setOnClickListener(this);
        mSearch = (RelativeLayout) header.findViewById(R.id.search_task);
        mSearch.setOnClickListener(this);

        mEmptyHead = (LinearLayout) header.findViewById(R.id.emptyLayout);
        mEmptyHead.setOnClickListener(this);

        mAutoScrollPager = (AutoScrollViewPager) header
                .findViewById(R.id.header_view_pager);
        mAutoScrollPager.setSlideBorderMode(2);
        mAutoScrollPager.setInterval(3000);

        mPagerIndicator = (NewsLinePageIndicator) header
                .findViewById(R.id.header_indicator);
        mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);
        // Opening a carousel item passes its id and comment count to the news page. The
        // fast-double-click guard keeps a quick second tap from opening the page twice.
        mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas,
                new NewsHeaderAdapter.OnHeadItemClickListener() {
                    @Override
                    public void onHeadItemClick(NewsEntity entity) {
                        // 点击轮播图项
                        if (!GKUtils.isFastDoubleClick()) {
                            Intent intent = new Intent(getActivity(), MPSNewsPager.class);
                            intent.putExtra("open_detail", true);
                            intent.putExtra("open_news_id", entity.getId());
                            intent.putExtra("open_news_comment_count", entity.getCommentCount());
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                        }
                    }
                });
        mAutoScrollPager.setAdapter(mHeaderAdapter);
        mPagerIndicator.setViewPager(mAutoScrollPager);

        // Keeps the title under the carousel in step with the selected page. The checks skip the
        // update once the activity is finishing or the fragment is detached.
        mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (getActivity() != null && !getActivity().isFinishing()
                        && isAdded()) {
                    mNewsHeaderTitle.setText(mHeaderDatas.get(position)
                            .getName());// 显示当前新闻标题
                }
            }
        });

        mExpandableList.setOnScrollListener(this);
        mExpandableList.setOnGroupClickListener(this);

        // footer加载更多按钮
        mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        // The footer starts hidden and is shown only while a next-page load runs. The false
        // argument makes the footer row unselectable.
        mMoreView.setVisibility(View.GONE);
        mExpandableList.addFooterView(mMoreView, null, false);
    }

    /**
     * 显示hi文字（根据时间来）
     * 
     * @return 显示的文字
     */
    private String getHiText() {
        // Picks a greeting by hour of day (0–23): 6–7 morning, 8–10 forenoon, 11–13 noon, 14–17
        // afternoon, 18–19 dusk, 20–23 evening, and 0–5 reach the last branch. For example hour 7
        // matches the first test, while hour 5 matches none and gets the early-morning text.
        String rslt;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour > 5 && hour < 8) {
            rslt = "Hi！早上好";
        } else if (hour > 7 && hour < 11) {
            rslt = "Hi！上午好";
        } else if (hour > 10 && hour < 14) {
            rslt = "Hi！中午好";
        } else if (hour > 13 && hour < 18) {
            rslt = "Hi！下午好";
        } else if (hour > 17 && hour < 20) {
            rslt = "Hi！傍晚好";
        } else if (hour > 19) {
            rslt = "Hi！晚上好";
        } else {
            rslt = "Hi！凌晨好";
        }
        return rslt;
    }

    /**
     * 列表头部数据
     */
    private void getAllHeaderDatas(boolean showDialog) {
        if (showDialog && (mDialog != null)) {
            mDialog.dismiss();
            mDialog.show();
        }
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The answer may arrive after the fragment has left its activity; touching views
                // then is skipped.
                if (getActivity() == null || getActivity().isFinishing()
                        || !isAdded()) {
                    return;
                }
                if (response != null) {
                    JSONArray jsonArr = response.optJSONArray("results");
                    // A non-empty results array shows the carousel and rebuilds the entities. An
                    // empty one clears the entities and title and shows the empty header;
                    // INVISIBLE keeps the carousel's space in the layout.
                    if (jsonArr != null && jsonArr.length() > 0) {
                        mAutoScrollPager.setVisibility(View.VISIBLE);
                        mEmptyHead.setVisibility(View.GONE);
                        buildNewsEntityDatas(jsonArr);
                    } else {
                        mAutoScrollPager.setVisibility(View.INVISIBLE);
                        mHeaderDatas.clear();
                        mHeaderAdapter.notifyDataSetChanged();
                        mNewsHeaderTitle.setText("");
                        mEmptyHead.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null response leaves the previous entities in place and only swaps the
                    // carousel for the empty header.
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mEmptyHead.setVisibility(View.VISIBLE);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that carry an HTTP response change the header, so a Volley timeout
                // or no-connection error leaves the carousel as it was. Status 401 and 403 both
                // lead to the token-expired alert.
                if (error != null && error.networkResponse != null) {
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mNewsHeaderTitle.setText("");
                    mEmptyHead.setVisibility(View.VISIBLE);
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                    }
                }
            }
        };
        // Asks for at most five headline news items.
        String httpUrl = AppConfig.getHost()
                + "news/mobile/?is_headliner=1&count=5";
        mRequestHelper.getJSONObject4Get(httpUrl, 180000, true, success, error);
    }

    /**
     * Public way to jump back to the ongoing tab with the all-categories label. changeTabs then
     * reloads both categories and tasks with the dialog.
     */
    public void changeNewTask() {
        mClickTab = 0;
        mClickLable = 0;
        changeTabs(mClickTab);
    }

    /**
     * 构造请求出来的轮播图集合实体类
     * 
     * @param jsonArr
     *            请求得到的原始数据
     */
    private void buildNewsEntityDatas(JSONArray jsonArr) {
        // Empty input keeps the current entities, which also keeps the division below from running
        // with zero items.
        if (jsonArr == null || jsonArr.length() == 0) {
            return;
        }
        mHeaderDatas.clear();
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
            entity.setLastUpdateTime(obj.optString("last_update_time"));
            boolean commentAble = obj.optBoolean("is_comment", false);
            entity.setComment(commentAble);
            entity.setCommentCount(obj.optInt("comment_num", 0));
            entity.setBrowseCount(obj.optInt("click_times", 0));
            entity.setPraiseCount(obj.optInt("praise_num", 0));
            entity.setShareCount(obj.optInt("share_num", 0));


            int shareAble = obj.optInt("share_able");
            entity.setShareAble(shareAble == 1 ? true : false);
            mHeaderDatas.add(entity);
        }
        // The indicator line width splits the screen width across the items using integer
        // division. For example 1080 px with 5 items gives 216 per line, and with 7 items gives
        // 154.
        int screenWidth = GeneralTools.getScreenWidth(getActivity());
        float lineWidth = screenWidth / mHeaderDatas.size();
        mPagerIndicator.setLineWidth(lineWidth);
        // The pager may point past the new list when fewer items arrive, e.g. page 4 with 3 items,
        // so the title falls back to item 0.
        int index = mAutoScrollPager.getCurrentItem();
        if (index >= mHeaderDatas.size()) {
            index = 0;
        }
        mNewsHeaderTitle.setText(mHeaderDatas.get(index).getName());
        mAutoScrollPager.startAutoScroll();
        mHeaderAdapter.notifyDataSetChanged();
    }

    /**
     * 获取总的任务数据
     * 
     * @param categoryId
     *            String 任务分类的id
     * @param showDialog
     *            boolean 是否显示风火轮
     */
    private void getTaskDatas(final String categoryId, boolean showDialog) {
        // Any open dialog is closed first and shown again only when asked, so a silent reload
        // still clears a dialog left from an earlier step.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if ((mDialog != null) && showDialog) {
            mDialog.show();
        }
        // Stays true until either callback runs. onScrollStateChanged and onRefresh read it so a
        // page load and a full reload do not start together.
        mIsLoading = true;
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Loading flag, dialog and pull-to-refresh state are reset before the attached
                    // check, so the spinner stops even when the fragment has been detached.
                    mIsLoading = false;
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshExpandListView.onRefreshComplete();

                    if (!isAdded()) {
                        return;
                    }
                    // The converter reshapes the raw page into results and next; a null result is
                    // handled like a failed load, with the error placeholder.
                    JSONObject jsonObj = JSONDataConverter
                            .convertTaskAndHistoryJson(response);
                    if (jsonObj != null) {
                        mNextUrl = jsonObj.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        // A successful load replaces the whole list rather than appending. Only a
                        // non-empty page is written to the cache, so an empty answer keeps the
                        // last cached rows for the next start.
                        mTaskDatas.clear();
                        JSONArray jsonArr = jsonObj.optJSONArray("results");
                        if (jsonArr != null && jsonArr.length() > 0) {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                mTaskDatas.add(jsonArr.optJSONObject(i));
                            }
                            cacheTaskDatas();
                        } else {
                            // 空数据
                            JSONObject jsonObject = new JSONObject();
                            // A single row with is_empty true stands in for the tasks. is_error
                            // false selects the tab's empty text rather than the error text.
                            jsonObject.put("is_empty", true);
                            jsonObject.put("is_error", false);
                            jsonObject.put("txt", getEmptyText(false));
                            mTaskDatas.add(jsonObject);
                        }
                    } else {
                        mNextUrl = "";
                        mMoreView.setVisibility(View.GONE);
                        mTaskDatas.clear();
                        // 错误数据
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("is_empty", true);
                        jsonObject.put("is_error", true);
                        jsonObject.put("txt", getEmptyText(true));
                        mTaskDatas.add(jsonObject);
                    }

                    // A fresh adapter is built over the new rows with the tab index current when
                    // the answer arrives.
                    mListAdapter = new MPSTaskExpandableListAdapter(getActivity(),
                            mTaskDatas, mRequestHelper, false, mClickTab);
                    mExpandableList.setAdapter(mListAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshExpandListView.onRefreshComplete();
                    mIsLoading = false;
                    if (!isAdded()) {
                        return;
                    }
                    // On failure the rows are replaced by one error placeholder. The existing
                    // adapter is redrawn when there is one, otherwise one is created over the same
                    // list.
                    mTaskDatas.clear();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_empty", true);
                    jsonObject.put("is_error", true);
                    jsonObject.put("txt", getEmptyText(true));
                    mTaskDatas.add(jsonObject);

                    if (mListAdapter == null) {
                        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(),
                                mTaskDatas, mRequestHelper, false, mClickTab);
                        mExpandableList.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.invalidateList();
                    }
                    if (error != null && error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        switch (statusCode) {
                            case 401:
                            case 403:
                                LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                                break;

                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        String url;
        // For the HOMEINNS package the tab URL is not used and a custom host path is requested, so
        // switching tabs there changes only the category URL. An empty category id leaves cat_id
        // blank; e.g. tab 1 with id "" asks for status_type=3 across all categories.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            url = AppConfig.getCustomHost()
                    + "notification/homeinns/learner/usertask/ongoing-plan/?count=6&cat_id=" + categoryId;
        } else {
            url = mUseTaskUrl + categoryId;
        }
        GeneralTools.dazhi("任务列表---" + url);
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
    }

    /**
     * 获取空白界面的文字
     * 
     * @param isError
     *            是否是加载出错
     * @return 对应的文字
     */
    private String getEmptyText(boolean isError) {
        // Error text takes precedence over the tab. Otherwise tabs 0 to 3 each have their own
        // message, and any other index keeps the default "no data" text.
        String txt = "没有数据";
        if (isError) {
            txt = "你确定你不是在月球上吗?";
        } else {
            if (mClickTab == 0) {
                txt = "天哪，你居然没有要完成的任务~";
            } else if (mClickTab == 1) {
                txt = "奇怪，你没有完成过任何任务~";
            } else if (mClickTab == 2) {
                txt = "太棒了，你没有过期任务~";
            } else if (mClickTab == 3) {
                txt = "试试收藏，回头再找很方便~";
            }
        }
        return txt;
    }

    /**
     * 加载更多数据
     */
    private void loadMoreDatas() {
        // Each page is appended after the rows already shown. Pages past the first are not written
        // to the cache.
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObj = JSONDataConverter
                            .convertTaskAndHistoryJson(response);
                    if (jsonObj != null) {
                        mNextUrl = jsonObj.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        JSONArray jsonArr = jsonObj.optJSONArray("results");
                        if (jsonArr != null) {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                mTaskDatas.add(jsonArr.optJSONObject(i));
                            }
                            mListAdapter.invalidateList();
                        }
                    } else {
                        mMoreView.setVisibility(View.GONE);
                        mNextUrl = "";
                    }
                    // mIsLoading is cleared only here and in the error callback;
                    // onScrollStateChanged set it before calling this method.
                    mIsLoading = false;
                    mMoreView.setVisibility(View.GONE);
                    // If a pull-to-refresh arrived while this page was loading, onRefresh skipped
                    // the task reload; it runs now that the page is done.
                    if (mRefreshExpandListView.isRefreshing()) {
                        getTaskDatas(mLableId, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                // The same deferred reload runs on failure, so a pull-to-refresh started during a
                // page load still completes.
                if (mRefreshExpandListView.isRefreshing()) {
                    getTaskDatas(mLableId, false);
                }
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                    }
                }
            }
        };
        // The next-page URL from the last answer is requested as given, with its own query.
        mRequestHelper.getJSONObject4Get(mNextUrl, 180000, true, success, error);
    }

    /**
     * 获取所有的任务分类集合
     */
    private void getCategoryDatas() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The category answer can arrive after the fragment is detached; nothing is
                // rebuilt then.
                if (!isAdded()) {
                    return;
                }
                if (response != null) {
                    GeneralTools.dazhi("获取的分类数据---" + response.toString());
                    JSONArray jsonArr = response.optJSONArray("results");
                    if (jsonArr != null && jsonArr.length() > 0) {
                        mScrool.setVisibility(View.VISIBLE);
                        mScrool_stick.setVisibility(View.VISIBLE);

                        mCategoryDatas.clear();

                        // A synthetic "all" entry with an empty id goes first. Label index 0 then
                        // selects all categories, and index i of a label matches index i of
                        // mCategoryDatas.
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("id", "");
                            jsonObj.put("name", getString(ralrano.core.R.string.task_all));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mCategoryDatas.add(jsonObj);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObjs = jsonArr.optJSONObject(i);
                            mCategoryDatas.add(jsonObjs);
                        }
                    } else {
                        // No categories hides both strips; the rebuild below then produces no
                        // labels.
                        mCategoryDatas.clear();
                        mScrool.setVisibility(View.GONE);
                        mScrool_stick.setVisibility(View.GONE);
                    }
                }
                // The labels are rebuilt even when the response is null, then from the previous
                // categories. The order matters: setLable clears both strips, setStickLable refills
                // the second, and setLableHisTory recolours both.
                setLable();
                setStickLable();
                setLableHisTory();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure also empties the categories and hides both strips; 401 or 403
                // additionally shows the token-expired alert.
                mCategoryDatas.clear();
                mScrool.setVisibility(View.GONE);
                mScrool_stick.setVisibility(View.GONE);

                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                    }
                }

                setLable();
                setStickLable();
                setLableHisTory();
            }
        };
        mRequestHelper.getJSONObject4Get(mUseLableUrl, 180000, true, success, error);
    }

    /**
     * 判断有没有上次使用过的标签来设定为选中
     */
    private void setLableHisTory() {
        // Runs only when a category was selected before the reload. The search starts at index 0,
        // but that entry's empty id cannot equal a non-empty id, so pos 0 here means not found.
        if (!TextUtils.isEmpty(mLableId)) {
            int pos = 0;
            for (int i = 0; i < mCategoryDatas.size(); i++) {
                String id = mCategoryDatas.get(i).optString("id");
                if (mLableId.equals(id)) {
                    pos = i;
                    break;
                }
            }
            // Found: the label is re-highlighted, since the labels were just rebuilt with index 0
            // highlighted. Not found, e.g. the category vanished after its last task was removed:
            // selection falls back to all, and the tasks reload with the dialog. changeTabs clears
            // mLableId, so a tab switch never reaches this step.
            if (pos != 0) {
                chandeLable(pos);
                mClickLable = pos;
                mLableId = mCategoryDatas.get(pos).optString("id");
            } else {
                mClickLable = 0;
                mLableId = "";
                getTaskDatas(mLableId, true);
            }
        }
    }

    /**
     * 任务列表标签生成
     */
    private void setLable() {
        // Also clears the second strip and mLables_stick. A call to setLable must therefore be followed
        // by setStickLable, or the sticky strip stays empty.
        mScroolTabContain.removeAllViews();
        mScroolTabContain_stick.removeAllViews();
        mLables_stick.clear();
        mLables.clear();
        // The first label, which is the "all" entry when categories exist, starts highlighted;
        // setLableHisTory may move the highlight afterwards.
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            JSONObject jsonObj = mCategoryDatas.get(i);
            View view = mInflater.inflate(R.layout.task_lable_item, null);
            TextView textView = (TextView) view.findViewById(R.id.lable_tv);
            textView.setText(jsonObj.optString("name"));

            if (i == 0) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                textView.setTextColor(Color.parseColor("#7c7c7c"));
                textView.setBackgroundResource(R.drawable.task_lable_item_grey);
            }

            textView.setOnClickListener(this);
            mLables.add(textView);
            mScroolTabContain.addView(view);
        }
    }

    /**
     * 任务列表标签生成2(需要的是顶部有个导航栏)
     */
    private void setStickLable() {
        // Same build as setLable, into the header strip. It repeats the clearing, so it can also
        // run on its own.
        mScroolTabContain_stick.removeAllViews();
        mLables_stick.clear();
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            JSONObject jsonObj = mCategoryDatas.get(i);
            View view = mInflater.inflate(R.layout.task_lable_item, null);
            TextView textView = (TextView) view.findViewById(R.id.lable_tv);
            textView.setText(jsonObj.optString("name"));
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                textView.setTextColor(Color.parseColor("#7c7c7c"));
                textView.setBackgroundResource(R.drawable.task_lable_item_grey);
            }
            textView.setOnClickListener(this);
            mLables_stick.add(textView);
            mScroolTabContain_stick.addView(view);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state does any work; fling and touch-scroll are ignored.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                // A page is requested only when scrolling stops with the last item in view. A next
                // URL that is empty or the text "null", which optString returns for a JSON null,
                // means there are no more pages.
                if (mLastItemVisible) {
                    boolean hasMore = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);
                    // mIsLoading is set before the request, so later idle events do not start a
                    // second page load. The same flag blocks a page load during a full reload.
                    if (hasMore && !mIsLoading) {
                        mIsLoading = true;
                        mMoreView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    } else if (!mIsLoading) {
                        mIsLoading = false;
                        mMoreView.setVisibility(View.GONE);
                    }
                }
            }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The last row counts as visible when the visible range reaches the total, which includes
        // the two headers and the footer. For example first 10 with 5 visible out of 15 gives
        // true, and a total of 0 gives false.
        mLastItemVisible = (totalItemCount > 0)
                && ((firstVisibleItem + visibleItemCount) >= totalItemCount);
        // firstVisibleItem of 1 or more means the first header has scrolled off, so the
        // root-layout copy of the tabs is shown. Only VISIBLE and INVISIBLE are toggled, so a
        // layout that is GONE stays gone.
        if (firstVisibleItem >= 1) {
            if (mTopStickLayout.getVisibility() == View.INVISIBLE) {
                mTopStickLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTopStickLayout.getVisibility() == View.VISIBLE) {
                mTopStickLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            final int groupPosition, long id) {
        // Every path returns true, so the list never applies its own expand or collapse; expansion
        // is done by hand below. Exceptions are swallowed, and the click is still consumed.
        try {
            // 设定flase值把变化后的数据保存后，回到界面更新单条任务
            mIsExam = false;
            // Config flags left from the last opened task are cleared, so onResume does not act on
            // them for this one until onSingleTaskConfigChanged sets them again.
            mShouldSubmit = false;
            mSubmitRatio = 0;
            mSubmitId = null;

            // 保存点击的taskid
            mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
            // Fire任务
            mIsFireTask = (mTaskDatas.get(groupPosition).optInt("plan_type") == 10 ? true : false);

            Log.v("tbp", "lightapp shareable:"
                    + mTaskDatas.get(groupPosition));
            // 判断是否有失效
            boolean invalid = mTaskDatas.get(groupPosition).optBoolean("invalid");
            // An invalid task only shows the notice and opens nothing.
            if (invalid) {
                showAlertDialog(ralrano.core.R.string.task_has_invalid);
            } else {
                // 先判断有没有依赖的任务章节
                JSONArray depends = mTaskDatas.get(groupPosition).optJSONArray(
                        "depends");
                String type;
                String name;
                // Dependencies are checked in order, and the first unmet one shows its message and
                // ends the click.
                if ((depends != null) && (depends.length() > 0)) {
                    String title = mTaskDatas.get(groupPosition).optString("title");
                    for (int i = 0; i < depends.length(); i++) {
                        JSONObject depend = depends.optJSONObject(i);
                        String dependId = depend.optString("root_usertask_id");
                        type = depend.optString("type");
                        name = depend.optString("name");
                        int status = depend.optInt("status");

                        // A dependency counts as met when its root task was removed here (see
                        // saveRemovedSectionIds) or its status is 3. Status 4 blocks the click
                        // with the expired message.
                        if (!mDeleteTaskIds.contains(dependId) && (status != 3)) {
                            if (status == 4) {
                                // 有任务，章节过期
                                showAlertDialog(String.format(getString(ralrano.core.R.string.task_do_depend_title1),
                                        title, getTipType(type), name));
                                return true;
                            } else {
                                // 有任务，章节没有过期
                                final int position = getPositionFromSectionId(
                                        dependId, groupPosition);
                                // getPositionFromSectionId looks among the other rows for a task
                                // whose id equals the dependency's root id. When none is found the
                                // click is blocked with the third message.
                                if (position == -1) {
                                    // 有任务，章节没有过期，在界面上没有找到
                                    showAlertDialog(String.format(getString(ralrano.core.R.string.task_do_depend_title3),
                                            title, getTipType(type), name));
                                    return true;
                                } else {
                                    // The ratio comes from the content entries of all rows and is
                                    // 0 when no entry matches, which counts as unfinished. Below
                                    // 100 a dialog offers to collapse every group and expand the
                                    // dependency's row; at 100 the loop moves on to the next
                                    // dependency.
                                    int currentRatio = getTaskRatioFromSectionId(dependId);
                                    if (currentRatio < 100) {
                                        // 有任务，章节没有过期，在界面上已找到，没完成
                                        String message = String.format(getString(ralrano.core.R.string.task_do_depend_title2),
                                                title, getTipType(type), name);
                                        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                                                getActivity());
                                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                                        builder.setMessage(message);
                                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                                new MPSAlertInterface.PositiveClickListener() {
                                                    @Override
                                                    public void onPositiveClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                        // 直接更改展开的view
                                                        for (int i = 0; i < mTaskDatas.size(); i++) {
                                                            mExpandableList.collapseGroup(i);
                                                        }
                                                        // Above SDK 14 the animated expandGroup overload is
                                                        // used. Otherwise the group is expanded without
                                                        // animation, and setSelection brings its row into
                                                        // view.
                                                        if (Build.VERSION.SDK_INT > 14) {
                                                            mExpandableList.expandGroup(position, true);
                                                        } else {
                                                            mExpandableList.expandGroup(position);
                                                            mExpandableList.setSelection(position);
                                                        }
                                                    }
                                                });
                                        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                                        builder.create().show();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }

                // The first content entry's type decides the action. Mobile tasks and light apps
                // fetch the task's current status before opening; any other type toggles the row.
                String taskType = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");

                if ("mobiletask".equals(taskType)) {
                    handleGroupClick("mobiletask", groupPosition);
                } else if ("lightapp".equals(taskType)) {
                    handleGroupClick("lightapp", groupPosition);
                } else {
                    // 展开列表，把其它展开的去掉
                    if (mExpandableList.isGroupExpanded(groupPosition)) {
                        mExpandableList.collapseGroup(groupPosition);
                    } else {
                        // Opening a row collapses the previously clicked one, so rows opened by
                        // clicks replace each other. mLastClickGroupPos starts at -1, which
                        // matches no group.
                        if (mLastClickGroupPos != groupPosition) {
                            if (mExpandableList.isGroupExpanded(mLastClickGroupPos)) {
                                mExpandableList.collapseGroup(mLastClickGroupPos);
                            }
                        }
                        if (Build.VERSION.SDK_INT > 14) {
                            mExpandableList.expandGroup(groupPosition, true);
                        } else {
                            mExpandableList.expandGroup(groupPosition);
                            mExpandableList.setSelection(groupPosition);
                        }
                    }
                    mLastClickGroupPos = groupPosition;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * 从网络获取单个请求的状态(点击任务列表item)
     * 
     * @param taskType
     * @param groupPosition
     */
    private void handleGroupClick(final String taskType,
            final int groupPosition) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if ((mDialog != null)) {
            mDialog.show();
        }
        // On success the fresh status from the server is used, 0 when the field is missing. A null
        // response or a failure passes -1, so openGroupTask falls back to the status stored in the
        // row.
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (response != null) {
                    if (response != null) {
                        int status = response.optInt("status");

                        // 根据变化后的状态
                        openGroupTask(taskType, groupPosition, status);
                    } else {
                        openGroupTask(taskType, groupPosition, -1);
                    }
                } else {
                    openGroupTask(taskType, groupPosition, -1);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // 401 and 403 show the token-expired alert and open nothing; any other failure
                // still opens the task with the row's status.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            return;
                    }
                }
                openGroupTask(taskType, groupPosition, -1);
            }
        };
        // Requests the single task by the id saved in onGroupClick, not by groupPosition.
        mRequestHelper.getJSONObject4Get(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/"
                + mClickedTaskGroupId + "/", 180000, true, success, error);
    }

    /**
     * 打开对应的单个任务类型(手机任务)
     * 
     * @param taskType
     *            任务的类型
     * @param groupPosition
     *            打开任务在列表的position
     * @param status
     *            任务状态，-1时取列表中的状态
     */
    private void openGroupTask(final String taskType,
            final int groupPosition, int status) {
        GeneralTools.dazhi("status1----" + status);
        // 更新状态
        if (status == -1) {
            // -1 means the server status was not available, so the status stored in the row is
            // used instead.
            status = mTaskDatas.get(groupPosition).optInt("status");
        }

        GeneralTools.dazhi("单条数据---" + mTaskDatas.get(groupPosition).toString());
        // Status 3 or 4 opens the detail page read-only; any other status allows editing.
        if ("mobiletask".equals(taskType)) {// 任务类型手机文件类型
            Gson gson = new Gson();
            // The row's JSON is mapped by Gson onto the entity that is passed to the detail page.
            LearnRecordEntity.Results results = gson.fromJson(mTaskDatas.get(groupPosition).toString(), LearnRecordEntity.Results.class);
            Intent intent = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
            if (status == 3 || status == 4) {
                // 过期或失效
                intent.putExtra("mCanEdit", false);
            } else {
                intent.putExtra("mCanEdit", true);
            }
            intent.putExtra("ratio_task_id", mClickedTaskGroupId);
            intent.putExtra("is_fire_task", mIsFireTask);
            intent.putExtra("results", results);
            startActivity(intent);

        } else if ("lightapp".equals(taskType)) {
            // 轻应用-"lightapp"
            String name = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("name");
            String url = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("url");
            String htmlDescription = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("description");
            String htmlIcon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("icon");
            // The chapter id is the outer content entry's id, while the share report id below is
            // the inner content's id.
            String userTaskId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("id");
            boolean shareable = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optBoolean("share_able");
            String shareReportId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("id");

            Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);

            // Status 3 or 4 turns off the light-app flag on the page, the same rule as the
            // editable flag for mobile tasks.
            if (status == 3 || status == 4) {
                // 过期或失效
                intent.putExtra("html_fromlightapp", false);
            } else {
                intent.putExtra("html_fromlightapp", true);
            }
            intent.putExtra("html_title", name);
            intent.putExtra("html_url", url);
            intent.putExtra("html_description", htmlDescription);
            intent.putExtra("html_icon", htmlIcon);
            intent.putExtra("html_task_id", mClickedTaskGroupId);
            intent.putExtra("html_chapter_id", userTaskId);
            intent.putExtra("html_firetask", mIsFireTask);
            intent.putExtra("html_shareable", shareable);
            intent.putExtra("html_share_report_id", shareReportId);
            startActivity(intent);
        }
    }

    /**
     * 根据章节类型获取对应得文字提示
     * 
     * @param type
     *            章节类型
     * @return 文字提示
     */
    private String getTipType(String type) {
        // Maps a dependency's chapter type to the label used in the dependency messages; unknown
        // types get the course label.
        String rslt;
        if ("course".equals(type)) {
            rslt = getString(ralrano.core.R.string.task_title_bar_course);
        } else if ("exam".equals(type)) {
            rslt = getString(ralrano.core.R.string.task_title_bar_exams);
        } else if ("survey".equals(type)) {
            rslt = getString(ralrano.core.R.string.task_title_bar_surveys);
        } else if ("notice".equals(type)) {
            rslt = getString(ralrano.core.R.string.task_title_bar_notices);
        } else if ("applysystem".equals(type)) {
            rslt = getString(ralrano.core.R.string.task_attend_bar_title);
        } else if ("livecourse".equals(type)) {
            rslt = getString(ralrano.core.R.string.course_video_bar_tilte);
        } else {
            rslt = getString(ralrano.core.R.string.task_title_bar_course);
        }
        return rslt;
    }

    /**
     * 显示通用AlertDialog的方法
     * 
     * @param msg
     *            AlertDialog的提示消息
     */
    private void showAlertDialog(String msg) {
        // One-button notice with the general title and a confirm button that only closes it.
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(msg);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * 显示通用AlertDialog的方法
     * 
     * @param msgId
     *            AlertDialog的提示消息
     */
    private void showAlertDialog(int msgId) {
        // Same notice, with the message taken from a string resource id.
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(msgId);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The greeting is recomputed on each resume so it follows the clock.
        mHiTV.setText(getHiText());
        // Only fire tasks are refreshed on return. An exam refreshes the task, a pending submit
        // first PUTs the ratio, and otherwise the task is refreshed directly. The flags are not
        // cleared here, so each later resume repeats this until the next group click resets them.
        if (mIsFireTask) {
            // Fire任务
            if (mIsExam) {
                // 刷新考试章节
                singleTaskRefresh(mClickedTaskGroupId, true);
            } else if (mShouldSubmit) {
                // 提交手机任务或轻应用的进度处理
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if ((mDialog != null)) {
                    mDialog.show();
                }
                // The ratio is sent as a string under the key "ratio".
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("ratio", String.valueOf(mSubmitRatio));
                Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is left open here; singleTaskRefresh closes it on each of its
                        // paths.
                        singleTaskRefresh(mClickedTaskGroupId, true);
                        // Success clears any pending ratio stored for this submit id.
                        NetStateService.removePendingRatio(mSubmitId);
                    }
                };
                Response.ErrorListener error = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // A failed submit stores the ratio in NetStateService under the submit id
                        // and skips the refresh.
                        NetStateService.putPendingRatio(mSubmitId,
                                mSubmitRatio);
                    }
                };
                mRequestHelper.getJSONObject4Put(AppConfig.getHost()
                        + "notification/user-task/" + mSubmitId + "/", params,
                        180000, true, success, error);
            } else {
                singleTaskRefresh(mClickedTaskGroupId, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed so it does not outlive the fragment, and the shared proxy's
        // listeners are removed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        listeners.removeAllListeners();
        super.onDestroy();
    }

    /**
     * 保存数据到本地
     */
    private void cacheTaskDatas() {
        // Writes the whole current list as one JSON array under the per-user key. getTaskDatas
        // calls it only after a non-empty page, so placeholders are not stored.
        if (mTaskDatas != null && mTaskDatas.size() > 0) {
            try {
                JSONArray jsonArr = new JSONArray();
                for (JSONObject jsonObj : mTaskDatas) {
                    jsonArr.put(jsonObj);
                }
                // Opened lazily in case this runs before onCreate opened the cache.
                if (mCache == null) {
                    mCache = ACache.get(getActivity());
                }
                mCache.put(CACHE_KEY, jsonArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取缓存数据
     * 
     * @return 缓存的数据
     */
    private JSONArray getCacheTaskDatas() {
        // The result stays null when reading throws; onCreate treats a null result as no cache.
        JSONArray rslt = null;
        try {
            if (mCache == null) {
                mCache = ACache.get(getActivity());
            }
            rslt = mCache.getAsJSONArray(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rslt;
    }

    @Override
    public void onClick(View v) {
        // The fast-double-click guard drops a second tap in quick succession. Clicks on the header
        // views also run through the tab and label loops, which return at the first match.
        if (!GKUtils.isFastDoubleClick()) {
            if (v == mSearch) {
                // 搜索
                Intent intent = new Intent(getActivity(), MPSHomeSearchPager.class);
                getActivity().startActivity(intent);
            } else if (v == this.mMsgIcon) {
                // 切换到我的
                ((MPSMainPager) (getActivity())).changeToMine();
            } else if (v == mMoreTv) {
                // 跳到更多
                Intent intent = new Intent(getActivity(), MPSNewsPager.class);
                getActivity().startActivity(intent);
            } else if (v == mEmptyHead) {
                Intent intent = new Intent(getActivity(), MPSNewsPager.class);
                getActivity().startActivity(intent);
            }

            // A main tab reloads even when it is already selected; the header copies below reload
            // only when the tab changes.
            for (int i = 0; i < mTabs.size(); i++) {
                if (v == mTabs.get(i)) {
                    // 改变点击分类
                    mClickTab = i;
                    mClickLable = 0;
                    changeTabs(i);
                    return;
                }
            }

            // 顶部导航栏
            for (int i = 0; i < mTabs_stick.size(); i++) {
                if (v == mTabs_stick.get(i)) {
                    if (mClickTab != i) {
                        mClickTab = i;
                        mClickLable = 0;
                        changeTabs(i);
                    }
                    return;
                }
            }

            // Labels map straight to mCategoryDatas by index. Tapping the selected label does
            // nothing; another label stores its id, reloads the tasks with the dialog and moves
            // the highlight.
            for (int i = 0; i < mLables.size(); i++) {
                if (v == mLables.get(i)) {
                    if (mClickLable != i) {
                        mClickLable = i;
                        mLableId = mCategoryDatas.get(mClickLable).optString("id");
                        getTaskDatas(mLableId, true);// 通过id获的相应的数据
                        chandeLable(i);
                    }
                    return;
                }
            }

            // 顶部导航栏
            for (int i = 0; i < mLables_stick.size(); i++) {
                if (v == mLables_stick.get(i)) {
                    if (mClickLable != i) {
                        mClickLable = i;
                        mLableId = mCategoryDatas.get(mClickLable).optString("id");
                        getTaskDatas(mLableId, true);// 通过id获的相应的数据
                        chandeLable(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 改变标签的显示
     * 
     * @param position
     *            点击的下标
     */
    private void chandeLable(int position) {
        // Highlights index position in both strips and greys the rest. Both strips were built from
        // mCategoryDatas, so an index means the same category in each.
        for (int i = 0; i < mLables.size(); i++) {
            if (i == position) {
                mLables.get(i).setTextColor(Color.WHITE);
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
        for (int i = 0; i < mLables_stick.size(); i++) {
            if (i == position) {
                mLables_stick.get(i).setTextColor(Color.WHITE);
                mLables_stick.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                mLables_stick.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables_stick.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
    }

    /**
     * 改变分类
     * 
     * @param position
     *            分类标签点击的位置
     */
    private void changeTabs(int position) {
        // Resets the label to all before loading, so setLableHisTory does nothing after the
        // category answer and the first task request asks for every category.
        mLableId = "";
        for (int i = 0; i < mTabs.size(); i++) {
            if (i == position) {
                // Tab index i picks entry i of both URL lists; e.g. position 2 selects
                // status_type=4 for both tasks and categories. Categories and tasks are two
                // separate requests started together.
                mUseTaskUrl = mTaskUrls.get(i);
                mUseLableUrl = mLableUrls.get(i);
                getCategoryDatas();
                getTaskDatas(mLableId, true);
                mTabs.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
                mTabs_stick.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabs_stick.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
            } else {
                mTabs.get(i).setBackgroundColor(Color.TRANSPARENT);
                mTabs.get(i).setTextColor(Color.parseColor("#525252"));
                mTabs_stick.get(i).setBackgroundColor(Color.TRANSPARENT);
                mTabs_stick.get(i).setTextColor(Color.parseColor("#525252"));
            }
        }
    }

    /**
     * 通过任务的id获取在列表中的位置
     * 
     * @param taskId
     *            所传入的任务id
     * @return 在列表中的位置，没有找到时为-1
     */
    private int getPositionFromTaskId(String taskId) {
        // Linear search for the first row whose id matches. Returns -1 when none matches, or when
        // taskId is null and the equals call throws.
        int position = -1;
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                String id = mTaskDatas.get(i).optString("id");
                if (taskId.equals(id)) {
                    position = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * 通过章节Id来获取在列表中的组位置
     * 
     * @param sectionId
     *            章节id
     * @param clickPosition
     *            点击的位置
     * @return 组位置，没有找到时为-1
     */
    private int getPositionFromSectionId(String sectionId, int clickPosition) {
        // The clicked row is skipped, so a task is never reported as its own dependency.
        int position = -1;
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                String id = mTaskDatas.get(i).optString("id");
                if (id.equals(sectionId) && (i != clickPosition)) {
                    position = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * 通过章节获取整个任务完成率
     * 
     * @param sectionId
     *            章节id
     * @return 任务完成率
     */
    private int getTaskRatioFromSectionId(String sectionId) {
        // Scans every content entry of every row and returns the ratio of the first entry whose
        // inner content id matches. A row without content, such as a placeholder, throws and ends
        // the search with 0.
        int ratio = 0;
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                JSONArray jsonArr = mTaskDatas.get(i).optJSONArray("content");

                for (int j = 0; j < jsonArr.length(); j++) {
                    String id = jsonArr.optJSONObject(j).optJSONObject(
                            "content").optString("id");
                    if (sectionId.equals(id)) {
                        ratio = jsonArr.optJSONObject(j).optInt("ratio");
                        return ratio;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratio;
    }

    /**
     * 根据任务id刷新单个任务的状态
     * 
     * @param taskId
     *            所对应的任务id
     * @param hasFireEffect
     *            是否显示fire的特效
     */
    private void singleTaskRefresh(String taskId, final boolean hasFireEffect) {
        // The task's row is found by id, because rows may have moved since the task was opened.
        mRefreshingTaskId = taskId;
        final int position = getPositionFromTaskId(taskId);
        if (position == -1) {
            // 数据有错误或无数据时不刷新
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } else {
            // 更新状态
            int status = mTaskDatas.get(position).optInt("status");
            // Rows under the completed and invalid tabs are not refreshed. On the collected tab
            // only rows not at status 3 or 4 are refreshed.
            if (mClickTab == 1 || mClickTab == 2) {
                // "已完成"，"已失效"分类下不刷新
                mRefreshingTaskId = null;
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } else if ((mClickTab == 3) && ((status == 3) || (status == 4))) {
                // 收藏界面的，过期或失效不刷新
                mRefreshingTaskId = null;
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } else {
                Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        if (response != null) {
                            // The single task is wrapped in a one-item page (count 1, next "null")
                            // so the page converter can reshape it like a list answer.
                            JSONObject tmpObj = new JSONObject();
                            try {
                                tmpObj.put("count", 1);
                                tmpObj.put("next", "null");
                                tmpObj.put("previous", "null");
                                JSONArray jsonArr = new JSONArray();
                                jsonArr.put(response);
                                tmpObj.put("results", jsonArr);

                                JSONObject jsonObj = JSONDataConverter
                                        .convertTaskAndHistoryJson(tmpObj);
                                if (jsonObj != null) {
                                    final JSONObject newJsonObj = jsonObj
                                            .optJSONArray("results")
                                            .optJSONObject(0);
                                    boolean isfire = (newJsonObj
                                            .optInt("plan_type") == 10 ? true
                                            : false);
                                    // On the collected tab a non-fire task is only replaced in
                                    // place, never removed.
                                    if ((mClickTab == 3) && (!isfire)) {
                                        // 收藏界面，刷新数据，并且不是fire任务，数据更新
                                        mTaskDatas.remove(position);
                                        mTaskDatas.add(position, newJsonObj);
                                        mListAdapter.invalidateList();
                                        mRefreshingTaskId = null;
                                        return;
                                    }
                                    // 获得对应组别的完成率
                                    int ratio = newJsonObj.optInt("ratio", 0);

                                    int status = newJsonObj.optInt("status");

                                    // A finished task (ratio 100) or one at status 3 or 4 leaves
                                    // the list, after every group is collapsed. For example ratio
                                    // 80 with status 1 goes to the in-place replacement instead.
                                    if (ratio == 100 || status == 3
                                            || status == 4) {
                                        // 已完成或已过期，从列表移除
                                        for (int i = 0; i < mTaskDatas.size(); i++) {
                                            mExpandableList.collapseGroup(i);
                                        }
                                        // A fire task keeps its redrawn row for 3000 ms. The
                                        // delayed removal looks the old row up by identity,
                                        // because rows may have moved or been replaced by a full
                                        // reload meanwhile; -1 ends it.
                                        if (isfire) {
                                            GeneralTools.dazhi("进入月后积分任务-----555");
                                            // 刷新当前的进度，显示fire效果
                                            mListAdapter.invalidateList(position);
                                            // 3秒后移除
                                            final JSONObject removedTask = mTaskDatas.get(position);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        int index = mTaskDatas.indexOf(removedTask);
                                                        if (index == -1) {
                                                            return;
                                                        }
                                                        saveRemovedSectionIds(index);
                                                        mTaskDatas.remove(index);
                                                        if (mTaskDatas.size() == 0) {
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("is_empty", true);
                                                            jsonObject.put("is_error", false);
                                                            jsonObject.put("txt", getEmptyText(false));
                                                            mTaskDatas.add(jsonObject);
                                                        }
                                                        mListAdapter.invalidateList();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 3000);
                                        } else {
                                            // Other tasks leave at once. The id is recorded first
                                            // so dependencies on it count as met, and an emptied
                                            // list gets the empty placeholder.
                                            saveRemovedSectionIds(position);
                                            mTaskDatas.remove(position);
                                            if (mTaskDatas.size() == 0) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("is_empty", true);
                                                jsonObject.put("is_error", false);
                                                jsonObject.put("txt", getEmptyText(false));
                                                mTaskDatas.add(jsonObject);
                                            }
                                            mListAdapter.invalidateList();
                                        }
                                        // Categories are re-fetched because a removal can empty a
                                        // category; setLableHisTory keeps the selected label or
                                        // falls back to all.
                                        getCategoryDatas();
                                    } else {
                                        // 更新数据源的进度
                                        mTaskDatas.remove(position);
                                        mTaskDatas.add(position, newJsonObj);
                                        mListAdapter.invalidateList();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after each success branch except the early return, which clears
                        // the id itself.
                        mRefreshingTaskId = null;
                    }
                };
                Response.ErrorListener error = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        mRefreshingTaskId = null;
                        if (error != null && error.networkResponse != null) {
                            int statusCode = error.networkResponse.statusCode;
                            switch (statusCode) {
                                case 401:
                                case 403:
                                    LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                                    break;
                            }
                        }
                    }
                };
                // Same per-package URL choice as getTaskDatas, here for one task.
                String url;
                if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                    url = AppConfig.getCustomHost()
                            + "notification/homeinns/learner/usertask/ongoing-plan/"
                            + taskId + "/";
                } else {
                    url = AppConfig.getHostV2()
                            + "notification/learner/usertask/ongoing-plan/"
                            + taskId + "/";
                }
                mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
            }
        }
    }

    /**
     * 移除任务前先保存其id，用于判断依赖的任务是否已被移除
     * 
     * @param position
     *            移除任务的位置
     */
    private void saveRemovedSectionIds(int position) {
        // Reads the id before the caller removes the row; an out-of-range position is caught, and
        // nothing is recorded.
        try {
            String taskId = mTaskDatas.get(position).optString("id");
            mDeleteTaskIds.add(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSingleTaskChanged(String taskId) {
        // Proxy callback: refreshes the one row for this task id.
        singleTaskRefresh(taskId, false);
    }

    @Override
    public void onSingleTaskConfigChanged(boolean isExam, boolean submit,
            int ratio, String submitId) {
        // Stores the state read by onResume; it is used only when the clicked task is a fire task.
        mIsExam = isExam;
        mShouldSubmit = submit;
        mSubmitRatio = ratio;
        mSubmitId = submitId;
    }

    @Override
    public void onCollectTaskChanged(String taskId) {
        // Set while the refresh for this task runs. On the collected tab no request is made, and
        // the id is not cleared there.
        mRefreshingTaskId = taskId;
        final int position = getPositionFromTaskId(taskId);
        if (position == -1) {
            // 数据有错误或无数据时不刷新
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } else {
            try {
                // On the collected tab the task is removed at once, without a request. An emptied
                // list shows the empty-collection placeholder.
                if (mClickTab == 3) {
                    // 收藏界面的移除该数据
                    saveRemovedSectionIds(position);
                    mTaskDatas.remove(position);

                    if (mTaskDatas.size() == 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("is_empty", true);
                        jsonObject.put("is_error", false);
                        jsonObject.put("txt", getEmptyText(false));
                        mTaskDatas.add(jsonObject);
                    }

                    mListAdapter.invalidateList();
                    getCategoryDatas();
                } else {
                    // On other tabs the task is re-fetched. On the completed and invalid tabs it
                    // is replaced in place; elsewhere it is removed when finished or at status 3
                    // or 4, and replaced otherwise.
                    Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            if (response != null) {
                                JSONObject tmpObj = new JSONObject();
                                try {
                                    tmpObj.put("count", 1);
                                    tmpObj.put("next", "null");
                                    tmpObj.put("previous", "null");
                                    JSONArray jsonArr = new JSONArray();
                                    jsonArr.put(response);
                                    tmpObj.put("results", jsonArr);

                                    JSONObject jsonObj = JSONDataConverter
                                            .convertTaskAndHistoryJson(tmpObj);
                                    if (jsonObj != null) {
                                        final JSONObject newJsonObj = jsonObj
                                                .optJSONArray("results")
                                                .optJSONObject(0);
                                        if ((mClickTab == 1)
                                                || (mClickTab == 2)) {
                                            // "已完成"，"已失效"界面，刷新数据，数据更新
                                            mTaskDatas.remove(position);
                                            mTaskDatas.add(position, newJsonObj);
                                            mListAdapter.invalidateList();
                                            mRefreshingTaskId = null;
                                            return;
                                        }

                                        // 获得对应组别的完成率
                                        int ratio = newJsonObj.optInt("ratio", 0);
                                        int status = newJsonObj.optInt("status");

                                        if (ratio == 100 || status == 3
                                                || status == 4) {
                                            // 已完成或已过期，从列表移除
                                            for (int i = 0; i < mTaskDatas.size(); i++) {
                                                mExpandableList.collapseGroup(i);
                                            }
                                            saveRemovedSectionIds(position);
                                            mTaskDatas.remove(position);
                                            if (mTaskDatas.size() == 0) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("is_empty", true);
                                                jsonObject.put("is_error", false);
                                                jsonObject.put("txt", getEmptyText(false));
                                                mTaskDatas.add(jsonObject);
                                            }

                                            mListAdapter.invalidateList();
                                            getCategoryDatas();
                                        } else {
                                            // 更新数据源的进度
                                            mTaskDatas.remove(position);
                                            mTaskDatas.add(position, newJsonObj);
                                            mListAdapter.invalidateList();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mRefreshingTaskId = null;
                        }
                    };
                    Response.ErrorListener error = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            mRefreshingTaskId = null;
                            if (error != null && error.networkResponse != null) {
                                int statusCode = error.networkResponse.statusCode;
                                switch (statusCode) {
                                    case 401:
                                    case 403:
                                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                                        break;
                                }
                            }
                        }
                    };
                    String url;
                    if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                        url = AppConfig.getCustomHost()
                                + "notification/homeinns/learner/usertask/ongoing-plan/"
                                + taskId + "/";
                    } else {
                        url = AppConfig.getHostV2()
                                + "notification/learner/usertask/ongoing-plan/"
                                + taskId + "/";
                    }
                    mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollChanged(SynHorScrollView scrollView, int l, int t,
            int oldl, int oldt) {
        // Copies the offset to the other strip. That strip's scrollTo reports back here, but
        // View.scrollTo does nothing when the offset is unchanged, so the echo stops after one
        // step.
        if (scrollView == mScrool) {
            mScrool_stick.scrollTo(l, t);
        } else if (scrollView == mScrool_stick) {
            mScrool.scrollTo(l, t);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // The last-updated label shows the refresh time as abbreviated date and time.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // All groups collapse before the reload, so no row stays open across the new data.
        for (int i = 0; i < mTaskDatas.size(); i++) {
            mExpandableList.collapseGroup(i);
        }
        getCategoryDatas();
        // No second full reload starts while another load runs; a pending load-more starts it
        // when it ends. Categories and headlines are still reloaded.
        if (!mIsLoading) {
            getTaskDatas(mLableId, false);// 任务列表异步加载
        }

        getAllHeaderDatas(false);// 新闻轮播条异步加载
        // 通知任务数量变化
        if (mTabActionListener != null) {
            // The activity is told the task count may have changed, only when it is the main
            // pager.
            mTabActionListener.onTabTaskCountChanged();
        }
    }

    public void setmMsgBadge(int num) {
        // A count of 0 hides the badge, and any other count shows it on the message icon. Nothing
        // happens before initViews has created the badge.
        if (mMsgBadge != null) {
            mMsgBadge.setBadgeCount(num);
            mMsgBadge.setTargetView(mMsgIcon);
            if (num == 0) {
                mMsgBadge.setVisibility(View.GONE);
            } else {
                mMsgBadge.setVisibility(View.VISIBLE);
            }
        }
    }

}
