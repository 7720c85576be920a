/*
 * Shows one course's detail screen: it parses the course JSON passed in the launching Intent,
 * shows its cover image, and hosts a two-page ViewPager (catalog, then summary) whose tab labels
 * and underline image follow the selected page. The parsed object and the collect state are
 * exposed through the CourseDetailBundle methods getData and setCollection, and setCollection also
 * swaps the title-bar icon. Tapping the right title button posts the opposite collect state to the
 * server. On a zero result code it updates the icon, shows a toast and asks the course list,
 * search and category screens to refresh.
 */
package com.ralrano.model.openclass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.PlanTaskManagerPagerAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SBCourseDetailPager extends BaseActivity implements
		View.OnClickListener, SBCourseCatalogFragment.CourseDetailBundle {

	/**
	 * Passed to AppConfig.getRequestHelper as the key of this screen's request helper.
	 */
	public static final String TAG = SBCourseDetailPager.class.getSimpleName();

	private ImageView mTitleLeftBtn;
	private ImageView mTitleRightBtn;
	private ImageView mCourseThumb;
	private ImageView mGrapLine;
	private TextView mCourseCatalog;
	private TextView mCourseSummary;
	private ViewPager mCoursePagers;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	/**
	 * Index of the page now shown: 0 is the catalog and 1 is the summary; onPageSelected keeps it
	 * current and onClick uses it to skip a switch to the page already showing.
	 */
	private int mCurrentPagerIndex = 0;

	/**
	 * Course parsed from the "data" extra; it stays null when the extra is empty or not valid
	 * JSON, and then no cover is loaded and a collect request sends course 0.
	 */
	private JSONObject mJsonObj = null;
	/**
	 * Last state given to setCollection; onClick sends its negation.
	 */
	private boolean mIsCollect;

	/**
	 * Reused for each refresh listener looked up after a successful collect change.
	 */
	OnTaskRefreshListener listener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_sb_course_detail_pager);

		Intent intent = getIntent();
		String data = intent.getStringExtra("data");
		if (!GeneralTools.isEmpty(data)) {
			try {
				mJsonObj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Views are built after parsing so the cover URL can be read from mJsonObj.
		initViews();
	}

	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the request in flight on mRequestHelper.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (ImageView) findViewById(R.id.titlebar_right_btn);
		mCourseThumb = (ImageView) findViewById(R.id.course_detail_thumb);
		mGrapLine = (ImageView) findViewById(R.id.course_detail_grap_line);
		mCourseCatalog = (TextView) findViewById(R.id.course_detail_catalog);
		mCourseSummary = (TextView) findViewById(R.id.course_detail_summary);
		mCoursePagers = (ViewPager) findViewById(R.id.course_detail_viewpager);
		mCourseCatalog.setTextColor(AppColorConfig.TEXT_COLOR);

		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mCourseCatalog.setOnClickListener(this);
		mCourseSummary.setOnClickListener(this);
		// The order of the pages fixes the indices used throughout: catalog at 0, summary at 1.
		List<Fragment> views = new ArrayList<Fragment>();
		SBCourseCatalogFragment frag = new SBCourseCatalogFragment();
		views.add(frag);
		SBCourseSummaryFragment frag2 = new SBCourseSummaryFragment();
		views.add(frag2);
		FragmentPagerAdapter adapter = new PlanTaskManagerPagerAdapter(
				getSupportFragmentManager(), views);
		mCoursePagers.setAdapter(adapter);
		// The page listener is not attached yet, so the initial catalog highlight comes from the
		// color set above, not from onPageSelected.
		mCoursePagers.setCurrentItem(mCurrentPagerIndex);
		mCoursePagers.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Gives the selected label the app text color, gives the other label a fixed
				// color, and moves the underline image to the matching side.
				if (position == 0) {
					mCurrentPagerIndex = 0;
					mCourseCatalog.setTextColor(AppColorConfig.TEXT_COLOR);
					mCourseSummary.setTextColor(Color.parseColor("#313131"));
					mGrapLine.setImageResource(R.drawable.ic_v4_sb_gray_line_left);
				} else if (position == 1) {
					mCurrentPagerIndex = 1;
					mCourseCatalog.setTextColor(Color.parseColor("#313131"));
					mCourseSummary.setTextColor(AppColorConfig.TEXT_COLOR);
					mGrapLine.setImageResource(R.drawable.ic_v4_sb_gray_line_right);
				}
			}
		});

		if (mJsonObj != null) {
			String thumbUrl = mJsonObj.optString("big_cover");
			MPSImageLoader.showHttpImage(thumbUrl, mCourseThumb, true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleLeftBtn) {
			onBackPressed();
		} else if (v == mTitleRightBtn) {
			// Requests the opposite of the current state; mIsCollect itself changes only after the
			// server accepts it.
			addOrCancelCollection(mIsCollect ? false : true);
		} else if (v == mCourseCatalog) {
			if (mCurrentPagerIndex != 0) {
				mCoursePagers.setCurrentItem(0);
			}
		} else if (v == mCourseSummary) {
			if (mCurrentPagerIndex != 1) {
				mCoursePagers.setCurrentItem(1);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is returned on every exit through here, including the title-bar back button.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
								  R.anim.v4_anim_right_out_3s);
	}

	@Override
	public JSONObject getData() {
		return mJsonObj;
	}

	@Override
	public void setCollection(boolean collection) {
		if (collection) {
			mIsCollect = true;
			mTitleRightBtn.setImageResource(R.drawable.ic_v5_task_clloc);
		} else {
			mIsCollect = false;
			mTitleRightBtn.setImageResource(R.drawable.ic_v5_task_clloc_no);
		}
	}

	private void addOrCancelCollection(final boolean isCollect) {
		// The dialog is shown before the request and dismissed in both callbacks.
		mDialog.show();
		int courseId = 0;
		if (mJsonObj != null) {
			courseId = mJsonObj.optInt("id");
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("course", courseId);
		// Sent as 1 or 0, so collecting course 12 posts course 12 with is_collect 1.
		params.put("is_collect", isCollect ? 1 : 0);

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					int code = response.optInt("code");
					// Only code 0 counts as success; any other code leaves the icon and state
					// unchanged and shows no message.
					if (code == 0) {
						setCollection(isCollect);
						if (isCollect) {
							Toast.makeText(SBCourseDetailPager.this,
									R.string.tab_open_course_detail_collect_ok,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									SBCourseDetailPager.this,
									R.string.tab_open_course_detail_collect_cancel,
									Toast.LENGTH_LONG).show();
						}
						// Each list screen exposes a static listener proxy; for SBCourseFragment,
						// onTaskRefresh re-fetches its first page without a dialog, so the change
						// appears there.
						listener = SBCourseFragment.listeners.getListener();
						if (listener != null) { listener.onTaskRefresh(); }
						listener = SBSearchMainPager.listeners.getListener();
						if (listener != null) { listener.onTaskRefresh(); }
						listener = SBCategoryPager.listeners.getListener();
						if (listener != null) { listener.onTaskRefresh(); }
					}
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				int code;
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					code = error.networkResponse.statusCode;
					// HTTP 401 or 403 is treated as an expired token and shows the re-login alert;
					// other failures only close the dialog.
					if (code == 401 || code == 403) {
						LogicUtils.getInstance()
								.showAlertAfterTokenExpired(
										SBCourseDetailPager.this);
					}
				}

			}
		};
		// Posts the parameters as JSON with a timeout of 180 * 1000 ms, i.e. 180 seconds.
		String url = AppConfig.getCustomHost()+ "course/starbucks/class/record/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180 * 1000,
				true, success, error);
	}
}
