/*
 * Hosts a five-page swipeable view of the user's own questions and answers, with five tab labels
 * above it. initData fills mTabs with a new-message page followed by four MPSQAItemFragment lists,
 * all built on the relation endpoint with different filters, and fills mTabTvs with the matching
 * labels. Page changes call switchTabs to recolour the labels. The root layout is inflated once in
 * onCreate and reused, detached from any old parent, by onCreateView.
 */
package com.ralrano.model.zhiliao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;

import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MPSQAMineFragment extends Fragment {
	public static final String TAG = MPSQAMineFragment.class.getSimpleName();
	private LinearLayout mRootLayout;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private SlidingTabStrip mSlidingTabStrip;

	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private List<TextView> mTabTvs = new ArrayList<TextView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRootLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.qa_mine_fragment, null);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	/**
	 * 初始化数据源
	 */
	protected void initData() {
		// Label order must match page order in mTabs, because switchTabs colours mTabTvs by pager
		// position.
		mTabTvs.add ((TextView) mRootLayout.findViewById(R.id.qa_mine_new_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_qs_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_att_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_exe_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_ans_tv));

		// Page 0 is shown first, so its label starts highlighted before any page change happens.
		mTabTvs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

		mSlidingTabStrip =(SlidingTabStrip) mRootLayout.findViewById(R.id.qa_mine_slidingtab);
		mViewPager = (ViewPager) mRootLayout.findViewById(R.id.qa_mine_viewpager);

		mSlidingTabStrip.setSlidingBlockDrawable(getActivity().getResources().getDrawable(R.drawable.v5_sliding_tab_cursor));

		mSlidingTabStrip.setViewPager(mViewPager);


		MPSQANewMessageFragment messageFragment = new MPSQANewMessageFragment();
		mTabs.add(messageFragment);

		// Pages 1 to 4: i values 0 to 2 filter by type 1 to 3, and i value 3 filters by answer=1,
		// all sorted newest update first. For example, i = 2 gives
		// .../social/plane/relation/?type=3&order=-last_update_time.
		for(int i=0;i<4;i++)
		{
			MPSQAItemFragment frg = new MPSQAItemFragment();
			Bundle bundle = new Bundle();

			String qa_url = AppConfig.getHostV2()+"social/plane/relation/";
			if (i == 0) {
				qa_url += "?type=1&order=-last_update_time";
			} else if (i == 1) {
				qa_url += "?type=2&order=-last_update_time";
			} else if (i == 2) {
				qa_url += "?type=3&order=-last_update_time";
			} else if (i == 3) {
				qa_url += "?answer=1&order=-last_update_time";
			}

			bundle.putString(MPSQAItemFragment.QA_URL_KEY, qa_url);
	        // false makes each list open details by the row's plane value and refetch single rows
	        // through the relation detail URL.
	        bundle.putBoolean(MPSQAItemFragment.QA_ISFIND_DATA, false);

	        frg.setArguments(bundle);
			mTabs.add(frg);
		}
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				switchTabs(position);
			}
		});

		/**
		 * ViewPger 适配器
		 */
		mAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager())
		{
			@Override
			public int getCount()
			{
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);

	}

	/**
	 * Gives the label at position the app text colour and greys every other label. A position past
	 * the last label leaves all of them grey.
	 */
	private void switchTabs(int position)
	{
		for (int i = 0;i < mTabTvs.size();i++){
			if(i == position){
				mTabTvs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
			}else{
				mTabTvs.get(i).setTextColor(Color.parseColor("#525252"));
			}
		}
	}

}
