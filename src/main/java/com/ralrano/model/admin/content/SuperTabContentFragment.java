/*
 * Lists material from the server one kind at a time, with pull-to-refresh and paging. The radio
 * group picks the kind, which sets mMaterialUrl and reloads the list. A pull, onResume or a kind
 * change starts a fresh list. Reaching the last row follows the "next" address the server returned
 * and appends that page. A generation counter lets replies from an abandoned list be dropped. Each
 * load first checks a stored permission flag, and without it the list only shows a no-permission
 * text.
 */
package com.ralrano.model.admin.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCourseDetailListAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 素材: the company's material library, one kind at a time (video, PDF, HTML, mobile task),
 * drawn by SuperCourseDetailListAdapter. Needs the material permission.
 */
public class SuperTabContentFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	public static final String TAG = SuperTabContentFragment.class.getSimpleName();
	private RelativeLayout mRootLayout;
	private PullToRefreshListView mPullRefreshView;
	private TextView mEmptyView;
	private List<JSONObject> mMaterials = new ArrayList<JSONObject>();
	private SuperCourseDetailListAdapter mAdapter;
	private String mMaterialUrl = AppHttpUrls.URL_MATRIAL_VIDEO;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * The "next" address from the last reply; paging stops when it is empty or the text "null".
	 */
	private String mNextUrl;
	/**
	 * Stays true while a request is out, so scrolling to the end doesn't start a second page load.
	 */
	private boolean mIsLoading;
	/**
	 * Counts fresh-list requests; each reply compares its captured value against this to tell
	 * whether it is stale.
	 */
	private int mListGeneration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole view tree is built once here rather than in onCreateView, so the list and its
		// adapter outlive view recreation.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v4_super_tab_content, null);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		((RadioGroup) mRootLayout.findViewById(R.id.material_kinds)).setOnCheckedChangeListener(this);
		mEmptyView = (TextView) mRootLayout.findViewById(R.id.material_empty);
		mPullRefreshView = (PullToRefreshListView) mRootLayout.findViewById(R.id.material_list);
		ListView listView = mPullRefreshView.getRefreshableView();
		listView.setEmptyView(mEmptyView);
		mAdapter = new SuperCourseDetailListAdapter(getActivity(), mMaterials);
		listView.setAdapter(mAdapter);
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMaterials();
			}
		});
		mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// optString yields the text "null" for a JSON null, so that text is treated like
				// an empty value and ends paging.
				if (!mIsLoading && !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
					getMaterials(mNextUrl, false);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent. The cached root is detached from any earlier container
		// before it is returned, or adding it again would throw.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so the list always starts fresh from page one.
		getMaterials();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id not matched here, including the video button, falls back to the video list.
		if (checkedId == R.id.material_kind_pdf) {
			mMaterialUrl = AppHttpUrls.URL_MATRIAL_PDF;
		} else if (checkedId == R.id.material_kind_html) {
			mMaterialUrl = AppHttpUrls.URL_MATRIAL_HTML;
		} else if (checkedId == R.id.material_kind_mobiletask) {
			mMaterialUrl = AppHttpUrls.URL_MATRIAL_MOBILETASK;
		} else {
			mMaterialUrl = AppHttpUrls.URL_MATRIAL_VIDEO;
		}
		getMaterials();
	}

	private void getMaterials() {
		// A fresh load builds the first-page address from host and kind; later pages use the full
		// "next" address as given.
		getMaterials(AppConfig.getHost() + mMaterialUrl, true);
	}

	/** Loads a page of materials: a new list, or the next page appended. */
	private void getMaterials(String url, final boolean replace) {
		// The flag is read each time, so a permission change takes effect on the next load. The
		// empty view carries the reason here.
		if (!Preferences.getBoolean("check_material_permisson", false)) {
			mPullRefreshView.onRefreshComplete();
			mEmptyView.setText(ralrano.core.R.string.record_not_permisson);
			return;
		}
		if (replace) {
			// Only a fresh list advances the generation, so page replies of the current list still
			// match. Example: page 2 is requested at generation 3, then the user picks PDF, which
			// moves it to 4; the page-2 reply sees 3 ≠ 4 and is ignored.
			mListGeneration++;
		}
		final int generation = mListGeneration;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A stale reply returns before it touches mIsLoading or the spinner; the newer
				// request owns both.
				if (generation != mListGeneration) {
					return;
				}
				mIsLoading = false;
				mPullRefreshView.onRefreshComplete();
				if (replace) {
					// Clearing inside the reply, not before the request, keeps the old rows
					// visible until new ones arrive.
					mMaterials.clear();
				}
				mNextUrl = response.optString("next");
				JSONArray results = response.optJSONArray("results");
				// A missing "results" array adds nothing, and a fresh list is then simply left
				// empty.
				for (int i = 0; results != null && i < results.length(); i++) {
					mMaterials.add(results.optJSONObject(i));
				}
				// Replaces the no-permission text that a previous load may have left in the empty
				// view.
				mEmptyView.setText(R.string.super_material_empty);
				mAdapter.notifyDataSetChanged();
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (generation != mListGeneration) {
					return;
				}
				mIsLoading = false;
				mPullRefreshView.onRefreshComplete();
				// A 401 or 403 is taken as an expired login and gets the token alert instead of
				// the generic failure toast.
				if (error != null && error.networkResponse != null
						&& (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
					LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), ralrano.core.R.string.get_data_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
		mIsLoading = true;
		// The timeout is 180000 ms, that is three minutes.
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}
}
