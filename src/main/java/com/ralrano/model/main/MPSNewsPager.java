/*
 * Hosts the news list in a single container, using the Zizhu fragment when the app package is
 * ZIZHU_PACKAGE and the standard news fragment otherwise. When the intent asks for it, the
 * activity opens the news detail page for a given id on first creation. The back key first returns
 * the Zizhu fragment from its detail view to the list before closing the activity.
 */
package com.ralrano.model.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.model.news.MPSNewsFragment;
import com.ralrano.model.news.MPSNewsZizhuFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;

import java.util.List;

/**
 * 订阅页面
 */
public class MPSNewsPager extends BaseActivity{


    private MPSNewsFragment mNewsFragment = null;
    private MPSNewsZizhuFragment mFragment = null;
    /**
     * Intent extra keys read in onCreate to decide whether to open a news detail page directly.
     */
    public static final String  OPEN_DETAIL = "open_detail";
    public static final String  OPEN_NEWS_ID = "open_news_id";
    public static final String OPEN_NEWS_COMMENT_COUNT = "open_news_comment_count";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_pager);
        // 要实例化的fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // After the activity is recreated, the fragment manager brings back the old fragments.
        // Removing them in the same transaction keeps two copies from stacking in the container.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragmentTransaction.remove(fragment);
            }
        }
        // Only one of mFragment and mNewsFragment is set, and the other stays null. onBackPressed
        // tests the same package condition before using mFragment.
        if(AppConfig.getPackage().equals(AppConfig.ZIZHU_PACKAGE)){
            mFragment = (MPSNewsZizhuFragment) Fragment.instantiate(MPSNewsPager.this, MPSNewsZizhuFragment.class.getCanonicalName());
            fragmentTransaction.add(R.id.tab_task_content_container, mFragment);
        }else{
            mNewsFragment = (MPSNewsFragment) Fragment.instantiate(MPSNewsPager.this, MPSNewsFragment.class.getCanonicalName());
            fragmentTransaction.add(R.id.tab_task_content_container, mNewsFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

        boolean isOpenDetail = getIntent().getBooleanExtra(OPEN_DETAIL, false);
        // Checking savedInstanceState keeps the detail page from opening again when the activity
        // is recreated. Missing ids default to 0.
        if(isOpenDetail && savedInstanceState == null){
            int newsId = getIntent().getIntExtra(OPEN_NEWS_ID, 0);
            int commentCount = getIntent().getIntExtra(MPSNewsPager.OPEN_NEWS_COMMENT_COUNT, 0);
            Intent detailIntent = new Intent(MPSNewsPager.this, MPSNewsDetailPager.class);
            Bundle bundle = new Bundle();
            bundle.putInt("news_id", newsId);
            bundle.putInt("news_comment_count", commentCount);
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        }
    }



    @Override
    public boolean isUseGestureView() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if(AppConfig.getPackage().equals(AppConfig.ZIZHU_PACKAGE)){
            // When the fragment is showing its detail view (mIsShow), back returns it to the list
            // instead of closing the activity.
            if(mFragment.mIsShow){
                mFragment.backTolist();
            }else{
                finishActivity();
            }
        }else{
            finishActivity();
        }



    }

    public void finishActivity() {
        finish();
        this.overridePendingTransition(com.ralrano.phone.dayu.R.anim.v4_anim_zoomin_100p_3s, com.ralrano.phone.dayu.R.anim.v4_anim_right_out_3s);
    }
}
