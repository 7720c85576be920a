/*
 * Lists published task records of one kind at a time, with pull-to-refresh and no paging. The
 * radio group sets the record address and reloads the list. A tap on a record fetches its learners
 * and shows each name with a ratio in a dialog. Every list load advances a generation counter, so
 * only the newest reply fills the list. A stored permission flag gates each list load but not the
 * progress request.
 */
package com.ralrano.model.admin.history;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSSuperRecordAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录: the tasks published from the admin console, of one kind at a time (all, course, mobile
 * task, notice, survey), drawn by MPSSuperRecordAdapter. A tap on a record shows its progress:
 * each learner with his ratio. Needs the report permission.
 */
public class SuperTabHistoryFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	public static final String TAG = SuperTabHistoryFragment.class.getSimpleName();
	private RelativeLayout mRootLayout;
	private PullToRefreshListView mPullRefreshView;
	private TextView mEmptyView;
	private List<JSONObject> mRecords = new ArrayList<JSONObject>();
	private MPSSuperRecordAdapter mAdapter;
	private String mRecordUrl = AppHttpUrls.URL_GET_ALL_RECORD;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Advanced by every list request; a reply whose captured value differs is ignored.
	 */
	private int mListGeneration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once, so the list and adapter survive view recreation. onCreateView only
		// detaches and returns this root.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v4_super_tab_history, null);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		((RadioGroup) mRootLayout.findViewById(R.id.record_kinds)).setOnCheckedChangeListener(this);
		mEmptyView = (TextView) mRootLayout.findViewById(R.id.record_empty);
		mPullRefreshView = (PullToRefreshListView) mRootLayout.findViewById(R.id.record_list);
		ListView listView = mPullRefreshView.getRefreshableView();
		listView.setEmptyView(mEmptyView);
		mAdapter = new MPSSuperRecordAdapter(getActivity(), mRecords);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Quick repeated taps are dropped so one record opens a single progress dialog.
				if (!GKUtils.isFastDoubleClick()) {
					getRecordProgress((JSONObject) parent.getItemAtPosition(position));
				}
			}
		});
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getRecords();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can't join a second parent, so the cached root leaves any old container first.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Again after a create screen closes, so a task just published is listed.
		getRecords();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id not listed, including the "all" button, falls back to the all-records address.
		if (checkedId == R.id.record_kind_course) {
			mRecordUrl = AppHttpUrls.URL_GET_COURSE_RECORD;
		} else if (checkedId == R.id.record_kind_mobiletask) {
			mRecordUrl = AppHttpUrls.URL_GET_MOBILETASK_RECORD;
		} else if (checkedId == R.id.record_kind_notice) {
			mRecordUrl = AppHttpUrls.URL_GET_NOTICE_RECORD;
		} else if (checkedId == R.id.record_kind_survey) {
			mRecordUrl = AppHttpUrls.URL_GET_SURVEY_RECORD;
		} else {
			mRecordUrl = AppHttpUrls.URL_GET_ALL_RECORD;
		}
		getRecords();
	}

	private void getRecords() {
		// Without the flag the list isn't requested at all; the spinner stops and the empty view
		// shows the no-permission text.
		if (!Preferences.getBoolean("check_repord_permisson", false)) {
			mPullRefreshView.onRefreshComplete();
			mEmptyView.setText(ralrano.core.R.string.record_not_permisson);
			return;
		}
		// Unlike the material list, every load here is fresh. Example: a pull sends generation 5,
		// then a kind change sends 6; the reply for 5 sees 5 ≠ 6 and is ignored.
		final int generation = ++mListGeneration;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (generation != mListGeneration) {
					return;
				}
				mPullRefreshView.onRefreshComplete();
				// The old rows are cleared only when the new reply arrives, so they stay visible
				// during the load.
				mRecords.clear();
				JSONArray results = response.optJSONArray("results");
				for (int i = 0; results != null && i < results.length(); i++) {
					mRecords.add(results.optJSONObject(i));
				}
				// Swaps the empty-view text from the no-permission message to the no-records one
				// once a load succeeds.
				mEmptyView.setText(R.string.super_record_empty);
				mAdapter.notifyDataSetChanged();
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + mRecordUrl, 180000, true, success, new ErrorListener());
	}

	/** Shows each learner of the record with his ratio. */
	private void getRecordProgress(final JSONObject record) {
		// No generation check applies here; every reply that arrives opens its own dialog.
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StringBuilder progress = new StringBuilder();
				JSONArray results = response.optJSONArray("results");
				for (int i = 0; results != null && i < results.length(); i++) {
					JSONObject row = results.optJSONObject(i);
					// Each line is the learner's real_name, two spaces, the ratio and "%".
					// Example: a ratio of 80 gives "<name>  80%".
					progress.append(row.optJSONObject("user").optString("real_name")).append("  ")
							.append(row.optInt("ratio")).append("%\n");
				}
				MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
				builder.setTitle(record.optString("name"));
				// trim removes the last line's newline. With no rows the builder stays empty, and
				// the no-learner text is shown instead.
				builder.setMessage(progress.length() == 0 ? getString(R.string.super_record_no_learner) : progress.toString().trim());
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		};
		// The record id is appended straight after URL_RECORD_DETAIL, followed by "&count=1000".
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_RECORD_DETAIL + record.optString("id") + "&count=1000",
				180000, true, success, new ErrorListener());
	}

	/**
	 * Shared by list loads and progress taps. It always stops the pull spinner, even for a
	 * progress request, and it has no generation check, so an older failed load still shows its
	 * message.
	 */
	private class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			mPullRefreshView.onRefreshComplete();
			if (error != null && error.networkResponse != null
					&& (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
				LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
			} else if (getActivity() != null) {
				// A detached fragment has no Activity, so the toast is skipped then.
				Toast.makeText(getActivity(), ralrano.core.R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
