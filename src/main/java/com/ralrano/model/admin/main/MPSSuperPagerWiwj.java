/*
 * Hosts four tab fragments through TabhostFragmentAdapter2 and, on the first launch only, a guide
 * overlay that the user steps through with its buttons. Each step click starts a cloud animation
 * and a guide animation. The guide animation waits 300 ms on the UI thread, then a GuideAnimThread
 * grows three lines in SuperHomeGuideView and finally posts a message to the main-thread handler,
 * which swaps the status image. The volatile mShouldDraw flag is shared by the UI thread and that
 * worker: clearing it cancels a running draw at its next check. mContext holds the live activity
 * between onCreate and onDestroy.
 */
package com.ralrano.model.admin.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.adapters.TabhostFragmentAdapter2;
import com.ralrano.app.BaseActivity;
import com.ralrano.graph.SuperHomeGuideView;
import com.ralrano.model.admin.content.SuperTabContentFragment;
import com.ralrano.model.admin.history.SuperTabHistoryFragment;
import com.ralrano.model.admin.member.SuperTabUserFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class MPSSuperPagerWiwj extends BaseActivity implements View.OnClickListener {

	public static final String TAG = MPSSuperPagerWiwj.class.getSimpleName();
	public static Context mContext = null;

	private SuperHomeGuideView mGuideAnimView;
	private ImageView mGuideStatusImg;
	private TextView mGuideIgnoreBtn;
	private ImageView mGuideLeftBtn;
	private RelativeLayout mGuideRootView;
	private TextView mGuideDescription;
	private ImageView mGuideCenterCloud;
	private ImageView mGuideRightCloud;
	private ImageView mGuideLeftCloud;
	private ImageView mGuideRightBtn;
	private TextView mGuideRightFinishBtn;
	/**
	 * Written on the UI thread and polled by GuideAnimThread, so it is volatile; false stops every
	 * stage loop and the final handler message.
	 */
	private volatile boolean mShouldDraw;
	/**
	 * Guide step state: -1 is the welcome page, then 2, 1, 3 going forward. It is static, so
	 * onCreate resets it to -1.
	 */
	private static int mCurrentIndex = -1;
	// cycles 0 -> 1 -> 2 -> 3 -> 0, one cloud movement per step
	private static int mCloudAnimType = 0;

	/**
	 * Progress and target lengths, in pixels, of the three guide lines; the worker thread raises
	 * each offset by one until it reaches its length.
	 */
	private int mTopLineOffset = 1;
	private int mCenterLineOffset = 1;
	private int mBottomLineOffset = 1;
	private int mTopLineLength = 0;
	private int mCenterLineLength = 0;
	private int mBottomLineLength = 0;
	private int mScreenWidth;
	private RadioGroup mTabGroups;
	
	/**
	 * Animation indexes; they double as the handler's message codes, and CREATE_ANIM_IDX also
	 * serves as a tab index in onClick.
	 */
	private static final int HOME_ANIM_IDX = 0;
	private static final int RECORD_ANIM_IDX = 1;
	private static final int CREATE_ANIM_IDX = 2;
	private static final int USER_ANIM_IDX = 3;
	
	private SuperAddFragment mHomeFragment;
	private SuperTabHistoryFragment mRecordFragment;
	private SuperTabContentFragment mContentFragment;
	private SuperTabUserFragment mUserFragment;
	private TabhostFragmentAdapter2 mTabAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_pager_wiwj);
		mContext = this;
		mScreenWidth = GeneralTools.getScreenWidth(this);
		mTabGroups = (RadioGroup) findViewById(R.id.super_tabs);
		mGuideRootView = (RelativeLayout) findViewById(R.id.super_guide_layout);
		mGuideAnimView = (SuperHomeGuideView) findViewById(R.id.guide_anim_view);
		mGuideStatusImg = (ImageView) findViewById(R.id.super_guide_status_img);
		mGuideIgnoreBtn = (TextView) findViewById(R.id.super_guide_ignore_btn);
		
		mGuideDescription = (TextView) findViewById(R.id.super_guide_description);
		mGuideCenterCloud = (ImageView) findViewById(R.id.super_guide_center_cloud);
		mGuideLeftCloud = (ImageView) findViewById(R.id.super_guide_left_cloud);
		mGuideRightCloud = (ImageView) findViewById(R.id.super_guide_right_cloud);
		mGuideLeftBtn = (ImageView) findViewById(R.id.super_guide_left_btn);
		mGuideRightBtn = (ImageView) findViewById(R.id.super_guide_right_btn);
		mGuideRightFinishBtn = (TextView) findViewById(R.id.super_guide_right_finish_btn);

		this.mShouldDraw = false;
		// The step index is static and may keep a value from an earlier instance, so it must be
		// reset before any guide click.
		this.mCurrentIndex = -1;

		boolean isFirstStartSuper = Preferences.getBoolean(
				"is_first_start_super", true);

		if (isFirstStartSuper) {
			this.mGuideRootView.setVisibility(View.VISIBLE);
			// The flag is cleared as soon as the guide is shown, so the guide never appears again
			// even if the user leaves without finishing it.
			Preferences.putBoolean("is_first_start_super", false);

			if(AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
				this.mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_eduqx);
			}
			
		} else {
			this.mGuideRootView.setVisibility(View.GONE);
		}

		// set listeners
		this.mGuideRootView.setOnClickListener(this);
		this.mGuideCenterCloud.setOnClickListener(this);
		this.mGuideRightFinishBtn.setOnClickListener(this);

		// set full window left bottom circle view
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);
		// Both the status image and the animation view share this square, screen-wide layout,
		// pinned to the bottom of the parent, so their drawings line up.
		lyp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mGuideStatusImg.setLayoutParams(lyp);
		mGuideAnimView.setLayoutParams(lyp);
		
		// set buttons click events
		this.mGuideIgnoreBtn.setOnClickListener(this);
		this.mGuideLeftBtn.setOnClickListener(this);
		this.mGuideRightBtn.setOnClickListener(this);
		
		mHomeFragment = new SuperAddFragment();
		mRecordFragment = new SuperTabHistoryFragment();
		mUserFragment = new SuperTabUserFragment();
		mContentFragment = new SuperTabContentFragment();
		
		// The order fixes the tab indexes: 0 home, 1 record history, 2 user, 3 content.
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(mHomeFragment);
		fragments.add(mRecordFragment);
		fragments.add(mUserFragment);
		fragments.add(mContentFragment);
		
		mTabAdapter = new TabhostFragmentAdapter2(this, fragments, R.id.super_content_frame, mTabGroups);
		
		// Opening from a pushed material jumps to the content tab at index 3. If both extras are
		// set, the later check wins and the record tab is shown.
		boolean pushMaterial = getIntent().getBooleanExtra("push_material", false);
		if (pushMaterial) {
			switchToFragmentIndex(3);
		}
		
		boolean from_jpush_mobiletask = getIntent().getBooleanExtra("from_jpush_mobiletask", false);
		if (from_jpush_mobiletask) {
			switchToFragmentIndex(1);
		}
	}
	
	/**
	 * Hides the guide before changing tabs, so a tab chosen from code is never covered by the
	 * overlay.
	 */
	public void switchToFragmentIndex(int index) {
		mGuideRootView.setVisibility(View.GONE);
		mTabAdapter.setSelectFragmentIndex(index);
	}
	
	public SuperTabUserFragment getUserFragment() {
		return mUserFragment;
	}
	
	private boolean isBackKeyEnable = true;
	
	/**
	 * When back is disabled through setBackKeyEnable(false), the press is ignored, because super
	 * is never called.
	 */
	@Override
	public void onBackPressed() {
		if (isBackKeyEnable) {
			finish();
			overridePendingTransition(
					R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		}	
	}
	
	@Override
	protected void onDestroy() {
		mContext = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Returns early while GKUtils reports a fast double click, so a quick tap cannot advance
		// the guide two steps or start overlapping animations.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		
		if (v == mGuideIgnoreBtn) {

			// Clearing the flag lets a running GuideAnimThread exit its loops without posting an
			// image change to the hidden overlay.
			mShouldDraw = false;
			mGuideRootView.setVisibility(View.GONE);

		} else if (v == mGuideLeftBtn) {
			
			startCloudAnimator();
			pressGuideLeftBtn();

		} else if (v == mGuideRightBtn) {
			
			startCloudAnimator();
			pressGuideRightBtn();
			
		} else if (v == mGuideRootView || v == mGuideCenterCloud) {

			startCloudAnimator();
			pressGuideRightBtn();
			
		} else if (v == mGuideRightFinishBtn) {
			
			mShouldDraw = false;
			mGuideRootView.setVisibility(View.GONE);
			// The finish button selects tab index 2, which in the list built in onCreate is the
			// user fragment.
			mTabAdapter.setSelectFragmentIndex(CREATE_ANIM_IDX);
		}
	}

	/**
	 * Steps the guide backwards. From 2 it returns to the welcome page (-1), and for that page it
	 * resets the view and the image without starting an animation. From 1 it replays the home
	 * animation and sets the state to 2. From 3 it replays the record animation and sets the state
	 * to 1.
	 */
	private void pressGuideLeftBtn() {
		
		if (mCurrentIndex == CREATE_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.GONE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			
			mCurrentIndex = -1;
			this.mShouldDraw = false;
			mGuideAnimView.reset();

			mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_0);

			if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
				mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_eduqx);
			} else {
				mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_welcome_des));
			}

		} else if (mCurrentIndex == RECORD_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);

			startGuideAnimator(HOME_ANIM_IDX);
			mCurrentIndex = CREATE_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_create_des));

		} else if (mCurrentIndex == HOME_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);

			startGuideAnimator(RECORD_ANIM_IDX);
			mCurrentIndex = RECORD_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));

		} else if (mCurrentIndex == USER_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			
			startGuideAnimator(RECORD_ANIM_IDX);
			mCurrentIndex = RECORD_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));
		}
	}
	
	/**
	 * Steps the guide forwards. -1 plays the home animation and sets the state to 2. 2 plays the
	 * record animation and sets it to 1. 1 plays the user animation and sets it to 3. The last
	 * step hides the right and ignore buttons and shows the finish button, which closes the guide.
	 */
	private void pressGuideRightBtn() {
		if (mCurrentIndex == -1) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);

			startGuideAnimator(HOME_ANIM_IDX);
			mCurrentIndex = CREATE_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_create_des));

		} else if (mCurrentIndex == CREATE_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);

			startGuideAnimator(RECORD_ANIM_IDX);
			mCurrentIndex = RECORD_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));

		} else if (mCurrentIndex == RECORD_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.GONE);
			mGuideIgnoreBtn.setVisibility(View.GONE);
			mGuideRightFinishBtn.setVisibility(View.VISIBLE);

			startGuideAnimator(USER_ANIM_IDX);
			mCurrentIndex = USER_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
			// The text set just above is replaced here by the package-specific variant.
			if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
				mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des_eduqx));
			} else {
				mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
			}

		} else if (mCurrentIndex == HOME_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.GONE);
			mGuideIgnoreBtn.setVisibility(View.GONE);
			mGuideRightFinishBtn.setVisibility(View.VISIBLE);

			startGuideAnimator(USER_ANIM_IDX);
			mCurrentIndex = USER_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
			if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
				mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des_eduqx));
			} else {
				mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
			}
		}
	}

	/**
	 * Each call plays one 500 ms move of the side clouds and advances mCloudAnimType. Every move
	 * starts from where the previous one ended. For example, the left cloud goes (0,0) to
	 * (-50,20), then to (-10,-20), back to (-50,20), and home to (0,0). Being static, the phase
	 * carries over to later instances of the activity.
	 */
	private void startCloudAnimator() {
		if (mCloudAnimType == 0) {
			mCloudAnimType = 1;
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator leftCloudX = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationX", 0, -50);
			ObjectAnimator leftCloudY = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationY", 0, 20);
			ObjectAnimator rightCloudX = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationX", 0, 50);
			ObjectAnimator rightCloudY = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationY", 0, -50);

			animatorSet.playTogether(leftCloudX, leftCloudY, rightCloudX,
					rightCloudY);
			animatorSet.setDuration(500).start();
			
		} else if (mCloudAnimType == 1) {
			mCloudAnimType = 2;
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator leftCloudX = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationX", -50, -10);
			ObjectAnimator leftCloudY = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationY", 20, -20);
			ObjectAnimator rightCloudX = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationX", 50, 50);
			ObjectAnimator rightCloudY = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationY", -50, 10);

			animatorSet.playTogether(leftCloudX, leftCloudY, rightCloudX,
					rightCloudY);
			animatorSet.setDuration(500).start();
			
		} else if (mCloudAnimType == 2) {
			mCloudAnimType = 3;
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator leftCloudX = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationX", -10, -50);
			ObjectAnimator leftCloudY = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationY", -20, 20);
			ObjectAnimator rightCloudX = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationX", 50, 50);
			ObjectAnimator rightCloudY = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationY", 10, -50);

			animatorSet.playTogether(leftCloudX, leftCloudY, rightCloudX,
					rightCloudY);
			animatorSet.setDuration(500).start();
			
		} else if (mCloudAnimType == 3) {
			mCloudAnimType = 0;
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator leftCloudX = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationX", -50, 0);
			ObjectAnimator leftCloudY = ObjectAnimator.ofFloat(
					mGuideLeftCloud, "translationY", 20, 0);
			ObjectAnimator rightCloudX = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationX", 50, 0);
			ObjectAnimator rightCloudY = ObjectAnimator.ofFloat(
					mGuideRightCloud, "translationY", -50, 0);

			animatorSet.playTogether(leftCloudX, leftCloudY, rightCloudX,
					rightCloudY);
			animatorSet.setDuration(500).start();
		}
	}

	/**
	 * Clears the flag first so any draw still running stops. It then resets the view and image,
	 * and after 300 ms re-enables drawing and starts a fresh thread, giving the old thread time to
	 * see the cleared flag.
	 */
	private void startGuideAnimator(final int index) {

		mShouldDraw = false;
		mGuideAnimView.reset();
		mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_0);

		new Handler().postDelayed(new Runnable() {
			public void run() {

				mShouldDraw = true;

				// Offsets restart at 1, so each loop runs length − 1 times. For example, on a 1080
				// px screen the top line is (int)(1080 × 0.44) = 475, giving 474 steps of 2 ms,
				// about 0.95 s. The bottom line is 367.
				mTopLineOffset = mCenterLineOffset = mBottomLineOffset = 1;

				mTopLineLength = (int) (mScreenWidth * 0.44f);
				mBottomLineLength = (int) (mScreenWidth * 0.34f);

				if (index == HOME_ANIM_IDX) {
					// Home and create start from 34% of the width, record and user from 50%. Only
					// the centre line's length differs between steps, for example 0.19 × 1080 =
					// 205 px for home.
					mGuideAnimView.setBaseXY(mScreenWidth * 0.34f, 0);
					mCenterLineLength = (int) (mScreenWidth * 0.19f);
					
				} else if (index == RECORD_ANIM_IDX) {
					mGuideAnimView.setBaseXY(mScreenWidth * 0.50f, 0);
					mCenterLineLength = (int) (mScreenWidth * 0.11f);
					
				} else if (index == CREATE_ANIM_IDX) {
					mGuideAnimView.setBaseXY(mScreenWidth * 0.34f, 0);
					mCenterLineLength = (int) (mScreenWidth * 0.14f);
					
				} else if (index == USER_ANIM_IDX) {
					mGuideAnimView.setBaseXY(mScreenWidth * 0.50f, 0);
					mCenterLineLength = (int) (mScreenWidth * 0.11f);
				}

				new GuideAnimThread(index).start();
			}

		}, 300);
	}

	
	/**
	 * Runs off the UI thread and blocks in 2 ms sleeps. It draws the top line, the first arc, the
	 * centre line, the second arc and the bottom line in that order. Before each step it checks
	 * mShouldDraw so that it can be cancelled.
	 */
	class GuideAnimThread extends Thread {
		private int index;
		
		public GuideAnimThread(int idx) {
			index = idx;
		}
		
		@Override
		public void run() {
			/** stage 1 */
			while (mTopLineOffset < mTopLineLength && mShouldDraw) {
				mTopLineOffset++;
				mGuideAnimView.setTopLineOffset(mTopLineOffset);
				SystemClock.sleep(2);
			}

			if (mShouldDraw) {
				// Home and record turn the first arc right, create and user turn it left.
				if (index == HOME_ANIM_IDX || index == RECORD_ANIM_IDX) {
					mGuideAnimView.beginDrawFirstArc(SuperHomeGuideView.Direct.Right);
					
				} else if (index == CREATE_ANIM_IDX || index == USER_ANIM_IDX) {
					mGuideAnimView.beginDrawFirstArc(SuperHomeGuideView.Direct.Left);
				}
			}

			/** stage 2 */
			while (mCenterLineOffset < mCenterLineLength && mShouldDraw) {
				mCenterLineOffset++;
				mGuideAnimView.setCenterLineOffset(mCenterLineOffset);
				SystemClock.sleep(2);
			}
			
			if (mShouldDraw) {
				mGuideAnimView.beginDrawSecondArc();
			}

			/** stage 3 */
			while (mBottomLineOffset < mBottomLineLength && mShouldDraw) {
				mBottomLineOffset++;
				mGuideAnimView.setBottomLineOffset(mBottomLineOffset);
				SystemClock.sleep(2);
			}

			if (mShouldDraw) {
				// Only a draw that ran to completion reaches the handler. The message code is the
				// animation index, which selects the status image.
				handler.sendEmptyMessage(index);
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread, where
	 * the ImageView may be changed. Codes outside 0 to 3 are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_wiwj_guide_1);
				break;
			case 1:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_wiwj_guide_2);
				break;
			case 2:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_3);
				break;
			case 3:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_wiwj_guide_4);
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwards every result to the UMeng share SDK so its share and login callbacks complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	public boolean isBackKeyEnable() {
		return isBackKeyEnable;
	}

	/**
	 * Lets other code, such as the hosted fragments, block the back key. While it is false,
	 * onBackPressed does nothing.
	 */
	public void setBackKeyEnable(boolean isBackKeyEnable) {
		this.isBackKeyEnable = isBackKeyEnable;
	}

}
