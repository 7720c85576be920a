/*
 * Hosts a two-tab question-and-answer screen whose checked toggle decides which of two fragments
 * shows in one container. Intent extras choose the starting tab and can ask for a detail page to
 * open on top at first launch. The toggle listeners keep exactly one tab checked and call
 * switchToFragment, which shares mFragments and mCurrentStepIndex with showFragment and
 * getFragmentTransaction. The title bar's back button closes the screen and its right button opens
 * the question-sending page.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.dayu.R;

import java.util.ArrayList;
import java.util.List;

public class MPSQAPager extends BaseActivity implements View.OnClickListener {

	public static final String OPEN_DETAIL = "open_detail";
	public static final String OPEN_DETAIL_ID = "open_detail_id";
	public static final String OPEN_FIND_TAB = "open_find_tab";
	public static final String OPEN_MINE_TAB = "open_mine_tab";

	private MPSQAMineFragment mMineFragment = null;
	private MPSQAFindFragment mFindFragment = null;

	private ImageView mTitleBackBtn;
	private TextView mTitleRightBtn;
	private ToggleButton mFindSwitchBtn;
	private ToggleButton mMineSwitchBtn;


	/**
	 * Order matters: index 0 is the Mine fragment and index 1 the Find fragment, matching the
	 * indexes passed by the two toggle listeners.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Index of the fragment shown last; getFragmentTransaction compares against it to pick the
	 * slide direction, so it is updated only after the transactions are built.
	 */
	private int mCurrentStepIndex = 0;
	
	private boolean mDisplayMineTab;
	private boolean mDisplayFindTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qa_pager);
		
		// Both extras default to false; if both are true, the Mine tab wins in the check further
		// down.
		mDisplayFindTab  = getIntent().getBooleanExtra(OPEN_FIND_TAB, false);		
		mDisplayMineTab  = getIntent().getBooleanExtra(OPEN_MINE_TAB, false);		
		
		mTitleBackBtn = (ImageView)findViewById(R.id.task_title_left_back_btn);
		mTitleRightBtn = (TextView)findViewById(R.id.titlebar_right_btn);

		mTitleBackBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);

		mMineSwitchBtn = (ToggleButton)findViewById(R.id.mine_switch_btn);
		mFindSwitchBtn = (ToggleButton)findViewById(R.id.find_switch_btn);

		mMineSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking one toggle unchecks the other, which fires the other listener with
				// false; that listener sees this toggle checked and does nothing. Example: tapping
				// Find while Mine is checked runs the Find branch, and Mine's false callback finds
				// Find checked, so only switchToFragment(1) runs.
				if(isChecked){
					mFindSwitchBtn.setChecked(false);
					mMineSwitchBtn.setChecked(true);
					switchToFragment(0);
				}else{
					// Unchecking the only checked toggle re-checks it, so at least one tab always
					// stays selected.
					if(!mFindSwitchBtn.isChecked()){
						mMineSwitchBtn.setChecked(true);
					}
				}
			}
		});

		mFindSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mFindSwitchBtn.setChecked(true);
					mMineSwitchBtn.setChecked(false);
					switchToFragment(1);
				}else{
					if(!mMineSwitchBtn.isChecked()){
						mFindSwitchBtn.setChecked(true);
					}
				}
			}
		});

		mMineFragment = new MPSQAMineFragment();
		mFindFragment = new MPSQAFindFragment();
		mFragments.add(mMineFragment);
		mFragments.add(mFindFragment);

		// Fragments the manager restores after recreation are removed, so only the two new
		// instances built above live in the container.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments!=null && fragments.size()>0){
			for(Fragment frg:fragments){
				ft.remove(frg);
			}
		}
		// Only the Mine fragment is added now; the Find fragment is added on its first
		// switchToFragment(1).
		ft.add(R.id.tab_task_content_container, mMineFragment);
		ft.commitAllowingStateLoss();

		// Setting the checked state fires the listeners above, so the chosen tab is switched to
		// through the same path as a user tap.
		if(mDisplayMineTab){
			mMineSwitchBtn.setChecked(true);
			mFindSwitchBtn.setChecked(false);
		}else if(mDisplayFindTab){
			mMineSwitchBtn.setChecked(false);
			mFindSwitchBtn.setChecked(true);
		}else{
			mMineSwitchBtn.setChecked(true);
			mFindSwitchBtn.setChecked(false);			
		}

		boolean shouldOpenDetail = getIntent().getBooleanExtra(OPEN_DETAIL, false);
		// The detail page opens only on a fresh launch, so recreation does not open it again; the
		// id defaults to 0 when the extra is absent.
		if(shouldOpenDetail && savedInstanceState == null){
			int detailId = getIntent().getIntExtra(OPEN_DETAIL_ID, 0);
			Intent intent=new Intent(this, MPSZhiLiaoDetailPager.class);
			intent.putExtra("dataid", detailId);
			startActivity(intent);			
		}
	}

	public void switchToFragment(final int index){
		Fragment fragment = mFragments.get(index);
		FragmentTransaction ft = getFragmentTransaction(index);
		// Pauses the fragment currently shown, read before showFragment updates mCurrentStepIndex.
		mFragments.get(mCurrentStepIndex).onPause();
		
		if(fragment.isAdded()){
			fragment.onResume();
		}else{
			ft.add(R.id.tab_task_content_container,fragment);				
		}
		// The show and hide transactions commit inside showFragment, before the add transaction
		// built above commits.
		showFragment(index);
		ft.commit();
	}

	private void showFragment(final int index){
		for(int i=0;i<mFragments.size();i++){
			Fragment fragment = mFragments.get(i);
			// Each fragment gets its own transaction, all animated in the same direction because
			// mCurrentStepIndex is still the old value throughout the loop.
			FragmentTransaction ft = getFragmentTransaction(index);

			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}

		mCurrentStepIndex = index;
	}

	private FragmentTransaction getFragmentTransaction(final int index){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// A higher index slides in from the right: going from 0 to 1 uses right-in and left-out,
		// going from 1 to 0 the mirrored pair; an equal index takes the else branch.
		if(index > mCurrentStepIndex){
			ft.setCustomAnimations(R.anim.v4_anim_right_in_3s,R.anim.v4_anim_left_out_3s);
		}else{
			ft.setCustomAnimations(R.anim.v4_anim_left_in_3s,R.anim.v4_anim_right_out_3s);
		}
		return ft;
	}	

	public void onBackPressed() {
		finishActivity();
	}

	public void finishActivity() {
		finish();
		// Called right after finish so the exit uses these animations instead of the default
		// transition.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBackBtn){
			finishActivity();
		}else if(v == mTitleRightBtn){
			Intent intent = new Intent(this	,MPSSendQuestionPager.class);
			startActivity(intent);		
			// The new page slides up from the bottom while this one shrinks slightly behind it.
			overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

}
