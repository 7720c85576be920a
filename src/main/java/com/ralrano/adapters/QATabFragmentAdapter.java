package com.ralrano.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one per fragment of the list: the tabs of the Q&A find page, and (through
 * the exam screen's FragmentDreamAdapter) the questions of an exam or survey.
 */
public class QATabFragmentAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;

	public QATabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
