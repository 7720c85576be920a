/*
 * Maps each page position straight to the same index of the fragment list. FragmentPagerAdapter
 * finds pages it has already made by position, so reordering the list afterwards would leave the
 * old fragments at those positions.
 */
package com.ralrano.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器：按列表顺序给出各页的Fragment（课程详情的目录页和概要页）
 */
public class PlanTaskManagerPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public PlanTaskManagerPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
