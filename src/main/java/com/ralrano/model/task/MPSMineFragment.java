/*
 * Shows the user's profile header and a paged, expandable list of task rows, filtered by one of
 * four tabs and by a category label strip. onCreate builds all views, shows cached rows, then
 * requests categories and the first page. Tab and label clicks swap the request URL or category id
 * and reload; scrolling to the bottom pages in more rows through mNextUrl, and pull-to-refresh
 * reloads both. Group clicks check dependencies, fetch live status and open the matching screen.
 * Every callback mutates mTaskDatas in place, and the static listeners proxy delivers single-task
 * changes back here.
 */
package com.ralrano.model.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnHeadChangeListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.admin.main.MPSSuperPagerWiwj;
import com.ralrano.model.applysystem.TaskAttendPager;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.main.MPSGEIPager;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.mobiletask.MPSMobileTaskPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.model.settings.MPSSettingPager;
import com.ralrano.model.settings.MPSUserSettingPager;
import com.ralrano.modules.NoticeEntityNew;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SynHorScrollView;
import com.ralrano.views.SynScrollListener;
import com.google.gson.Gson;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click, list scroll, group click, horizontal scroll sync, pull refresh and the task
 * listener callbacks itself, so every handler reads and changes the shared fields directly.
 */
public class MPSMineFragment extends Fragment implements View.OnClickListener, OnSingleTaskChangedListener,
		AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, SynScrollListener, OnHeadChangeListener, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

	public static final String TAG = MPSMineFragment.class.getSimpleName();
	
	/**
	 * Shared by every instance of the class; onCreate registers this fragment with it for the
	 * three listener interfaces and onDestroy clears the registrations, so calls made through
	 * those interfaces land in the listener methods at the end of this class.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class, OnSingleTaskChangedListener.class, OnHeadChangeListener.class);
	
	/**
	 * Evaluated for each fragment instance, from the ue_id stored when the fragment is created.
	 */
	private final String CACHE_KEY = "gk_mesg_cache_" + Preferences.getString("ue_id", "");
	/**
	 * Id of the task whose single-row refresh has started; cleared in the skip and error paths and
	 * at the end of the success handler. Public and static, so code outside this instance can read
	 * it.
	 */
	public static String mRefreshingTaskId = null;
	
	private ACache mCache = null;
	
	private RelativeLayout mRootLayout;
	private ExpandableListView mExpandableList;
	
	//task列表的head
	private View header;
	private View header_stick;
	private LinearLayout mUserLayout;
	private LinearLayout mCustomLayout;
	private RoundedImageView mHeadIcon;
	private TextView mIcon;
    private TextView mName;
	private TextView mGEIScore;
	private ImageView mScoreDetail;
	private TextView mScoreName;
	private TextView mAdminTv;
	private RelativeLayout mGoAdmin;
	private ImageView mSettingIcon;
	
	/**
	 * Category entries for the label strips; when the server returns any, index 0 is a synthetic
	 * all entry with id "" so label position i maps to mCategoryDatas.get(i).
	 */
	private List<JSONObject> mCategoryDatas;
	/**
	 * Guards getCategoryDatas so only one category request runs; a call made while one is in
	 * flight is dropped, not queued.
	 */
	boolean isCatLoading = false;
	
	//头部吸附效果的部分
	private LinearLayout mTopStickLayout;
	private LinearLayout mScroolTabContain;
	private LinearLayout mScroolTabContain_stick;
	private SynHorScrollView mScrool;
	private SynHorScrollView mScrool_stick;
	
	/**
	 * Selected category id appended to the task URL after cat_id=; "" selects the all entry and
	 * sends an empty cat_id.
	 */
	public String mLableId = "";
	private MPSTaskExpandableListAdapter mListAdapter;
	private LayoutInflater mInflater;
	/**
	 * Backing list handed to every adapter built here; callbacks mutate it in place and then call
	 * invalidateList. When it would be empty, a single placeholder object with is_empty, is_error
	 * and txt is added instead.
	 */
	private List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();
	/**
	 * Ids of rows removed after completing; onGroupClick treats a dependency whose id is in this
	 * list as satisfied even though its row is gone.
	 */
	private List<String> mDeleteTaskIds = new ArrayList<String>();
	/**
	 * Set by onGroupClick for rows whose first content type is not opened by this fragment.
	 */
	private int mLastClickGroupPos = -1;
	
	private boolean mLastItemVisible;
	private boolean mIsLoading;
	private View mMoreView;
	/**
	 * URL of the next page from the last response; empty or the literal string "null" means there
	 * is nothing more to load.
	 */
	private String mNextUrl;
	
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Submit state filled by onSingleTaskConfigChanged and consumed in onResume; onGroupClick
	 * resets all four before each click.
	 */
	private boolean mIsExam;
	private boolean mShouldSubmit;
	private int mSubmitRatio;
	private String mSubmitId;
	
	/**
	 * Id and plan_type == 10 flag of the last clicked task row; onResume does its refresh only
	 * while mIsFireTask is true.
	 */
	private String mClickedTaskGroupId;
	private boolean mIsFireTask;
	
	private JSONObject mGEIJson;
	
	private boolean mIsAdmin;
	private boolean mIsMobileTask;
	
	private TabActionListener mTabActionListener;
	
	/**
	 * Tabs and labels exist twice, once in the fixed overlay and once in header_stick inside the
	 * list; each highlight change updates both lists by the same index.
	 */
	private ArrayList<TextView> mTabs = new ArrayList<TextView>();
	private ArrayList<TextView> mTabs_stick = new ArrayList<TextView>();
	private ArrayList<TextView> mLables = new ArrayList<TextView>();
	private ArrayList<TextView> mLables_stick = new ArrayList<TextView>();
	private PullToRefreshExpandableListView mRefreshExpandListView;
	
	/**
	 * Four URLs each, index-aligned with the four tabs: task URLs end in cat_id= so the category
	 * id is appended directly, and label URLs use status_type 1, 3, 4 and 0 in tab order.
	 */
	private ArrayList<String> mTaskUrls = new ArrayList<String>();
	private ArrayList<String> mLableUrls = new ArrayList<String>();
	private String mUseTaskUrl;
	private String mUseLableUrl;
	//点击的tab
	private int mClickTab = 0;
	//点击的标签
	private int mClickLable = 0;
	
	/**
	 * Keeps the host as a TabActionListener only when it is an MPSMainPager; with any other host
	 * mTabActionListener stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			if (activity instanceof MPSMainPager) {
				mTabActionListener = (TabActionListener) ((MPSMainPager) activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onAttach(activity);
	}
	
	/**
	 * Builds the whole view tree here rather than in onCreateView, so the same root is reused
	 * whenever the view is requested again. initViews must run first because it creates
	 * mExpandableList, mRequestHelper and mDialog, which everything below uses.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listeners.addListener(this);
		
		mCategoryDatas = new ArrayList<JSONObject>();
		
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v5_mine_frame, null);
		
		//taskurl
		if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
			mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&order=-release_time&status_type=1&cat_id=");
		} else {
			mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=1&cat_id=");
		}
		mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=3&cat_id=");
		mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=4&cat_id=");
		mTaskUrls.add(AppConfig.getHost() + "notification/learner/usertask/collection/plan/?count=6&is_message=1&cat_id=");
		mUseTaskUrl = mTaskUrls.get(0);
		
		//cateurl
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=1");
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=3");
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=4");
		mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=0");
		mUseLableUrl = mLableUrls.get(0);
		
		initViews();
		mCache = ACache.get(getActivity());
		// Rows from the last non-empty first page for this user; null on a cache miss, which
		// leaves the list empty until the request returns.
		JSONArray jsonArr = getCacheTaskDatas();
		getCategoryDatas();
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				mTaskDatas.add(jsonArr.optJSONObject(i));
			}
		} 
		
		// The adapter gets mTaskDatas itself, so later in-place changes show after invalidateList;
		// mClickTab tells it which tab the rows belong to.
		mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, true, mClickTab);
		mExpandableList.setAdapter(mListAdapter);
		
		// Passes true so the wait dialog covers the first load, which then replaces the cached
		// rows.
		getTaskDatas(mLableId, true);
		
	}
	
	/**
	 * Returns the single root built in onCreate; detaching it from a previous parent first avoids
	 * the exception Android throws when a view that already has a parent is added again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    ViewGroup group = (ViewGroup) mRootLayout.getParent();
	    if (group != null) {
	        group.removeView(mRootLayout);
        }
	    return mRootLayout;
	}

	@SuppressWarnings("deprecation")
	protected void initViews() {
		
		mInflater = LayoutInflater.from(getActivity());
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		// Cancelling the wait dialog cancels the pending requests held by mRequestHelper.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, 
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		
		//顶部固定的tab
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab1_tv));
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab2_tv));
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab3_tv));
		mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab4_tv));
		
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setOnClickListener(this);
		}
		// Tab 0 starts highlighted, matching mClickTab = 0 and the first entries of mTaskUrls and
		// mLableUrls.
		mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
				
		//顶部吸附布局
		mTopStickLayout = (LinearLayout) mRootLayout.findViewById(R.id.task_stick_ll);
		mScroolTabContain = (LinearLayout) mRootLayout.findViewById(R.id.lable_contain);
	
		mRefreshExpandListView = (PullToRefreshExpandableListView) mRootLayout.findViewById(R.id.refreshExpandList);
		mRefreshExpandListView.setOnRefreshListener(this);
		
		mExpandableList = mRefreshExpandListView.getRefreshableView();
	
		
		// header holds the profile block and header_stick the in-list tab row and label strip;
		// added as headers below, they take flat list positions 0 and 1, which onScroll relies on.
		header = mInflater.inflate(R.layout.tab_mine_head, null);
		header_stick = mInflater.inflate(R.layout.mps5_mine_head_stick, null);
		
		//头部
		mHeadIcon = (RoundedImageView) header.findViewById(R.id.tab_mine_icon_headIcon);
		mIcon = (TextView) header.findViewById(R.id.tab_mine_icon_tv);
		
		mName = (TextView) header.findViewById(R.id.tab_mine_username);
		mGEIScore = (TextView) header.findViewById(R.id.tab_mine_gei_score);
		mGoAdmin = (RelativeLayout) header.findViewById(R.id.tab_mine_toadmin);
		mSettingIcon = (ImageView) header.findViewById(R.id.tab_mine_setting);
		mScoreDetail = (ImageView) header.findViewById(R.id.score_detail_tv);
		mScoreName = (TextView) header.findViewById(R.id.score_detail_name);
		mAdminTv = (TextView) header.findViewById(R.id.go_admin_title_tv);
		mAdminTv.setTextColor(AppColorConfig.TEXT_COLOR);
		
		mUserLayout = (LinearLayout) header.findViewById(R.id.tab_mine_icon_layout);
		mCustomLayout = (LinearLayout) header.findViewById(R.id.go_to_customer);
		
		mGEIScore.setOnClickListener(this);
		
        // The admin entry shows when either admin_permisson or can_plan is set; onClick re-reads
        // both before choosing the destination.
        mIsAdmin = Preferences.getBoolean("admin_permisson", false);
        mIsMobileTask = Preferences.getBoolean("can_plan", false);
        if (!(mIsAdmin||mIsMobileTask)) {
            mGoAdmin.setVisibility(View.GONE);
        } else {
            mGoAdmin.setVisibility(View.VISIBLE);
        }
        
		mScoreName.setOnClickListener(this);
		mGoAdmin.setOnClickListener(this);
		
		mSettingIcon.setOnClickListener(this);
		mScoreDetail.setOnClickListener(this);
		mUserLayout.setOnClickListener(this);
		mName.setOnClickListener(this);
		
		mCustomLayout.setOnClickListener(this);
		
		
		//头像设置
		String headIcon = Preferences.getString("icon", "");
		setUserHeader(headIcon);
		
		//名称设置
        mName.setText(AppConfig.getShowName());
       
     	//以下包不显示客服入口
		if (AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.ITVALUE_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.VW_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.GJN_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.XTE_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.YYZC_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.SZDS_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.LEVOKE_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.ZJ_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)
				||AppConfig.getPackage().equals(AppConfig.RAINIER_PACKAGE)
				||AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) {
			// The customer-service entry is hidden for each package constant listed above and
			// shown for all others.
			mCustomLayout.setVisibility(View.GONE);
		} else {
			mCustomLayout.setVisibility(View.VISIBLE);
		}
        
		mExpandableList.addHeaderView(header);
		mExpandableList.addHeaderView(header_stick);
		
		//头部吸附下的tab
		mScroolTabContain_stick = (LinearLayout) header_stick.findViewById(R.id.lable_contain);
		mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab1_tv));
		mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab2_tv));
		mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab3_tv));
		mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab4_tv));
		
		for (int i = 0; i < mTabs_stick.size(); i++) {
			mTabs_stick.get(i).setOnClickListener(this);
		}
		
		// EDUQX hides the third tab in both rows; only the view goes away, and the index mapping
		// to mTaskUrls and mLableUrls stays the same.
		if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
			mTabs.get(2).setVisibility(View.GONE);
			mTabs_stick.get(2).setVisibility(View.GONE);
		}
		mTabs_stick.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
		
		// Both horizontal label scrollers report to onScrollChanged, which copies each one's
		// offset onto the other.
		mScrool_stick = (SynHorScrollView) header_stick.findViewById(R.id.lable_scroll1);
		mScrool = (SynHorScrollView) mRootLayout.findViewById(R.id.lable_scroll);
		
		mScrool_stick.setOnSynScrollListener(this);
		mScrool.setOnSynScrollListener(this);
		
		mExpandableList.setOnScrollListener(this);
		mExpandableList.setOnGroupClickListener(this);
		
		// Load-more footer, kept hidden until onScrollStateChanged starts a page load; the false
		// argument makes it not selectable.
		mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		mExpandableList.addFooterView(mMoreView, null, false);
		
	}
	
	/**
	 * An empty URL switches to the text avatar built from the display name; otherwise the image is
	 * loaded with user_default_icon passed for all three drawable arguments.
	 */
	public void setUserHeader(String headUrl) {
		if (!GeneralTools.isEmpty(headUrl)) {
			mHeadIcon.setVisibility(View.VISIBLE);
			mIcon.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
		} else {
			mHeadIcon.setVisibility(View.GONE);
			mIcon.setVisibility(View.VISIBLE);
			GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
		}
	}
	
	/**
	 * Fetches statistic/points/ and shows the score and rank in the header; the raw response stays
	 * in mGEIJson, which onClick needs before it can open MPSGEIPager.
	 */
	public void getUserScoreInfo() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
				    try {
                        // Stored before parsing, so a response lacking score or rank is still kept
                        // for MPSGEIPager while the header text stays unchanged.
                        mGEIJson = response;
                        double score = response.getDouble("score");
                        String rank = response.getString("rank");
                        
                        // Two fixed decimals: a score of 12.5 shows as "12.50" and 3.456 as
                        // "3.46".
                        DecimalFormat df = new DecimalFormat("0.00");
                        
                        mGEIScore.setText(getString(R.string.mine_gei_score, df.format(score), rank));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					// 401 and 403 are treated as an expired login and show the shared alert; other
					// failures leave the score text as it was.
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "statistic/points/", 3 * 60 * 1000,
							   			 true, success, error);
	}
	
    /**
     * Replaces the list with the first page for the current tab and categoryId. mIsLoading stays
     * true until either callback runs; onRefresh, chandeLable, changeTabs and the scroll loader
     * check it before starting another load.
     */
    private void getTaskDatas(String categoryId, boolean showDialog) {
    	// Dismissing first keeps a single dialog on screen when an earlier load left one open.
    	if (mDialog != null) {
    		mDialog.dismiss();
    	}
    	if (mDialog != null && showDialog) {
    		mDialog.show();
    	}
  
    	mIsLoading = true;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					mIsLoading = false;
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// The dialog and pull indicator are reset before the isAdded check, so they
					// are cleared even when the fragment has detached mid-request.
					mRefreshExpandListView.onRefreshComplete();
					
					if (!MPSMineFragment.this.isAdded()) {
						return;
					}
					JSONObject jsonObj = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (jsonObj != null) {
						mNextUrl = jsonObj.optString("next");
						if (GeneralTools.isEmpty(mNextUrl)||"null".equals(mNextUrl)) {
		        		} else {
		        			mMoreView.setVisibility(View.GONE);
		        		}
						
						mTaskDatas.clear();
						JSONArray jsonArr = jsonObj.optJSONArray("results");
						if (jsonArr != null && jsonArr.length() > 0) {
							for (int i = 0; i < jsonArr.length(); i++) {
								mTaskDatas.add(jsonArr.optJSONObject(i));
							}
							// Only a non-empty page is written to the cache, so the placeholder
							// row is never stored under CACHE_KEY.
							cacheTaskDatas();
						} else {
							// Placeholder row for an empty tab or category; is_error is false and
							// txt is the tab-specific text from getEmptyText.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("is_empty", true);
							jsonObject.put("is_error", false);
							jsonObject.put("txt", getEmptyText(false));
							mTaskDatas.add(jsonObject);
						}
					} else {
						mNextUrl = "";
						mMoreView.setVisibility(View.GONE);
						mTaskDatas.clear();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("is_empty", true);
						jsonObject.put("is_error", true);
						jsonObject.put("txt", getEmptyText(true));
						mTaskDatas.add(jsonObject);
					}
					
					// A new adapter is built on each success with the current mClickTab; the error
					// path reuses the existing adapter when there is one.
					mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, true, mClickTab);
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
					
					mRefreshExpandListView.onRefreshComplete();
					if (mDialog != null) {
						mDialog.dismiss();
					}
					mIsLoading = false;
					if (!MPSMineFragment.this.isAdded()) {
						return;
					}
					// Whatever was shown is replaced by one error placeholder; the cache is left
					// untouched, so the next onCreate can still show the last good page.
					mTaskDatas.clear();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("is_empty", true);
					jsonObject.put("is_error", true);
					jsonObject.put("txt", getEmptyText(true));
					mTaskDatas.add(jsonObject);
					
					if (mListAdapter == null) {
						mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, true, mClickTab);
						mExpandableList.setAdapter(mListAdapter);
					} else {
						mListAdapter.invalidateList();
					}
					
					if (error != null && error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		String url;
		// HOMEINNS_PACKAGE uses its own host and path with count=6 and does not read mUseTaskUrl,
		// so the selected tab does not change this request.
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			 url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + "?count=6"
	    				+ "&cat_id=" + categoryId;
		}else{
			 url = mUseTaskUrl + categoryId;
		}
		mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000,
				   						 true, success, error);
    }
    
    
    /**
     * The error text takes precedence over the tab text; tabs 0 to 3 each have their own message
     * and any other mClickTab keeps the default.
     */
    private String getEmptyText(boolean isError){
    	String txt = "没有数据";
    	if (isError) {
    		txt = "你确定你不是在月球上吗?";
    	} else if(mClickTab==0){
			txt = "天哪，你居然没有要阅读的消息~";
		}else if(mClickTab==1){
			txt = "奇怪，你没有阅读过任何消息~";
		}else if(mClickTab==2){
			txt = "太棒了，你没有错过任何消息~";
		}else if(mClickTab==3){
			txt = "试试收藏，回头再找很方便~";
		}
		return txt;
	}
	/**
	 * Appends the page at mNextUrl and refreshes the existing adapter. onScrollStateChanged sets
	 * mIsLoading before calling it; a pull-to-refresh started meanwhile skips its own reload
	 * because of that flag, so both callbacks here start getTaskDatas once this page settles.
	 */
	private void loadMoreDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject jsonObj = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (jsonObj != null) {
						mNextUrl = jsonObj.optString("next");
						if (GeneralTools.isEmpty(mNextUrl)||"null".equals(mNextUrl)) {
		            	} else {
		            		mMoreView.setVisibility(View.GONE);
		            	}
						
						JSONArray jsonArr = jsonObj.optJSONArray("results");
						// An empty results array still calls invalidateList; a missing one leaves
						// the adapter as it was.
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
					mIsLoading = false;
					mMoreView.setVisibility(View.GONE);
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
				if (mRefreshExpandListView.isRefreshing()) {
					getTaskDatas(mLableId, false);
				}
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		
		mRequestHelper.getJSONObject4Get(mNextUrl, 3 * 60 * 1000,
				   						 true, success, error);
	}
    
	/**
	 * Loads the labels for the current tab from mUseLableUrl. Every outcome ends with setLable,
	 * setStickLable and setLableHisTory, so both strips and the selected category follow the new
	 * data; isCatLoading is cleared at the end, or early when the fragment has detached.
	 */
	private void getCategoryDatas() {
		if (!isCatLoading) {
			isCatLoading = true;
			Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (!isAdded()) {
						isCatLoading = false;
						return;
					}
					// A null response keeps the old category list, yet both strips are still
					// rebuilt from it below.
					if (response != null) {
						JSONArray jsonArr = response.optJSONArray("results");
						if (jsonArr != null && jsonArr.length() > 0) {
							
							// Prepends the all entry with id "" at index 0; with three server
							// categories the list holds four entries and each strip four labels.
							mCategoryDatas.clear();
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("id", "");
								jsonObj.put("name", getString(ralrano.core.R.string.task_all));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mCategoryDatas.add(jsonObj);
							mScrool.setVisibility(View.VISIBLE);
							mScrool_stick.setVisibility(View.VISIBLE);
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject js = jsonArr.optJSONObject(i);
								mCategoryDatas.add(js);
							}
						} else {
							// No categories hides both strips, and the rebuilds below leave them
							// with no labels.
							mCategoryDatas.clear();
							mScrool.setVisibility(View.GONE);
							mScrool_stick.setVisibility(View.GONE);
						}
					} 
					setLable();
					setStickLable();
					setLableHisTory();
					isCatLoading = false;
				}
			};
			
			Response.ErrorListener error = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
					mCategoryDatas.clear();
					mScrool.setVisibility(View.GONE);
					mScrool_stick.setVisibility(View.GONE);
					//有错误不显示更多标签
					if (error != null && error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						}
					}
					setLable();
					setStickLable();
					setLableHisTory();
					
					isCatLoading = false;
				}
			};
			
			mRequestHelper.getJSONObject4Get(mUseLableUrl, 3 * 60 * 1000,
					   						 true, success, error);
		}
	}
    
    /**
     * Rebuilds the fixed strip from mCategoryDatas with index 0 red and the rest grey; mLables
     * keeps the same order so onClick can map a clicked view back to its category index.
     */
    private void setLable() {
    	
    	mScroolTabContain.removeAllViews();
    	mLables.clear();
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
     * Same rebuild for the strip inside header_stick; it must stay index-aligned with setLable
     * because chandeLable highlights both strips by one position.
     */
    private void setStickLable() {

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
    
    //退出的时候变到历史的标签
    private void setLableHisTory() {
    	// Runs after each category reload. An empty mLableId needs nothing, since index 0 is
    	// already highlighted. Index 0 holds id "", which never equals a non-empty id, so position
    	// 0 here means not found. Found restores the highlight and reloads through chandeLable;
    	// not found falls back to all and reloads. Example: a saved id at index 2 highlights label
    	// 2 and sets mClickLable to 2.
    	if (!TextUtils.isEmpty(mLableId)) {
			int position = 0;
			for (int i = 0; i < mCategoryDatas.size(); i++) {
				String id = mCategoryDatas.get(i).optString("id");
				if (mLableId.equals(id)) {
					position = i;
					break;
				}
			}
			
			//如果没有找到原来的id，就默认为全部
			if (position != 0) {
				chandeLable(position);
				mClickLable = position;
				mLableId = mCategoryDatas.get(position).optString("id");
				
			} else {
				//如果position是0没找到会被吧id设为空
				mClickLable = 0;
				mLableId = "";
				getTaskDatas(mLableId, true);
			}
		} 
	}
    
    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    	switch (state) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Page loads start only when scrolling settles with the last item visible. hasMore is
			// false for an empty or "null" mNextUrl, and mIsLoading is set before the request so a
			// second idle event cannot start another.
			if (mLastItemVisible) {
				boolean hasMore  = GeneralTools.isEmpty(mNextUrl)||"null".equals(mNextUrl) ? false : true;
				boolean notLoading = hasMore && !mIsLoading;
				if (notLoading) {
					mIsLoading = true;
					mMoreView.setVisibility(View.VISIBLE);
					loadMoreDatas();
				} else if (!mIsLoading) {
					mIsLoading = false;
					mMoreView.setVisibility(View.GONE);
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			
			break;
    	}
    }
    
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	// True when the last adapter item is on screen: with 20 items, first visible 14 and 6
    	// visible, 14 + 6 >= 20 holds; totalItemCount > 0 keeps an empty list from counting.
    	mLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= totalItemCount);
    	
    	//设置头跟随展示
    	if (firstVisibleItem >= 1) {
    		// Position 0 is the profile header; once it leaves the top the fixed overlay stands in
    		// for header_stick, and it is hidden again when position 0 returns.
    		if (mTopStickLayout.getVisibility() == View.INVISIBLE) {
    			mTopStickLayout.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (mTopStickLayout.getVisibility() == View.VISIBLE) {
    			mTopStickLayout.setVisibility(View.INVISIBLE);
    		} 
    	}
	}

	/**
	 * Always returns true, so the list does not expand or collapse a group by itself; only the
	 * dependency dialog expands groups. Before opening a task it walks the row's depends list and
	 * stops at the first unmet dependency with a message.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		
	    try {
			// Resets the submit state so onResume does not reuse values from an earlier task
			// unless onSingleTaskConfigChanged sets them again.
			mIsExam = false;
	    	mShouldSubmit = false;
	    	mSubmitRatio = 0;
	    	mSubmitId = null;
			boolean invalid = mTaskDatas.get(groupPosition).optBoolean("invalid");
			if (invalid) {
				showAlertDialog(ralrano.core.R.string.task_has_invalid);
			} else {
				//点击章节之前的依赖
				JSONArray depends = mTaskDatas.get(groupPosition).optJSONArray("depends");
				if (depends != null && depends.length() > 0) {
					String title = mTaskDatas.get(groupPosition).optString("title");
					for (int i = 0; i < depends.length(); i++) {
						JSONObject depend = depends.optJSONObject(i);
						String dependId = depend.optString("root_usertask_id");
						String type = depend.optString("type");
						String name = depend.optString("name");
						int status = depend.optInt("status");
						// A dependency counts as met when its id is in mDeleteTaskIds or its
						// status is 3. Status 4 blocks with task_do_depend_title1; otherwise the
						// dependency must be a different row in this list, or
						// task_do_depend_title3 is shown.
						if (!mDeleteTaskIds.contains(dependId) && status != 3) {
							if (status == 4) {
								showAlertDialog(String.format(getString(ralrano.core.R.string.task_do_depend_title1), title, getTipType(type), name));
								return true;
							} else {
								final int position = getPositionFromSectionId(dependId, groupPosition);
								if (position == -1) {
									showAlertDialog(String.format(getString(ralrano.core.R.string.task_do_depend_title3), title, getTipType(type), name));
									return true;
								} else {
									// The ratio is looked up by the content id inside rows, while
									// the position above matched the row id; no match gives 0 and
									// so counts as unfinished. At 100 or more the loop moves on to
									// the next dependency.
									int currentRatio = getTaskRatioFromSectionId(dependId);
									if (currentRatio < 100) {
										String message = String.format(getString(ralrano.core.R.string.task_do_depend_title2), title, getTipType(type), name);
										
										MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
										builder.setTitle(ralrano.core.R.string.dialog_general_title);
										builder.setMessage(message);
										// Confirming collapses every group and expands the
										// dependency's row; above SDK 14 the animated overload is
										// used, otherwise a plain expand plus setSelection to
										// scroll to it.
										builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(Dialog dialog) {
												dialog.dismiss();
												for (int i = 0; i < mTaskDatas.size(); i++) {
													mExpandableList.collapseGroup(i);
												}
												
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
				// Only the first content entry's type decides what opens: lightapp, survey, notice
				// and applysystem go through handleGroupClick, any other type just records the
				// position.
				mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
				mIsFireTask = (mTaskDatas.get(groupPosition).optInt("plan_type") == 10);
				String type = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");
				//group点击
				if ("lightapp".equals(type)) {
					handleGroupClick("lightapp", groupPosition);
				} else if("survey".equals(type)) {
					handleGroupClick("survey", groupPosition);
				} else if("notice".equals(type)) {
					handleGroupClick("notice", groupPosition);
				} else if("applysystem".equals(type)) {
					handleGroupClick("applysystem", groupPosition);
				} else {
					mLastClickGroupPos = groupPosition;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Fetches the row again so the screen opens with its current status. A null response or a
	 * non-auth error passes status -1, which openGroupTask replaces with the cached row's status;
	 * 401 and 403 stop with the expired-login alert.
	 */
	private void handleGroupClick(final String taskType, final int groupPosition) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mDialog != null) {
			mDialog.show();
		}
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (response != null) {
					int status = response.optInt("status");
					openGroupTask(taskType, groupPosition, status);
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
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					}
				}
				openGroupTask(taskType, groupPosition, -1);
			}
		};
		
		mRequestHelper.getJSONObject4Get(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mClickedTaskGroupId + "/", 3 * 60 * 1000,
				 						 true, success, error);
	}
	
	private void openGroupTask(String taskType, int groupPosition, int status) {
		
		//没有取到最新状态时使用本地数据的状态
		if (status == -1) {
			// Status -1 means no fresh status arrived, so the row's status from the list is used.
			status = mTaskDatas.get(groupPosition).optInt("status");
		}
		final int status2 = status;
		
		mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
		mIsFireTask = (mTaskDatas.get(groupPosition).optInt("plan_type") == 10);
		String type = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");
		JSONObject jsonObj = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0);
		//group点击
		if ("lightapp".equals(taskType)) {
			String name = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("name");
			String url = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("url");
			String htmlDescription = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("description");
			String htmlIcon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("icon");
			String userTaskId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("id");
			boolean shareable = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optBoolean("share_able");
			String shareReportId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("id");
			Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
            // Status 1 or 2 sets html_fromlightapp true; any other status sets it false.
            if (status == 1 || status == 2) {
            	intent.putExtra("html_fromlightapp", true);
            } else {
            	intent.putExtra("html_fromlightapp", false);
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
		} else if ("survey".equals(type)) {
			
            //考试或调研
            if (jsonObj.optInt("ratio") == 100 || status == 3 || status == 4) {
            	Intent intent = new Intent(getActivity(), MPSExamAndSurveyPager.class);
            	Bundle args = new Bundle();
            	args.putBoolean("fire_task", mIsFireTask);
            	args.putString("single_task_id", mClickedTaskGroupId);
            	args.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
            	args.putString("result", jsonObj.optJSONObject("content").optString("survey_result"));
            	args.putInt("exam_filter_type", 3);
            	intent.putExtras(args);
            	startActivity(intent);
            } else {
            	Intent intent = new Intent(getActivity(), MPSExamAndSurveyPager.class);
            	Bundle args = new Bundle();
            	args.putBoolean("fire_task", mIsFireTask);
            	args.putString("single_task_id", mClickedTaskGroupId);
            	args.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
            	args.putString("result", jsonObj.optJSONObject("content").optString("survey_result"));
            	args.putInt("exam_filter_type", 1);
            	intent.putExtras(args);
            	startActivity(intent);
            }
		} else if ("notice".equals(type)) {
			// A notice needs a second request for its body, keyed by the notice content id and the
			// row's task field; Gson parsing only checks for a non-null entity, and the screen
			// receives the raw response string.
			final String submitRatioId = jsonObj.optString("id");
			final String sectionTask = mTaskDatas.get(groupPosition).optString("task");
			final String noticeId = jsonObj.optJSONObject("content").optString("id");
			final String noticeResult = jsonObj.optJSONObject("content").optString("notice_result");
			final int ratio = jsonObj.optInt("ratio");
			String getNoticeUrl = AppConfig.getHost() + "survey/notice/" + noticeId + "/" + "?"
								  + "task=" + sectionTask;
	    	Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
	    		
				@Override
				public void onResponse(JSONObject response) {
					mDialog.dismiss();
					if (response != null) {
						NoticeEntityNew noticeEntity = new Gson().fromJson(response.toString(), NoticeEntityNew.class);
						if (noticeEntity != null) {
							Intent intent = new Intent(getActivity(), ActionNoticePager.class);
							Bundle bundle = new Bundle();
			                // Status 3 or 4 opens the notice read-only; every other status,
			                // including the list fallback, allows editing.
			                if (status2 == 3 || status2 == 4) {
			                	bundle.putBoolean("notice_editable", false);
			                }
			                else {
			                	bundle.putBoolean("notice_editable", true);
			                }
			                
		                	bundle.putString("notice_entity", response.toString());
			                bundle.putString("notice_result", noticeResult);
			                bundle.putString("notice_id", noticeId);
			                bundle.putString("notice_task", sectionTask);
			                bundle.putString("notice_submit_ratio_id", submitRatioId);
			                bundle.putString("task_id", mClickedTaskGroupId);
			                bundle.putInt("ratio", ratio);
			                bundle.putString("task_root_id", mClickedTaskGroupId);
			                bundle.putBoolean("task_is_fire", mIsFireTask);
			                intent.putExtras(bundle);
			                getActivity().startActivity(intent);
						} else {
							showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
						}
					}
					
				}
			};
			
			Response.ErrorListener error = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					//如果有错，判断是不是token过期了
					if (error != null && error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
							return;
						} else if (statusCode == 404) {
							showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
							return;
						}
					}
					showAlertDialog(ralrano.core.R.string.common_get_data_failed);
				}
			};
			
			Log.v("tbp", "notice url:" + getNoticeUrl);
			mRequestHelper.getJSONObject4Get(getNoticeUrl, 3 * 60 * 1000, true, success, error);
		} else if ("applysystem".equals(type)) {
			final String taskId = jsonObj.optString("id");
			final String applySystemId = jsonObj.optJSONObject("content").optString("id");
			Intent intent = new Intent(getActivity(), TaskAttendPager.class);
			Bundle bundle = new Bundle();
			// apply_from_history is put only for status 3 or 4; for other statuses the key is
			// absent.
			if (status == 3 || status == 4) {
            	bundle.putBoolean("apply_from_history", true);
            }
			bundle.putString("task_id", taskId);
			bundle.putString("task_root_id", mClickedTaskGroupId);
			bundle.putString("apply_system_id", applySystemId);
			bundle.putBoolean("task_is_fire", mIsFireTask);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
        } 
	}
	
	/**
	 * Maps a dependency type to the title string used in the dependency messages; unknown types
	 * fall back to the course title.
	 */
	private String getTipType(String type) {
		String rslt = null;
		if ("course".equals(type)) {
			rslt = getString(ralrano.core.R.string.task_title_bar_course);
		} else if("exam".equals(type)) {
			rslt = getString(ralrano.core.R.string.task_title_bar_exams);
		} else if("survey".equals(type)) {
			rslt = getString(ralrano.core.R.string.task_title_bar_surveys);
		} else if("notice".equals(type)) {
			rslt = getString(ralrano.core.R.string.task_title_bar_notices);
		} else if("applysystem".equals(type)) {
			rslt = getString(ralrano.core.R.string.task_attend_bar_title);
        } else if("livecourse".equals(type)) {
			rslt = getString(ralrano.core.R.string.course_video_bar_tilte);
        } else {
			rslt = getString(ralrano.core.R.string.task_title_bar_course);
        }
		
		return rslt;
	}
	
	/**
	 * Single-button alert with the general title; the String and resource-id overloads differ only
	 * in how the message is passed.
	 */
	private void showAlertDialog(String msg) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(msg);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
	private void showAlertDialog(int msgId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(msgId);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
    @Override
    public void onResume() {
    	// Refreshes the score on every resume; the row update below runs only after a row with
    	// plan_type 10 was opened.
    	super.onResume();
    	getUserScoreInfo();
    	if (mIsFireTask) {
	    	GeneralTools.dazhi("月后积分任务-----");
	    	if (mIsExam) {
				singleTaskRefresh(mClickedTaskGroupId, true);
	    	} else {
	    		// When a submit was requested for a non-exam task, the ratio is first sent by PUT
	    		// to notification/user-task/ plus mSubmitId. Success refreshes the row with the
	    		// delayed removal and drops any pending ratio; failure stores the ratio through
	    		// NetStateService.putPendingRatio and skips the refresh.
	    		if (mShouldSubmit) {
	    			if (mDialog != null) {
						mDialog.dismiss();
					}
					if (mDialog != null) {
						mDialog.show();
					}
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ratio", String.valueOf(mSubmitRatio));
					
					Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							singleTaskRefresh(mClickedTaskGroupId, true);
							NetStateService.removePendingRatio(mSubmitId);
						}
					};
					
					Response.ErrorListener error = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							//提交失败时，缓存起来
							NetStateService.putPendingRatio(mSubmitId, mSubmitRatio);
						}
					};
					mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/user-task/" + mSubmitId + "/", params,  3*60*1000,
														true, success, error);
				} else {
					singleTaskRefresh(mClickedTaskGroupId, true);
				}
	    	}
    	}
    }
    
    @Override
    public void onDestroy() {
    	
	    // Dismisses the dialog so it does not outlive the fragment, then clears the proxy
	    // registrations made in onCreate.
	    if (mDialog != null) {
	    	mDialog.dismiss();
	    }
	    listeners.removeAllListeners();
        
    	super.onDestroy();
    }
    
    /**
     * Writes all current rows to the per-user CACHE_KEY as one JSONArray; an empty list writes
     * nothing, and mCache is created here when not yet set.
     */
    private void cacheTaskDatas() {
    	
    	if (mTaskDatas != null && mTaskDatas.size() > 0) {
    		try {
    			JSONArray jsonArr = new JSONArray();
    			for (JSONObject jsonObj : mTaskDatas) {
    				jsonArr.put(jsonObj);
    			}
    			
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
     * Returns the cached array, or null on a miss or any exception.
     */
    private JSONArray getCacheTaskDatas() {
    	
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
    
    /**
     * Loads statistic/points/rules/ behind the wait dialog and passes the response to showWhatGei;
     * a null response or a failure shows a short toast, plus the expired-login alert on 401 or
     * 403.
     */
    public void getScoreRulesInfo() {
    	if (mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}
    	Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
		        try {
					if (response != null) {
						showWhatGei(response);
					} else {
						Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "statistic/points/rules/", 3 * 60 * 1000,
                						 true, success, error);
    }
    
    /**
     * Builds the rules text from four string templates. Part 1 takes element 0 of eight arrays;
     * parts 2, 3 and 4 take elements 3, 2 and 1 of the same six arrays, so each of those needs at
     * least four elements or getString throws JSONException and a toast replaces the dialog.
     */
    protected void showWhatGei(JSONObject json) {
    	final View view =  LayoutInflater.from(getActivity()).inflate(R.layout.what_tei_dialog,null);
    	TextView content = (TextView) view.findViewById(R.id.content);
    	SpannableStringBuilder style = new SpannableStringBuilder();
		try {
			String part1 = getString(ralrano.core.R.string.score_detail_rules_1, 
					json.optJSONArray("rewardpointsinitvalue").getString(0), 
					json.optJSONArray("activityrecord").getString(0), 
					json.optJSONArray("commenttonews").getString(0), 
					json.optJSONArray("praisetonews").getString(0),
					json.optJSONArray("usersharenews").getString(0), 
					json.optJSONArray("plane").getString(0),
					json.optJSONArray("planediscuss").getString(0), 
					json.optJSONArray("praisetoplanediscussion").getString(0));
	    	String part2 = getString(ralrano.core.R.string.score_detail_rules_2, 
	    			json.optJSONArray("course").getString(3), 
					json.optJSONArray("newexam").getString(3), 
					json.optJSONArray("notice").getString(3), 
					json.optJSONArray("survey").getString(3), 
					json.optJSONArray("mobiletask").getString(3), 
					json.optJSONArray("lightapp").getString(3));
	    	String part3 = getString(ralrano.core.R.string.score_detail_rules_3, 
					json.optJSONArray("course").getString(2), 
					json.optJSONArray("newexam").getString(2), 
					json.optJSONArray("notice").getString(2), 
					json.optJSONArray("survey").getString(2), 
					json.optJSONArray("mobiletask").getString(2), 
					json.optJSONArray("lightapp").getString(2));
	    	String part4 = getString(ralrano.core.R.string.score_detail_rules_4, 
					json.optJSONArray("course").getString(1), 
					json.optJSONArray("newexam").getString(1), 
					json.optJSONArray("notice").getString(1), 
					json.optJSONArray("survey").getString(1), 
					json.optJSONArray("mobiletask").getString(1), 
					json.optJSONArray("lightapp").getString(1));
	    	
	    	style.append(part1).append(part2).append(part3).append(part4);
	    	// end is one past the first colon in part1, so the black span covers part1 up to and
	    	// including that colon; with the colon at index 4 it spans 0 to 5.
	    	int end = part1.indexOf(":") +1;
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#" + "000000")), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
			content.setText(style);
	        MPSCustom1BDialog.Builder builder1 = new MPSCustom1BDialog.Builder(getActivity());
	        builder1.setCustomView(view);
	        builder1.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
	            @Override
	            public void onPositiveClick(Dialog dialog) {
	                dialog.dismiss();
	            }
	        });
	        builder1.create().show();
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "获取积分规则信息错误!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
        
    }
    
    /**
     * Checks company expiry before entering admin. Top admins, whose stored role_name equals a
     * fixed literal, get status-specific messages; other users go straight to goToAdmin for
     * statuses 0, 1 and 2. Status 3 shows its message to everyone with no way through, and any
     * other status does nothing.
     */
    public void getAdminStatus() {
    	if (mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}
    	Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
		        try {
					if (response != null) {
						GeneralTools.dazhi("到期----》" + response.toString());
						JSONObject detail = response.optJSONObject("detail");
						boolean is_top_admin = "顶级管理员".equals(Preferences.getString("role_name", ""));
						int status = detail.optInt("status");
						int re_status = detail.optInt("renew_status");
						
						// Status 0: renew_status 1 or 2 shows admin_restatus_message_1 and opens
						// admin on confirm; 3 shows admin_restatus_message_2 and stays; anything
						// else opens admin directly.
						if (status == 0) {
							if (is_top_admin) {
								if (re_status == 1) {
									showDialogWithMessage(getString(ralrano.core.R.string.admin_restatus_message_1, detail.optString("manage_name"), detail.optString("manage_phone")), true);
								} else if (re_status == 2) {
									showDialogWithMessage(getString(ralrano.core.R.string.admin_restatus_message_1, detail.optString("manage_name"), detail.optString("manage_phone")), true);
								} else if (re_status == 3) {
									showDialogWithMessage(getString(ralrano.core.R.string.admin_restatus_message_2, detail.optString("manage_name"), detail.optString("manage_phone")), false);
								} else {
									goToAdmin();
								}
							} else {
								goToAdmin();
							}
						} else if (status == 1) {
							if (is_top_admin) {
								// Only the first ten characters, the yyyy-MM-dd part, are parsed;
								// a shorter string makes substring throw, which the outer catch
								// swallows after the dialog was already dismissed.
								String expired_time = detail.optString("expired_time").substring(0, 10);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								Date date = sdf.parse(expired_time);
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								String expird2 = "";
								// Chinese locales get year, month and day with suffix characters,
								// others year/month/day as numbers; Calendar.MONTH is zero-based,
								// hence the + 1.
								String expired_s = calendar.get(Calendar.YEAR) + "年" + ((int) (calendar.get(Calendar.MONTH) + 1)) + "月" + calendar.get(Calendar.DATE) + "日";
								if(!GeneralTools.isZh(getActivity())){
									expired_s =calendar.get(Calendar.YEAR) + "/" + ((int) (calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.DATE);
								}
								// The second date is the expiry plus 14 days; the Chinese form
								// shows only its month and day.
								calendar.add(Calendar.DATE, 14);
								expird2 = (int) (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日";
								if(!GeneralTools.isZh(getActivity())){
									expird2 =calendar.get(Calendar.YEAR) + "/" + ((int) (calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.DATE);
								}
								showDialogWithMessage(getString(ralrano.core.R.string.admin_status_message_1, expired_s, expird2, detail.optString("manage_name"), detail.optString("manage_phone")), true);
							}else{
								goToAdmin();
							}
						} else if (status == 2) {
							if (is_top_admin) {
								String expired_time = detail.optString("expired_time").substring(0, 10);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								Date date = sdf.parse(expired_time);
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								String expired_s = calendar.get(Calendar.YEAR) + "年" + ((int) (calendar.get(Calendar.MONTH) + 1)) + "月" + calendar.get(Calendar.DATE) + "日";
								if(!GeneralTools.isZh(getActivity())){
									expired_s =calendar.get(Calendar.YEAR) + "/" + ((int) (calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.DATE);
								}
								// Whole days until expiry plus 14, truncated and then plus one: if
								// that moment is 3 days and 6 hours away, between_days is 3 and
								// the message shows 4.
								calendar.add(Calendar.DATE, 14);//加14天
								Calendar calendar1 = Calendar.getInstance();
								long time1 = calendar.getTimeInMillis() - calendar1.getTimeInMillis();//时间差时间戳值
								long between_days = time1 / (1000 * 60 * 60 * 24);//换成天数
								String expird2 = String.valueOf(between_days+1);
								showDialogWithMessage(getString(ralrano.core.R.string.admin_status_message_2, expired_s, expird2, detail.optString("manage_name"), detail.optString("manage_phone")), true);
							}else{
								goToAdmin();
							}
						} else if (status == 3) {
							String expired_time = detail.optString("expired_time").substring(0, 10);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date date = sdf.parse(expired_time);
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							String expired_s = calendar.get(Calendar.YEAR) + "年" + ((int) (calendar.get(Calendar.MONTH) + 1)) + "月" + calendar.get(Calendar.DATE) + "日";

							if(!GeneralTools.isZh(getActivity())){
								expired_s =calendar.get(Calendar.YEAR) + "/" + ((int) (calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.DATE);
							}
							showDialogWithMessage(getString(ralrano.core.R.string.admin_status_message_3, expired_s, detail.optString("manage_name"), detail.optString("manage_phone")), false);
						}
					} else {
						Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		
		String url = AppConfig.getHost() + "company/expired_time/?domain=" + AppConfig.getDomain();
		mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000,
                						 true, success, error);
		
	}
	
	/**
	 * NJWIWJ_PACKAGE opens MPSSuperPagerWiwj and all others MPSSuperPager, with the same slide-in
	 * transition.
	 */
	private void goToAdmin(){
    	Intent intent = new Intent(getActivity(), MPSSuperPager.class);
    	if (AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE)) {
    		intent = new Intent(getActivity(), MPSSuperPagerWiwj.class);
		}
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,R.anim.v4_anim_zoomout_95p_3s);
	}
	
	/**
	 * goAdmin decides whether confirming also opens admin; the dialog is dismissed either way.
	 */
	private void showDialogWithMessage(String mesg, final boolean goAdmin){
    	MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(mesg);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dlg) {
				dlg.dismiss();
				if(goAdmin){
					goToAdmin();
				}
			}
		});
        builder.create().show();
    }
    
	@Override
	public void onClick(View v) {
		// Clicks that GKUtils.isFastDoubleClick reports are ignored. Header views are matched
		// first; then the tab and label lists are scanned and each match returns. A fixed-row tab
		// reloads even when already selected, while sticky tabs and both label strips act only on
		// a change.
		if (!GKUtils.isFastDoubleClick()) {
			if(v==mGoAdmin) {
				// Permissions are re-read so a change since initViews applies; an admin goes
				// through the expiry check, a can_plan user goes to MPSMobileTaskPager.
				mIsAdmin = Preferences.getBoolean("admin_permisson", false);
				mIsMobileTask = Preferences.getBoolean("can_plan", false);
				if (mIsAdmin) {
					getAdminStatus();
		        } else  if(mIsMobileTask){
					Intent intent = new Intent(getActivity(), MPSMobileTaskPager.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,R.anim.v4_anim_zoomout_95p_3s);
				}
			} else if (v == mGEIScore || v == mScoreName) {
		        // Needs a loaded score; until getUserScoreInfo has succeeded this click does
		        // nothing.
		        if (mGEIJson != null) {
		            Intent intent = new Intent(getActivity(), MPSGEIPager.class);
	                intent.putExtra("gei_json", mGEIJson.toString());
	                startActivity(intent);
	                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		        }
			} else if (v == mSettingIcon) {
				Intent intent = new Intent(getActivity(), MPSSettingPager.class);
	            startActivity(intent);
	            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else if (v == mScoreDetail) {
				getScoreRulesInfo();
			} else if (v == mUserLayout || v == mName) {
				Intent intent = new Intent(getActivity(), MPSUserSettingPager.class);
		        startActivity(intent);
		        getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else if (v == mCustomLayout) {
				// Client info for the chat screen built by MQIntentBuilder: display name, avatar
				// URL, phone, username and the app name with version; a failed package lookup only
				// leaves out the version entry.
				HashMap<String, String> clientInfo = new HashMap<>();
	        	clientInfo.put("name", AppConfig.getShowName());
	        	clientInfo.put("avatar", Preferences.getString("icon", ""));
	        	clientInfo.put("tel", Preferences.getString("phone", ""));
	        	clientInfo.put("账号", Preferences.getString("username", ""));
	        	try {
		        	PackageManager manager = getActivity().getPackageManager();
		        	PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
		        	String version = info.versionName;
		        	clientInfo.put("来自", getString(ralrano.core.R.string.app_name) + " V" + version);
	        	} catch (PackageManager.NameNotFoundException e) {
	        		e.printStackTrace();
	        	}
	        	Intent intent = new MQIntentBuilder(getActivity())
	            .setCustomizedId(Preferences.getString("u_id", ""))
	            .setClientInfo(clientInfo).build();
	        	//拉起美洽客服
	        	startActivity(intent);
			}
			
			int i;
			for (i = 0; i < mTabs.size(); i++) {
				if (v == mTabs.get(i)) {
					mClickTab = i;
					mClickLable = 0;
					changeTabs(mClickTab);	
					return;
				}
			}
			for (i = 0; i < mTabs_stick.size(); i++) {
				if (v == mTabs_stick.get(i)) {
					if (mClickTab != i) {
						mClickTab = i;
						mClickLable = 0;
						changeTabs(mClickTab);		
					}
					return;
				}
			}
			
			for (i = 0; i < mLables.size(); i++) {
				if (v == mLables.get(i)) {
					if (mClickLable != i) {
						mClickLable = i;
						chandeLable(mClickLable);		
					}
					return;
				}
			}
			for (i = 0; i < mLables_stick.size(); i++) {
				if (v == mLables_stick.get(i)) {
					if (mClickLable != i) {
						mClickLable = i;
						chandeLable(mClickLable);	
					}
					return;
				}
			}
		}
	}
	
	/**
	 * position indexes mCategoryDatas, mLables and mLables_stick together. All three are built from the
	 * same list in the same order.
	 */
	private void chandeLable(int position) {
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
		//如果为0，就是0为全部的id为""
		mLableId = mCategoryDatas.get(position).optString("id");
		// While a load is running no request starts here; mLableId is already updated, so the next
		// getTaskDatas call uses it.
		if (!mIsLoading) {
			getTaskDatas(mLableId, true);	
		}
	}	

	/**
	 * Highlights position in both tab rows, points both URLs at that tab, resets the category to
	 * all and reloads labels and tasks. The reloads sit at the matching index, so they run once; a
	 * category load already in flight makes getCategoryDatas return without loading this tab's
	 * labels.
	 */
	private void changeTabs(int position) {
		mLableId = "";
		
		for (int i = 0; i < mTabs.size(); i++) {
			if (i == position) {
				mUseTaskUrl = mTaskUrls.get(i);
				mUseLableUrl = mLableUrls.get(i);
				getCategoryDatas();
				if (!mIsLoading) {
					getTaskDatas(mLableId, true);	
				}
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
	 * Index of the first row whose id equals taskId, or -1; a null taskId throws inside and also
	 * yields -1.
	 */
	private int getPositionFromTaskId(String taskId) {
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
	 * Like getPositionFromTaskId but skips cpos, so a row never counts as its own dependency;
	 * optString gives "" for a missing id, so id is not null.
	 */
	private int getPositionFromSectionId(String sectionId, int cpos) {
		int position = -1;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				String id = mTaskDatas.get(i).optString("id");
				if (id.equals(sectionId) && i != cpos) {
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
	 * Scans every row's content entries for one whose inner content id matches and returns its
	 * ratio; returns 0 when none matches.
	 */
	private int getTaskRatioFromSectionId(String sectionId) {
		int ratio = 0;
		try {
			for (int i = 0; i < mTaskDatas.size(); i++) {
				JSONArray jsonArr = mTaskDatas.get(i).optJSONArray("content");
				for (int j = 0; j < jsonArr.length(); j++) {
					String id = jsonArr.optJSONObject(j).optJSONObject("content").optString("id");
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
	 * Reloads one row after its task changed. Tabs 1 and 2, and collection rows already in status
	 * 3 or 4, are left alone. The single-object response is wrapped in a page shape so
	 * convertTaskAndHistoryJson can convert it like a list, and the converted row replaces or
	 * removes the entry.
	 */
	private void singleTaskRefresh(String taskId, final boolean hasFireEffect) {
		mRefreshingTaskId = taskId;
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			mRefreshingTaskId = null;
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} else {
			//如果是完成的或者异常的
			int status = mTaskDatas.get(position).optInt("status");
			if (mClickTab == 1 || mClickTab == 2 ||
					(mClickTab == 3 && (status == 3 || status == 4))) {
				mRefreshingTaskId = null;
				if (mDialog != null) {
					mDialog.dismiss();
				}
				return;
			}
			
			Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (response != null) {
						// Page shape expected by the converter: count 1, next and previous as
						// "null", and results holding the one response object.
						JSONObject tmpObj = new JSONObject();
						try {
							tmpObj.put("count", 1);
							tmpObj.put("next", "null");
							tmpObj.put("previous", "null");
							JSONArray jsonArr = new JSONArray();
							jsonArr.put(response);
							tmpObj.put("results", jsonArr);
							JSONObject jsonObj = JSONDataConverter.convertTaskAndHistoryJson(tmpObj);
							if (jsonObj != null) {
								JSONObject newJsonObj = jsonObj.optJSONArray("results").optJSONObject(0);
								// In the collection tab without the effect the row is only
								// replaced, whatever its status.
								if (mClickTab == 3 && !hasFireEffect) {
									mTaskDatas.remove(position);
									mTaskDatas.add(position, newJsonObj);
									mListAdapter.invalidateList();
									return;
								} else {
									int ratio = newJsonObj.optInt("ratio", 0);
									int status = newJsonObj.optInt("status");
									// Completed means ratio 100 or status 3 or 4: every group
									// collapses, the id goes to mDeleteTaskIds before removal, a
									// placeholder fills an emptied list, and categories reload.
									if (ratio == 100 || status == 3 || status == 4) {
										for (int i = 0; i < mTaskDatas.size(); i++) {
											mExpandableList.collapseGroup(i);
										}
		    		            		
		    		            		if (hasFireEffect) {
										
		    		            			// With the effect, invalidateList(position) runs first
		    		            			// and the removal waits 3000 ms on a Handler, reusing
		    		            			// the position captured before the request.
		    		            			mListAdapter.invalidateList(position);
											
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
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
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}, 3000);
		    		            		} else {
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
		    		            		//重新刷新一下分类状态
		    		            		getCategoryDatas();
									} else {
										mTaskDatas.remove(position);
										mTaskDatas.add(position, newJsonObj);
										mListAdapter.invalidateList();
									}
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
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						}
					}
				}
			};
			String url ;
			if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
				url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + taskId + "/";
			}else{
				url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + taskId + "/";
			}
			mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000,
											 true, success, error);
		}
	}
	
	/**
	 * Reads the row at position, so it must run before that row is removed.
	 */
	private void saveRemovedSectionIds(int position) {
		try {
			String taskId = mTaskDatas.get(position).optString("id");
			mDeleteTaskIds.add(taskId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns to tab 0 with the all label and reloads, the same as clicking the first fixed tab.
	 */
	public void changeNewMes() {
		mClickTab = 0;
		mClickLable = 0;
		changeTabs(mClickTab);
	}
	
	/********************************* Listeners ********************************************/
	@Override
	public void onSingleTaskChanged(String taskId) {
		// Refreshes without the delayed removal, so a completed row disappears at once.
		singleTaskRefresh(taskId, false);
	}

	@Override
	public void onSingleTaskConfigChanged(boolean isExam, boolean submit, 
										  int ratio, String submitId) {
		// Only stores the values; onResume acts on them after the next return to this screen.
		mIsExam = isExam;
		mShouldSubmit = submit;
		mSubmitRatio = ratio;
		mSubmitId = submitId;
	}

	/**
	 * Updates the row of a task whose collection state changed. In tabs 1 and 2 the fetched row
	 * replaces the old one; in tab 0 a completed row (ratio 100, status 3 or 4) is removed and
	 * recorded in mDeleteTaskIds, otherwise replaced.
	 */
	@Override
	public void onCollectTaskChanged(final String taskId) {
		mRefreshingTaskId = taskId;
		final int position = getPositionFromTaskId(taskId);
		if (position == -1) {
			mRefreshingTaskId = null;
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} else {
			try {
				// In the collection tab the row is removed locally without a request. The
				// placeholder here shows the empty-collection text.
				if (mClickTab == 3) {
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
					//重新刷新一下分类状态
    				getCategoryDatas();
				} else {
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
									JSONObject jsonObj = JSONDataConverter.convertTaskAndHistoryJson(tmpObj);
									if (jsonObj != null) {
										JSONObject newJsonObj = jsonObj.optJSONArray("results").optJSONObject(0);
										if (mClickTab == 1 || mClickTab == 2) {
											mTaskDatas.remove(position);
		    		            			mTaskDatas.add(position, newJsonObj);
		    		            			mListAdapter.invalidateList();
		    		            			return;
										}
										int ratio = newJsonObj.optInt("ratio", 0);
										int status = newJsonObj.optInt("status");
										if (ratio == 100 || status == 3 || status == 4) {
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
			    		            		//重新刷新一下分类状态
			    		            		getCategoryDatas();
										} else {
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
								if (statusCode == 401 || statusCode == 403) {
									LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
								}
							}
						}
					};
					
					String url ;
					if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
						url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + taskId + "/";
					}else{
						url = AppConfig.getHostV2()  + "notification/learner/usertask/ongoing-plan/" + taskId + "/";
					}
					mRequestHelper.getJSONObject4Get(url, 3 * 60 * 1000,
													 true, success, error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

    @Override
    public void onScrollChanged(SynHorScrollView scrollView, int x, int y, int oldx, int oldy) {
    	// Mirrors one label strip's offset onto the other so both show the same labels when the
    	// overlay takes over.
    	if (scrollView == mScrool) {
        	mScrool_stick.scrollTo(x, y);
        } else if (scrollView == mScrool_stick) {
        	mScrool.scrollTo(x, y);
        }
    }

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Pull-to-refresh reloads the score, stamps the time, collapses all groups and reloads
		// categories and the first page without the wait dialog. When a load is running the task
		// reload is skipped; that load's callbacks end the refresh, and loadMoreDatas starts
		// getTaskDatas itself.
		getUserScoreInfo();
		
		// Current date and time, abbreviated, shown as the pull header's last-updated label.
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
		mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		//收起所有的group
		for (int i = 0; i < mTaskDatas.size(); i++) {
			mExpandableList.collapseGroup(i);
		}

		//调接口
		getCategoryDatas();
		if (!mIsLoading) {
			getTaskDatas(mLableId, false);	
		}
		
	}

	@Override
	public void onHeadChanged(String iconUrl) {
		// Redraws the avatar with the new URL; an empty URL shows the text avatar.
		setUserHeader(iconUrl);
	}
	
}
