package com.ralrano.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs of a RadioGroup over fragments in one container: the n-th button shows the n-th fragment
 * and hides the others. A fragment is added the first time its tab is chosen and kept afterwards,
 * so its list and position survive tab changes. The first tab is chosen at the start.
 */
public class TabhostFragmentAdapter2 implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;

	public TabhostFragmentAdapter2(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		rgs.setOnCheckedChangeListener(this);
		setSelectFragmentIndex(0);
	}

	/** Chooses the tab at index; an index without a tab changes nothing. */
	public void setSelectFragmentIndex(int index) {
		if (index < 0 || index >= fragments.size() || index >= rgs.getChildCount()) {
			return;
		}
		((RadioButton) rgs.getChildAt(index)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (!fragment.isAdded()) {
					ft.add(fragmentContentId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		// Run now, so a tab chosen right after this one (in the same onCreate) sees it added.
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
	}
}
