/*
 * Shows a course outline: its name, its description and one inflated row per section. When the
 * activity is created it paints any cached JSON for this course at once, and in both cases then
 * requests fresh data from the server. Each successful response repaints the views and is kept in
 * mObject, which onDestroy writes back to the cache under the course-specific key. The hosting
 * activity must implement CourseDetailBundle, which supplies the course JSON and its id.
 */
package com.ralrano.model.openclass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程概要
 * 
 */
public class SBCourseSummaryFragment extends Fragment {

	public static final String TAG = SBCourseSummaryFragment.class.getSimpleName();
	/**
	 * Starts as the bare prefix; onAttach appends the course id, so id "42" gives
	 * "course_summar_42". Without bundle data it stays the bare prefix.
	 */
	private String CACHE_KEY = "course_summar_";
	private TextView mOutlineName;
	private TextView mOutlineDesc;
	private LinearLayout mSectionLayout;
	private String mCourseId;
	private SBCourseCatalogFragment.CourseDetailBundle mBundleAction;
	private ACache mCache = null;
	private VolleyRequestHelper mRequestHelper;
	private JSONObject mObject;

	@Override
	public void onAttach(Activity activity) {
		try {
			// A host activity that is not a CourseDetailBundle fails here, and the catch rethrows
			// with a message naming that activity.
			mBundleAction = (SBCourseCatalogFragment.CourseDetailBundle) activity;
			if(null != mBundleAction && null != mBundleAction.getData()) {
				mCourseId = mBundleAction.getData().optString("id");
				CACHE_KEY = "course_summar_" + mCourseId;
			}

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CourseDetailBundle");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_sb_course_detail_summary_frg, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCache = ACache.get(getActivity());
		initViews();
		// Cached data is painted first so the screen is filled at once; the network request
		// follows in both branches and replaces it on success.
		JSONObject json = getCacheTaskDatas();
		if (json == null) {
			getOutlineInfos(mCourseId);
		} else {
			UIAttend(json);
			getOutlineInfos(mCourseId);
		}
	}

	private JSONObject getCacheTaskDatas() {
		return mCache.getAsJSONObject(CACHE_KEY);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// mRequestHelper is created in initViews, which onActivityCreated runs before the fragment
		// can reach onPause.
		mRequestHelper.cancelRequest();
	}

	/**
	 * Uses getView(), so it must run after onCreateView has returned the layout, which
	 * onActivityCreated ensures.
	 */
	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mOutlineName = (TextView) getView().findViewById(R.id.outline_name);
		mOutlineDesc = (TextView) getView().findViewById(R.id.outline_desc);
		mSectionLayout = (LinearLayout) getView().findViewById(R.id.outline_layout);
	}

	private void getOutlineInfos(String id) {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (null != response) {
					// Only a fresh server response is kept for caching; data read from the cache
					// at start is not written back unless a new response arrives.
					mObject = response;
					UIAttend(response);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(null != error && error.networkResponse != null) {
					int errorCode = error.networkResponse.statusCode;
					// Only 401 and 403 raise the expired-token alert; other failures are silent
					// and leave the cached content on screen.
					if (errorCode == 401 || errorCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		String hostUrl = AppConfig.getHostV2();
		String urlString = hostUrl + "course/" + id + "/";
		mRequestHelper.getJSONObject4Get(urlString, 180000, true, success, error);
	}

	protected void UIAttend(JSONObject response) {
		String name = response.optString("name");
		String desc = response.optString("description");
		JSONArray sections = response.optJSONArray("sections");
		mOutlineName.setText(name);
		mOutlineDesc.setText(desc);
		// Clearing first matters because this runs twice on one screen (cache, then network);
		// without it the sections would be listed twice.
		mSectionLayout.removeAllViews();
		if (null != sections) {
			for (int i = 0; i < sections.length(); i++) {
				JSONObject section = sections.optJSONObject(i);
				View v = View.inflate(getActivity(), R.layout.v4_sb_course_outline_item, null);
				TextView title = (TextView) v.findViewById(R.id.outline_item_title);
				TextView description = (TextView) v.findViewById(R.id.outline_item_description);
				// The order field is zero-based, so order 0 shows "第1章" and order 2 shows "第3章".
				title.setText("第"+(section.optInt("order")+1)+"章"+"   "+section.optString("title", ""));
				description.setText("章节介绍:  "+section.optString("description", ""));
				mSectionLayout.addView(v);
			}
		}

	}

	@Override
	public void onDestroy() {
		// Saves the latest server copy before the fragment is torn down, so the next visit to this
		// course can paint it before the network replies.
		cacheCurrentData();
		super.onDestroy();
	}

	private void cacheCurrentData() {
		if (null != mObject) {
			mCache.put(CACHE_KEY, mObject);
		}
	}
}
