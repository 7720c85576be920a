/*
 * Hosts the main screen: a ViewPager of tab fragments driven by a bottom bar of MainTabView tabs,
 * whose set and order setMainPager picks from the running app package and, for some packages, a
 * stored preference. setMainPager fills the bar, mTabs and mFragments in one order, so the tab at
 * index i in mTabs belongs to page i in mFragments, and the page listener, onClick, changeToMine
 * and the intent-flag jumps all rely on that. onCreate reads the launch flags, builds the pager
 * and schedules a one-shot reminder alarm, while onNewIntent re-reads the flags to switch pages.
 * Each onResume sends three Volley GET requests whose replies set badges on the tabs, and a 401 or
 * 403 reply raises the token-expired alert.
 */
package com.ralrano.model.main.mps5;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnThemeChangeListener;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.TabOpenFragment;
import com.ralrano.model.main.TabToolFragment;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.zhiliao.MPSQAFragment;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.receivers.AlarmsReceiver;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.MainTabView;
import com.ralrano.views.TaskGuideView;
import com.tencent.bugly.beta.Beta;

import ralrano.core.component.BadgeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MPSMainPager extends BaseActivity
        implements android.view.View.OnClickListener, TabActionListener {

    public static final String TAG = MPSMainPager.class.getSimpleName();
    /**
     * Intent extra keys, each read as a boolean that defaults to false. IS_MSG opens the last
     * page, which holds the mine fragment, and OPEN_ZHILIAO opens the page holding the QA
     * fragment.
     */
    public static final String IS_MSG = "open_task_flag";
    public static final String OPEN_HISTORY = "open_history_flag";
    public static final String OPEN_ZHILIAO = "open_zhiliao_flag";

    /**
     * Static, so it is shared by every instance in the process and outlives this activity; the
     * only handling in this class is the clear in onDestroy.
     */
    public static  List<String> mHasSubmitCommentNoticeIds = new ArrayList<String>();

    /**
     * Launch flags taken from the intent extras. onCreate sets all three, while onNewIntent
     * overwrites only mShouldOpenMsg and mShouldOpenZhiliao.
     */
    boolean mShouldOpenHistory;
    boolean mShouldOpenMsg;
    boolean mShouldOpenZhiliao;
    /**
     * Set from the is_first_start_main preference, which counts as true when it has never been
     * written; it decides whether the guide overlay is shown.
     */
    private boolean mIsFirst;
    private LinearLayout mBottomLayout;
    private ViewPager mViewPager;
    private MainTabView mTaskBar;
    private MainTabView mOpenBar;
    private MainTabView mQABar;
    private MainTabView mToolBar;
    private MainTabView mMineBar;
    /**
     * Badges are created unattached in initView and are bound to their tab only when a
     * badge-update method calls setTargetView.
     */
    private BadgeView mTaskBadge;
    private BadgeView mToolBadge;
    private BadgeView mQaBadge;
    private BadgeView mMineBadge;
    /**
     * mTabs and mFragments are parallel lists: setMainPager appends to both in the same order, so
     * the tab at index i selects page i. Both start empty and nothing here clears them, so a
     * second setMainPager call would duplicate every entry.
     */
    private ArrayList<MainTabView> mTabs = new ArrayList<MainTabView>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;

    private MPSTaskFragment mpsTaskFragment;
    private MPSQAFragment mQaFragment;
    private TabToolFragment mToolFragment;
    private TabOpenFragment mOpenFragment;
    private MPSMineFragment mMineFragment;
    private TaskGuideView mGuideView;
    /**
     * Static listener proxy shared across the process. initView adds this activity to it, and
     * onDestroy calls removeAllListeners on the whole proxy rather than removing just this
     * activity.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnThemeChangeListener.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mps5_main_pager);

        // The flags must be read before initView, because initView checks mShouldOpenMsg to jump
        // to the mine page once the adapter is set.
        mShouldOpenHistory = getIntent().getBooleanExtra(OPEN_HISTORY, false);
        mShouldOpenMsg = getIntent().getBooleanExtra(IS_MSG, false);
        mShouldOpenZhiliao = getIntent().getBooleanExtra(OPEN_ZHILIAO, false);

        AppColorConfig.init();

        // 启动Service监听断网
        startService(new Intent(this, NetStateService.class));
        GeneralTools.checkAPKVersion(this);

        // 初始化PUSH SDK
        GeneralTools.initPush(this);

        // initView builds the tabs, fragments and adapter. The page jumps below and in onNewIntent
        // depend on the mViewPager and mFragments that it fills.
        initView();

        // Reschedules the reminder alarm each time this activity is created, cancelling any
        // earlier one first.
        setAlarmData();

        if (mShouldOpenZhiliao) {
            // This selects the page holding the QA fragment, wherever the layout places it. This
            // runs after initView, so it overrides the changeToMine jump made there when both flags
            // are set.
            mViewPager.setCurrentItem(mFragments.indexOf(mQaFragment));
        }

        Beta.checkUpgrade(false, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the two page flags are re-read here; mShouldOpenHistory keeps its onCreate value.
        // The QA flag wins over the message flag, and with neither flag set the pager returns to
        // page 0, which holds the task fragment in every layout.
        mShouldOpenMsg = intent.getBooleanExtra(IS_MSG, false);
        mShouldOpenZhiliao = intent.getBooleanExtra(OPEN_ZHILIAO, false);

        if (mShouldOpenZhiliao) {
            // mQaFragment is added in every setMainPager branch, so indexOf never returns -1 here.
            // Its index is 1, 2 or 3, depending on the layout.
            mViewPager.setCurrentItem(mFragments.indexOf(mQaFragment));
        } else if (mShouldOpenMsg) {
            changeToMine();
        } else {
            mViewPager.setCurrentItem(0);
            // isAdded keeps this from calling into the task fragment before the pager has attached
            // it. When the fragment is not attached, only the page change happens.
            if (mpsTaskFragment.isAdded()) {
                mpsTaskFragment.changeNewTask();
            }
        }
    }

    private VolleyRequestHelper mRequestHelper;

    private void initView() {
        // Registers this activity with the shared static proxy; onDestroy undoes this.
        listeners.addListener(this);
        // One request helper, tagged with TAG, sends all three badge requests issued from
        // onResume.
        mRequestHelper = AppConfig.getRequestHelper(TAG);

        mTaskBadge = new BadgeView(this);
        mToolBadge = new BadgeView(this);
        mQaBadge = new BadgeView(this);
        mMineBadge = new BadgeView(this);

        mGuideView = (TaskGuideView) findViewById(R.id.guide_view);
        // Shows the guide overlay when the preference is true or unset; nothing in this class
        // writes that preference.
        mIsFirst = Preferences.getBoolean("is_first_start_main", true);

        if (mIsFirst) {
            mGuideView.setVisibility(View.VISIBLE);
        } else {
            mGuideView.setVisibility(View.GONE);
        }

        // The tab views below are looked up once and reused. setMainPager later decides which of
        // them appear in the bar and in what order.
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        mViewPager = (ViewPager) findViewById(R.id.tab_viewpager);

        // Each tab gets a checked icon, a normal icon and a label. The task tab is also checked up
        // front, because page 0 shows first and holds the task fragment in every layout, and
        // onPageSelected does not fire for the initial page.
        mTaskBar = (MainTabView) findViewById(R.id.task_bar);
        mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
                R.drawable.ic_v5_tab_task_normal, R.string.tab_task);

        ((mTaskBar)).setCheck(true);
        mQABar = (MainTabView) findViewById(R.id.qa_bar);
        mQABar.setIconAndText(R.drawable.ic_v5_tab_qa_check,
                R.drawable.ic_v5_tab_qa_normal, ralrano.core.R.string.menu_question_answer);

        mToolBar = (MainTabView) findViewById(R.id.tool_bar);
        mToolBar.setIconAndText(R.drawable.ic_v5_tab_tool_check,
                R.drawable.ic_v5_tab_tool_normal, ralrano.core.R.string.super_record_tab_tool);

        mOpenBar = (MainTabView) findViewById(R.id.open_bar);
        mOpenBar.setIconAndText(R.drawable.ic_v5_tab_open_check,
                R.drawable.ic_v5_tab_open_normal, R.string.tab_lenovo);

        mMineBar = (MainTabView) findViewById(R.id.mine_bar);
        mMineBar.setIconAndText(R.drawable.ic_v5_tab_mine_check,
                R.drawable.ic_v5_tab_mine_normal, ralrano.core.R.string.setting_my);

        // The fragments must exist before setMainPager appends them to mFragments. Every instance
        // is created even when the chosen layout leaves it out, such as mOpenFragment in the
        // four-tab layouts.
        mpsTaskFragment = new MPSTaskFragment();
        mQaFragment = new MPSQAFragment();
        mToolFragment = new TabToolFragment();
        mOpenFragment = new TabOpenFragment();
        mMineFragment = new MPSMineFragment();

        // Fixes the tab order. Every later step reads mTabs and mFragments, including the
        // offscreen limit below, which is the page count minus one (4 for five pages, 3 for four),
        // so no page is ever beyond the limit.
        setMainPager();


        // ViewPager preloads all pages
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);

        // Keeps the bar in step with swipes: when a page is selected, the tab at the same index is
        // checked and every other tab is unchecked. Tab clicks also move the pager, so this
        // listener runs for them too.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTabs.size(); i++) {
                    if (position == i) {
                        mTabs.get(i).setCheck(true);
                    } else {
                        mTabs.get(i).setCheck(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The adapter serves the pre-built fragments by index. getCount and getItem read
        // mFragments live, so the list must be complete before setAdapter is called.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };

        mViewPager.setAdapter(mAdapter);

        // The message jump must follow setAdapter, because the pager has no pages to move to until
        // an adapter is set.
        if (mShouldOpenMsg) {
            changeToMine();
        }
    }

    private void setMainPager() {
        // Empties the bar so the chosen tabs can be added back in the order of the branch taken.
        // Every branch puts the task fragment first and the mine fragment last, and the page-0
        // default and changeToMine rely on that.
        mBottomLayout.removeAllViews();
        // These packages share one layout. The open tab appears only when has_open_class is true,
        // and an unset preference counts as false. For example, true gives task, open, QA, tool,
        // mine (mine at 4), and false gives task, QA, tool, mine (mine at 3).
        if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)||
                AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())||
                AppConfig.FINSCHOOL_PACKAGE.equals(AppConfig.getPackage())||
                AppConfig.JSYX_PACKAGE.equals(AppConfig.getPackage())
                ||AppConfig.ROMPY_PACKAGE.equals(AppConfig.getPackage())
                ||AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())){
            // The preference is read once into a local and used for the bar, mTabs and mFragments
            // alike, so all three stay aligned.
            final boolean isHasOpenClass = Preferences.getBoolean("has_open_class", false);
            mBottomLayout.addView(mTaskBar);
            if (isHasOpenClass) {
                mBottomLayout.addView(mOpenBar);
            }
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            if (isHasOpenClass) {
                mTabs.add(mOpenBar);
            }
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);

            // Every tab sends its clicks to onClick, which finds the tab's index in mTabs.
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }

            mFragments.add(mpsTaskFragment);
            if (isHasOpenClass) {
                mFragments.add(mOpenFragment);
            }

            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
            // The early return skips the chain of per-package branches below.
            return;
        }
       // This package always shows the open tab and puts tool before QA, so tool is page 2 and QA
       // is page 3.
       if(AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)){
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mOpenBar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mMineBar);
           mTabs.add(mTaskBar);
           mTabs.add(mOpenBar);
           mTabs.add(mToolBar);
           mTabs.add(mQABar);
           mTabs.add(mMineBar);

           for (int i = 0; i < mTabs.size(); i++) {
               mTabs.get(i).setOnClickListener(this);
           }

           mFragments.add(mpsTaskFragment);
           mFragments.add(mOpenFragment);
           mFragments.add(mToolFragment);
           mFragments.add(mQaFragment);
           mFragments.add(mMineFragment);
        }else
        if(AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)){
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }else  if(AppConfig.getPackage().equals(AppConfig.KASIKORN_PACKAGE)){
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }else  if(AppConfig.getPackage().equals(AppConfig.AURORA_PACKAGE)){
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }  else if(AppConfig.getPackage().equals(AppConfig.NDYY_PACKAGE)){

            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }else if(AppConfig.getPackage().equals(AppConfig.HILLSTONE_PACKAGE)){

            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }  else if(AppConfig.getPackage().equals(AppConfig.DFXY_PACKAGE)){

            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }else if(AppConfig.getPackage().equals(AppConfig.FS_PACKAGE)){
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }else if(AppConfig.getPackage().equals(AppConfig.ZIZHU_PACKAGE)){
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }else if(AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)){

            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);
            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }else if (AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE)) {

            //任务 资讯 服务 知了 个人
            mBottomLayout.addView(mTaskBar);
            // Five tabs with open second and tool before QA, the same order as the earlier
            // five-tab branch, so QA is page 3.
            mBottomLayout.addView(mOpenBar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mOpenBar);
            mTabs.add(mToolBar);
            mTabs.add(mQABar);
            mTabs.add(mMineBar);

            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }

            mFragments.add(mpsTaskFragment);
            mFragments.add(mOpenFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mMineFragment);
        } else if (AppConfig.getPackage().equals(AppConfig.CFSAT_PACKAGE)) {

            //培训考试 问答讨论 实用链接 个人
            mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
                    R.drawable.ic_v5_tab_task_normal, "培训考试");

            // This branch replaces labels set in initView with literal text, which works only
            // because setMainPager runs after those setIconAndText calls. It then builds the plain
            // four-tab order.
            mQABar.setIconAndText(R.drawable.ic_v5_tab_qa_check,
                    R.drawable.ic_v5_tab_qa_normal, "问答讨论");
            mToolBar.setIconAndText(R.drawable.ic_v5_tab_tool_check,
                    R.drawable.ic_v5_tab_tool_normal, "实用链接");

            ((mTaskBar)).setCheck(true);
            mBottomLayout.addView(mTaskBar);

            mBottomLayout.addView(mQABar);

            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);

            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }

            mFragments.add(mpsTaskFragment);

            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        } else if(AppConfig.getPackage().equals(AppConfig.RAINIER_PACKAGE)){
            // Same four-tab order as the plain branches above, so QA is page 1.
            mBottomLayout.addView(mTaskBar);

            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);

            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }
            mFragments.add(mpsTaskFragment);

            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        } else if(AppConfig.getPackage().equals(AppConfig.HISAP_PACKAGE)){
            // Five tabs in the order task, open, tool, QA, mine; the next branch repeats this
            // order.
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mOpenBar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mOpenBar);
            mTabs.add(mToolBar);
            mTabs.add(mQABar);
            mTabs.add(mMineBar);

            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }

            mFragments.add(mpsTaskFragment);
            mFragments.add(mOpenFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mMineFragment);

        } else if(AppConfig.getPackage().equals(AppConfig.HULI_PACKAGE)){
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mOpenBar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mOpenBar);
            mTabs.add(mToolBar);
            mTabs.add(mQABar);
            mTabs.add(mMineBar);

            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }

            mFragments.add(mpsTaskFragment);
            mFragments.add(mOpenFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mMineFragment);

        }else if (AppConfig.getPackage().equals(AppConfig.DANGJIAN_PACKAGE)) {
            //在线学习 党建资讯 常用链接 互动社区 个人
            mTaskBar.setIconAndText(R.drawable.ic_v5_tab_task_check,
                    R.drawable.ic_v5_tab_task_normal, "在线学习");
            // Besides the task, QA and tool labels, this branch also relabels the open tab, then
            // uses the five-tab order with QA at page 3.
            mOpenBar.setIconAndText(R.drawable.ic_v5_tab_open_check,
                    R.drawable.ic_v5_tab_open_normal, "党建资讯");

            mQABar.setIconAndText(R.drawable.ic_v5_tab_qa_check,
                    R.drawable.ic_v5_tab_qa_normal, "互动社区");
            mToolBar.setIconAndText(R.drawable.ic_v5_tab_tool_check,
                    R.drawable.ic_v5_tab_tool_normal, "常用链接");
            mBottomLayout.addView(mTaskBar);
            mBottomLayout.addView(mOpenBar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            mTabs.add(mOpenBar);
            mTabs.add(mToolBar);
            mTabs.add(mQABar);
            mTabs.add(mMineBar);

            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }

            mFragments.add(mpsTaskFragment);
            mFragments.add(mOpenFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mQaFragment);
            mFragments.add(mMineFragment);

        }else {
            // Any package not matched above falls back to the same optional-open-tab layout as the
            // first group.
            final boolean isHasOpenClass = Preferences.getBoolean("has_open_class", false);
            mBottomLayout.addView(mTaskBar);
            if (isHasOpenClass) {
                mBottomLayout.addView(mOpenBar);
            }
            mBottomLayout.addView(mQABar);
            mBottomLayout.addView(mToolBar);
            mBottomLayout.addView(mMineBar);
            mTabs.add(mTaskBar);
            if (isHasOpenClass) {
                mTabs.add(mOpenBar);
            }
            mTabs.add(mQABar);
            mTabs.add(mToolBar);
            mTabs.add(mMineBar);

            for (int i = 0; i < mTabs.size(); i++) {
                mTabs.get(i).setOnClickListener(this);
            }

            mFragments.add(mpsTaskFragment);
            if (isHasOpenClass) {
                mFragments.add(mOpenFragment);
            }

            mFragments.add(mQaFragment);
            mFragments.add(mToolFragment);
            mFragments.add(mMineFragment);
        }

    }

    public void changeToMine() {
        // The mine fragment is added last in every layout, so the last index reaches it for any
        // tab count, e.g. 4 with five pages or 3 with four. isAdded skips changeNewMes when the
        // fragment is not yet attached, as when initView calls this right after setAdapter.
        mViewPager.setCurrentItem(mFragments.size() - 1);

        if (mMineFragment.isAdded()) {
            mMineFragment.changeNewMes();
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against mTabs, checks that tab, unchecks the rest
        // and moves the pager to the same index. A view not in mTabs unchecks every tab without
        // moving the pager.
        for (int i = 0; i < mTabs.size(); i++) {
            if (v == mTabs.get(i)) {
                mTabs.get(i).setCheck(true);
                mViewPager.setCurrentItem(i);
            } else {
                mTabs.get(i).setCheck(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The three requests are independent and run on each resume to refresh the tool, QA, task
        // and mine badges; their replies can arrive in any order.
        checkToolStatusRequest();
        getWendaNewReplyCount();
        getTaskAndMsgCount();
    }

    @Override
    public void onTabTaskCountChanged() {
        // A reported change in task count refetches both counts, since a single request returns
        // both.
        getTaskAndMsgCount();
    }

    @Override
    public void onTabNewsStatusChanged(boolean newsStatus) {

    }

    @Override
    public void onTabToolStatusChanged(boolean toolStatus) {
        // For this one package the tool badge stays hidden whatever toolStatus is.
        if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            // Kooko的工具标签一直不显示红点
            mToolBadge.setVisibility(View.GONE);
        } else {
            // false hides the badge. true shows a large dot whose margin is half the tab width
            // minus half the icon width minus the badge radius: a 144px tab, 48px icon and 8px
            // radius give 72 - 24 - 8 = 40. The widths read 0 until layout has run.
            if (!toolStatus) {
                mToolBadge.setVisibility(View.GONE);
            } else {
                mToolBadge.setBadgeDot(BadgeView.DotType.LARGE);
                int width = mToolBar.getWidth();
                int badgeRadius = mToolBadge.getBadgeRadius();
                int margin = width / 2 - mToolBar.getIconView().getWidth() / 2
                        - badgeRadius;
                mToolBadge.setBadgePxMargin(0, 10, margin, 0);
                mToolBadge.setTargetView(mToolBar);
            }
        }
    }

    @Override
    public void onTabFindStatusChanged(boolean toolStatus) {
    }

    @Override
    public void onTabQAStatusChanged(boolean QAStatus) {
        // Same placement rule as the tool badge: a 120px tab, 40px icon and 6px radius give 60 -
        // 20 - 6 = 34.
        if (!QAStatus) {
            mQaBadge.setVisibility(View.GONE);
        } else {
            mQaBadge.setBadgeDot(BadgeView.DotType.LARGE);
            int width = mQABar.getWidth();
            int badgeRadius = mQaBadge.getBadgeRadius();
            int margin = width / 2 - mQABar.getIconView().getWidth() / 2
                    - badgeRadius;
            mQaBadge.setBadgePxMargin(0, 10, margin, 0);
            mQaBadge.setTargetView(mQABar);
        }
    }

    @Override
    public void onTabMineStatusChanged() {
        // Changes on the mine tab refetch the combined task and message counts.
        getTaskAndMsgCount();
    }

    /**
     * Shows the number itself rather than a dot, and pulls the badge in by an extra third of its
     * radius. With a 144px tab, 48px icon and 9px radius, minus is 9 / 3 = 3 and the margin is 72
     * - 24 - 9 - 3 = 36. Zero is passed straight to setBadgeCount; this method never hides the
     * badge.
     */
    private void setTaskCount(int count) {
        mTaskBadge.setBadgeCount(count);
        int width = mTaskBar.getWidth();
        int badgeRadius = mTaskBadge.getBadgeRadius();
        int minus = badgeRadius / 3;
        int margin = width / 2 - mTaskBar.getIconView().getWidth() / 2
                - badgeRadius - minus;
        mTaskBadge.setBadgePxMargin(0, 2, margin, 0);
        mTaskBadge.setTargetView(mTaskBar);
    }

    private void setMsgCount(int count) {
        // Zero hides the mine-tab dot and clears the task fragment's message badge. Any other
        // count, negative ones included, shows a plain dot on the mine tab and gives the task
        // fragment the actual number.
        if (count == 0) {
            mMineBadge.setVisibility(View.GONE);
            if (mpsTaskFragment != null) {
                mpsTaskFragment.setmMsgBadge(0);
            }

        } else {
            mMineBadge.setVisibility(View.VISIBLE);
            mMineBadge.setBadgeDot(BadgeView.DotType.LARGE);
            int width = mMineBar.getWidth();
            int badgeRadius = mMineBadge.getBadgeRadius();
            int margin = width / 2 - mMineBar.getIconView().getWidth() / 2
                    - badgeRadius;
            mMineBadge.setBadgePxMargin(0, 10, margin, 0);
            mMineBadge.setTargetView(mMineBar);

            if (mpsTaskFragment != null) {
                mpsTaskFragment.setmMsgBadge(count);
            }
        }
    }

    public void getTaskAndMsgCount() {
        // Both counts come from one reply. optInt yields 0 for a missing or unparseable key, so a
        // reply without task_count or message_count treats that count as zero.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    GeneralTools.dazhi("任务数量---" + response.toString());

                    int task_count = response.optInt("task_count");
                    setTaskCount(task_count);

                    int msg_count = response.optInt("message_count");
                    setMsgCount(msg_count);
                }
            }
        };

        // Only HTTP 401 and 403 are acted on, by showing the token-expired alert. Other errors,
        // and errors without a network response, are ignored, and the badges keep their last
        // state.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                MPSMainPager.this);
                    }
                }
            }
        };
        String url = AppConfig.getHostV2() + "notification/learner/homepage/info/new/";
        mRequestHelper.getJSONObject4Get(url,
                3 * 60 * 1000, true, successListener, errorListener);
    }

    private void checkToolStatusRequest() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // updated defaults to false, so a reply without it hides the tool badge.
                    boolean status = response.optBoolean("updated", false);
                    onTabToolStatusChanged(status);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                MPSMainPager.this);
                    }
                }
            }
        };

        String httpUrl = AppConfig.getHost() + "toolkit/tool/check-status/";
        mRequestHelper.getJSONObject4Get(httpUrl,
                3 * 60 * 1000, true, success, error);
    }

    public void getWendaNewReplyCount() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // A count above 0 turns the QA dot on; 0, a negative value or a missing
                        // key turns it off. Any exception thrown while updating the badge is
                        // printed rather than propagated.
                        int count = response.optInt("count");
                        if (count > 0) {
                            onTabQAStatusChanged(true);
                        } else {
                            onTabQAStatusChanged(false);
                        }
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
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                MPSMainPager.this);
                    }
                }
            }
        };
        String httpUrl = AppConfig.getHostV2() + "social/plane/news/";
        mRequestHelper.getJSONObject4Get(httpUrl,
                3 * 60 * 1000, true, success, error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are static and would otherwise keep their state after this activity is gone.
        listeners.removeAllListeners();
        mHasSubmitCommentNoticeIds.clear();
    }
    private void setAlarmData(){

        // The preference holds the reminder time as minutes since midnight, with -1 meaning unset.
        // For example, 1290 gives hours 1290 / 60 = 21 and min 1290 % 60 = 30, which is 21:30.
        // When it is unset, 21:00 is used and 1260 is stored, so later launches read the same
        // time.
        int seconds = Preferences.getInt("my_alarm_id", -1);
        int hours = 21;
        int min = 0;
        if(seconds!=-1){
            hours = seconds/60;
            min = seconds%60;
        }else{
            Preferences.putInt("my_alarm_id",21*60+0);
        }
        // Builds today's date at that time with seconds and milliseconds zeroed, so the trigger
        // falls exactly on the minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY,hours);
        c.set(Calendar.MINUTE,min);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        // AlarmManager只触发一次，今天的时间已过则定到明天同一时间
        if(c.getTimeInMillis() < System.currentTimeMillis()){
            // Calendar.add rolls the month and year as needed, e.g. a past time on the last day of
            // a month moves to the first day of the next month.
            c.add(Calendar.DATE, 1);
        }
        // Cancelling first removes any alarm left from an earlier launch. The intent built there
        // has the same action, component and request code 0 as the one below, so the two
        // PendingIntents match.
        removeAlarmManager(this);
        Intent intent = new Intent("com.ralrano.phone.dayu.action.alarm.receiver").setClass(this, AlarmsReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device. This is a single alarm, and
        // nothing in this class repeats it the next day.
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);

    }

    /**
     * Builds the same broadcast PendingIntent as setAlarmData. PendingIntent matching compares
     * action, component and request code, so cancel removes the alarm scheduled there.
     */
    public void removeAlarmManager(Context ctx){
        Intent intent = new Intent("com.ralrano.phone.dayu.action.alarm.receiver").setClass(this, AlarmsReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }
}
