/*
 * Shows the user's GEI score above a two-page ViewPager with the score detail page first and the
 * ranking page second. The score, rank and total_count come from the "gei_json" intent extra, and
 * total_count is passed to the rank fragment as an argument. The two tab labels and the pager are
 * kept in step both ways: clicking a label changes the page and restyles both labels, and swiping
 * restyles them in onPageSelected. The back arrow and the back key both close the page through
 * finishActivity, and tapping the user area opens the settings page.
 */
package com.ralrano.model.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.score.GEIScoreDetailFragment;
import com.ralrano.model.score.GEIScoreRankFragment;
import com.ralrano.model.settings.MPSUserSettingPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;

import ralrano.core.component.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * GEI 积分页：积分明细与积分排行
 */
public class MPSGEIPager extends BaseActivity implements View.OnClickListener{
    private RoundedImageView mHeadIcon;      //头像
    private TextView mIcon;
    private TextView mName;              //显示名
    private TextView mGEIScore;
    private ImageView mBack;
    private View mUserLayout;

    private ViewPager mViewPager;

    /**
     * Fixed order: index 0 is the detail fragment and index 1 the rank fragment. The adapter reads
     * this list, and the label styling assumes these same indices.
     */
    private List<Fragment> fragmentList;

    /**
     * The selected label gets the red-line drawable and AppColorConfig.TEXT_COLOR. The other label
     * gets a background colour of 0 (transparent) and grey #525252.
     */
    private TextView mScoreDetailTv;
    private TextView mScoreRankTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v5_gei_pager);

        initDatas();
    }

    /**
     * 初始化View
     */
    private void initDatas(){
        Intent intent = getIntent();
        String geiJson = intent.getStringExtra("gei_json");
        mHeadIcon = (RoundedImageView) findViewById(R.id.tab_mine_icon_headIcon);
        mIcon = (TextView)this.findViewById(R.id.tab_mine_icon_tv);
        mName = (TextView)this.findViewById(R.id.tab_mine_username);
        mGEIScore = (TextView)this.findViewById(R.id.tab_mine_gei_score);
        mScoreDetailTv = (TextView)this.findViewById(R.id.tv_detail);
        mScoreRankTv = (TextView)this.findViewById(R.id.tv_rank);
        mViewPager = (ViewPager)findViewById(ralrano.core.R.id.view_pager);

        // Stays 0 if the JSON cannot be read, so the rank fragment always receives a value.
        int totalCount = 0;

        // A missing or malformed extra, or a missing "score" or "rank" key, throws here. The
        // exception is caught, so the score text is left as the layout set it and totalCount stays
        // 0.
        try {
            JSONObject obj = new JSONObject(geiJson);
            double score = obj.getDouble("score");
            String rank = obj.getString("rank");
            // The score always shows two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
            DecimalFormat df = new DecimalFormat("0.00");
            mGEIScore.setText(getString(R.string.mine_gei_score, df.format(score), rank));
            // optInt gives 0 when the key is absent instead of throwing.
            totalCount = obj.optInt("total_count");
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new GEIScoreDetailFragment());
        Fragment geiScoreRankFragment = new GEIScoreRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("total_count", totalCount);
        // The arguments are set before the fragment reaches the adapter, so the rank page can read
        // total_count when it is created.
        geiScoreRankFragment.setArguments(bundle);
        fragmentList.add(geiScoreRankFragment);
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };
        mViewPager.setAdapter(fragmentPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Called when a swipe or setCurrentItem changes the page; it applies the same
                // label styling as the click handlers.
                if (position == 0) {
                    mViewPager.setCurrentItem(0);
                    mScoreDetailTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
                    mScoreDetailTv.setTextColor(AppColorConfig.TEXT_COLOR);
                    mScoreRankTv.setBackgroundColor(0);
                    mScoreRankTv.setTextColor(Color.parseColor("#525252"));
                } else if (position == 1) {
                    mScoreRankTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
                    mScoreRankTv.setTextColor(AppColorConfig.TEXT_COLOR);
                    mScoreDetailTv.setBackgroundColor(0);
                    mScoreDetailTv.setTextColor(Color.parseColor("#525252"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mName.setText(AppConfig.getShowName());


        //头像
        String headUrl = Preferences.getString("icon", "");
        // With an icon URL, the image view is shown and loaded over HTTP, with user_default_icon
        // passed for each fallback drawable. Without a URL, a text avatar built from the display
        // name is shown instead.
        if (!GeneralTools.isEmpty(headUrl)) { //显示头像
            mHeadIcon.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.GONE);
            //下载头像
            MPSImageLoader.showHttpImage(
                    headUrl, mHeadIcon,
                    R.drawable.user_default_icon,
                    R.drawable.user_default_icon,
                    R.drawable.user_default_icon
            );
        } else { //显示默认头像
            mHeadIcon.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
        }

        mBack = (ImageView) findViewById(R.id.gei_back);
        mBack.setOnClickListener(this);
        mUserLayout = findViewById(R.id.tab_mine_icon_layout);
        mUserLayout.setOnClickListener(this);

        mScoreDetailTv.setOnClickListener(this);
        mScoreRankTv.setOnClickListener(this);
    }

    @Override
    public boolean isUseGestureView() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * overridePendingTransition must run right after finish() to replace the default exit
     * animation. Both the back key and the back arrow close the page through this method.
     */
    public void finishActivity() {
        finish();
        this.overridePendingTransition(com.ralrano.phone.dayu.R.anim.v4_anim_zoomin_100p_3s, com.ralrano.phone.dayu.R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initDatas.
        if (v == mBack) {
            finishActivity();
        } else if (v == mUserLayout) {
            Intent intent = new Intent(MPSGEIPager.this, MPSUserSettingPager.class);
            startActivity(intent);
            overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s); // 从右边进入
        } else if (v == mScoreDetailTv) {
            // The labels are styled here as well because ViewPager does not call onPageSelected
            // when the requested page is already current.
            mViewPager.setCurrentItem(0);
            mScoreDetailTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
            mScoreDetailTv.setTextColor(AppColorConfig.TEXT_COLOR);
            mScoreRankTv.setBackgroundColor(0);
            mScoreRankTv.setTextColor(Color.parseColor("#525252"));
        } else if (v == mScoreRankTv) {
            mViewPager.setCurrentItem(1);
            mScoreRankTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
            mScoreRankTv.setTextColor(AppColorConfig.TEXT_COLOR);
            mScoreDetailTv.setBackgroundColor(0);
            mScoreDetailTv.setTextColor(Color.parseColor("#525252"));
        }
    }
}
