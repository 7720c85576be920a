/*
 * Hosts two switchable screens, a "mine" list and the MPSQAFindFragment browser, in one container,
 * with a search button and an ask-question button in the title bar. Two toggle buttons work as a
 * pair in which one stays checked, and checking one calls switchToFragment. switchToFragment
 * pauses the current screen, adds the target when needed and shows it while hiding the other, with
 * the slide direction chosen by index. Both screens are created in initDatas, but only the mine
 * screen is added there; the find screen is added on its first selection.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;

import java.util.ArrayList;
import java.util.List;

public class MPSQAFragment extends Fragment implements View.OnClickListener {

    public static final String     OPEN_DETAIL          = "open_detail";
    public static final String     OPEN_DETAIL_ID       = "open_detail_id";
    public static final String OPEN_FIND_TAB = "open_find_tab";
    public static final String     OPEN_MINE_TAB        = "open_mine_tab";


    private RelativeLayout         mRootLayout;
    private ToggleButton mMineSwitchBtn;
    private ToggleButton mFindSwitchBtn;
    private MPSQAMineFragment mMineFragment = null;
    private MPSQAFindFragment mFindFragment = null;

    private List<Fragment>         mFragments           = new ArrayList<Fragment>();
    private int mCurrentStepIndex = 0;
    private ImageView              mSearchBtn;
    private TextView mTitleRightBtn;
    private boolean                mDisplayMineTab;
    private boolean                mDisplayFindTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once in onCreate so initDatas can wire the views before onCreateView runs.
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.qa_fragment, null);
        initDatas();
    }

    @Override 
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        // The kept root may still sit in an earlier container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup viewParent  = (ViewGroup) mRootLayout.getParent();
        if (viewParent != null){                                              //这句话也很关键，去掉父视图，防止崩溃
            viewParent.removeView(mRootLayout);  
        }
        return mRootLayout;
    }

    private void initDatas() {
        mSearchBtn = (ImageView) mRootLayout.findViewById(R.id.answer_search_btn);
        mTitleRightBtn = (TextView) mRootLayout.findViewById(R.id.titlebar_right_btn);
        mSearchBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);

        // 特定包名下修改右上角提问按钮背景
        if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
            mTitleRightBtn.setBackgroundResource(R.drawable.ic_v5_qa_ask_icon_qlqx);
        }

        mMineSwitchBtn = (ToggleButton) mRootLayout.findViewById(R.id.mine_switch_btn);
        mFindSwitchBtn = (ToggleButton) mRootLayout.findViewById(R.id.find_switch_btn);
        mMineSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ) {
                    // Checking mine unchecks find; find's listener then does nothing, because mine
                    // is checked.
                    mFindSwitchBtn.setChecked(false);
                    mMineSwitchBtn.setChecked(true);
                    switchToFragment(0);
                } else {
                    // Unchecking mine while find is also unchecked re-checks mine, so one tab
                    // always stays selected.
                    if ( !mFindSwitchBtn.isChecked() ) {
                        mMineSwitchBtn.setChecked(true);
                    }
                }
            }
        });

        mFindSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ) {
                    mFindSwitchBtn.setChecked(true);
                    mMineSwitchBtn.setChecked(false);
                    switchToFragment(1);
                } else {
                    if ( !mMineSwitchBtn.isChecked() ) {
                        mFindSwitchBtn.setChecked(true);
                    }
                }
            }
        });

        // Index 0 is mine and index 1 is find; switchToFragment indexes mFragments with these
        // values.
        mMineFragment = new MPSQAMineFragment();
        mFindFragment = new MPSQAFindFragment();
        mFragments.add(mMineFragment);
        mFragments.add(mFindFragment);

        // Uses the activity's fragment manager, not the child manager, and only the mine screen is
        // added now.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.tab_qa_container, mMineFragment);
        ft.commitAllowingStateLoss();

        // With neither flag set, the else branch checks mine, and its listener calls
        // switchToFragment(0) when the checked state changes.
        if ( mDisplayMineTab ) {
            mMineSwitchBtn.setChecked(true);
            mFindSwitchBtn.setChecked(false);
        } else if ( mDisplayFindTab ) {
            mMineSwitchBtn.setChecked(false);
            mFindSwitchBtn.setChecked(true);
        } else {
            mMineSwitchBtn.setChecked(true);
            mFindSwitchBtn.setChecked(false);
        }

    }

    public void switchToFragment( int index ) {
        Fragment fragment = mFragments.get(index);
        FragmentTransaction ft = getFragmentTransaction( index );
        // onPause and onResume are called directly on the fragment objects, since hide and show
        // alone do not change their lifecycle.
        mFragments.get( mCurrentStepIndex ).onPause();
        if ( fragment.isAdded() ) {
            fragment.onResume();
        } else if ( fragment != mMineFragment ) {
            ft.add(R.id.tab_qa_container, fragment);
        }
        // showFragment commits its own transactions before this transaction is committed.
        showFragment(index);
        ft.commit();
    }

    private void showFragment(int index) {
        // Each fragment gets its own transaction with the same animation, because
        // mCurrentStepIndex changes only after the loop.
        for ( int i = 0 ; i < mFragments.size(); i++ ) {
            Fragment fragment = mFragments.get( i );
            FragmentTransaction ft = getFragmentTransaction(index);
            if (index == i) {
                ft.show(fragment);
            }else{
                ft.hide(fragment);
            }
            ft.commit();
        }
        // Updated last so that getFragmentTransaction compares against the old index.
        mCurrentStepIndex = index;
    }

    private FragmentTransaction getFragmentTransaction( int index ) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Example: moving from 0 to 1 slides right-in and left-out; moving from 1 to 0, or staying
        // on the same index, uses left-in and right-out.
        if ( index > mCurrentStepIndex ) {
            ft.setCustomAnimations(  R.anim.v4_anim_right_in_3s,
                    R.anim.v4_anim_left_out_3s );
        } else {
            ft.setCustomAnimations( R.anim.v4_anim_left_in_3s,
                    R.anim.v4_anim_right_out_3s );
        }
        return ft;
    }

    @Override
    public void onClick(View v) {
        // Search opens the search screen sliding in from the right; the ask button opens the
        // question form sliding up from the bottom.
        if ( v == mSearchBtn ) {
            Intent intent = new Intent(getActivity(), MPSZhiLiaoSearchPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition( R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s );
        } else if ( v == mTitleRightBtn ) {
            Intent intent = new Intent(getActivity(), MPSSendQuestionPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_bottom_in_3s , R.anim.v4_anim_zoomout_95p_3s);
        }
    }
}
