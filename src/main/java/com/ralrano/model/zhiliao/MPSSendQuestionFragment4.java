/*
 * Shows a paged list of groups the question can be sent to, lets the user toggle groups in and out
 * of a selection, and passes the back and submit taps to the host activity. onAttach binds the
 * host as SendQuestionCallback, and onViewCreated then builds the views and fetches the first page
 * behind a wait dialog. After that, the scroll listener fetches each further page from the stored
 * next link. The fetch callbacks and the scroll listener share mIsLoading and mNextUrl, so only
 * one further page is requested at a time. The host reads the picks through getSelectedGroups and
 * can change where back leads with changeMavenStatus.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSSendQuestionGroupAdapter;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Last step of asking, shown only with the org permission (ask_selectorg_permisson): picks the
 * groups the question goes to, then submits. Back returns to the expert step when experts exist,
 * otherwise to the content step.
 */
public class MPSSendQuestionFragment4 extends Fragment implements View.OnClickListener {
	public static final String TAG = MPSSendQuestionFragment4.class.getSimpleName();
	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private ListView mGroupList;
	private View mMoreView;
	private MPSWaitDialog mDialog;
	private MPSSendQuestionGroupAdapter mListAdapter;
	/**
	 * The host activity, bound in onAttach. initViews reads isMavenExisted from it, so onAttach
	 * must run before the view is built.
	 */
	private MPSSendQuestionFragment1.SendQuestionCallback mSendCallback;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * The adapter is given this same list, so each response appends here and then calls
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
	/**
	 * Kept in step with the adapter's selection by the item click listener. It holds the same
	 * JSONObject instances as mListDatas, and JSONObject does not override equals, so remove
	 * matches by instance.
	 */
	private List<JSONObject> mSelectedGroups = new ArrayList<JSONObject>();
	/**
	 * Chooses the back target: step 2 when true, step 1 otherwise.
	 */
	private boolean mMavenExisted;
	/**
	 * Set before a next-page request starts and cleared by either callback, so repeated onScroll
	 * calls during a fling start no second request.
	 */
	private boolean mIsLoading;
	/**
	 * The server's next link from the last reply. An absent key gives "", and a JSON null gives
	 * "null"; both stop paging.
	 */
	private String mNextUrl;

	@Override
	public void onAttach(Activity activity) {
		try {
			// The rethrown exception names the activity, which makes a wrong host easy to spot.
			mSendCallback = (MPSSendQuestionFragment1.SendQuestionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SendQuestionCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent, so the root's layout attributes are not resolved
		// against the container.
		return inflater.inflate(R.layout.v4_send_question_frg4, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		// The first page uses the plain host with the dialog shown. Later pages come only from
		// mNextUrl.
		getGroupListDatas(AppConfig.getHost() + AppHttpUrls.URL_GET_GROUP, true);
	}

	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The dialog can be cancelled, and cancelling it cancels the requests of the helper bound
		// to this TAG.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		// This takes a snapshot when the view is built. changeMavenStatus can turn it on later but
		// never off.
		mMavenExisted = mSendCallback.isMavenExisted();
		mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleLeftBtn.setTextColor(AppColorConfig.TEXT_COLOR);
		mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);

		mGroupList = (ListView) getView().findViewById(R.id.group_list_view);
		mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		// The footer is not selectable, so taps on it fire no item click. It is added before
		// setAdapter, which older ListView versions require.
		mGroupList.addFooterView(mMoreView, null, false);
		mListAdapter = new MPSSendQuestionGroupAdapter(getActivity(), mListDatas);
		mGroupList.setAdapter(mListAdapter);
		mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
				if (jsonObj != null) {
					String groupId = jsonObj.optString("id");
					// This toggles the selection by id and then reads the new state. Tapping an
					// unpicked group adds it to mSelectedGroups, and a second tap removes it.
					mListAdapter.clickPosition(groupId);
					if (mListAdapter.isSelectedAtPosition(groupId)) {
						mSelectedGroups.add(jsonObj);
					} else {
						mSelectedGroups.remove(jsonObj);
					}
				}
			}
		});
		mGroupList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page loads once the footer row is on screen.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
					// The flag is raised before the request goes out, so scroll events that arrive
					// before the reply do not queue another page.
					mIsLoading = true;
					mMoreView.setVisibility(View.VISIBLE);
					getGroupListDatas(mNextUrl, false);
				}
			}
		});
	}

	/**
	 * Experts exist (the host learned it after this page was built), so back leads to their step.
	 */
	public void changeMavenStatus() {
		mMavenExisted = true;
	}

	/**
	 * The live list of the groups picked so far.
	 */
	public List<JSONObject> getSelectedGroups() {
		return mSelectedGroups;
	}

	/**
	 * Loads a page of groups (the first one, or the page at the server's "next" link) and appends it.
	 */
	private void getGroupListDatas(String url, boolean showDialog) {
		// Only the first page shows the blocking dialog. Later pages show the footer row instead.
		if (showDialog) {
			mDialog.show();
		}
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Both callbacks reset the dialog, the flag and the footer, so a later scroll can
				// request again even after a failure.
				mDialog.dismiss();
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (response != null) {
					// When the last page's reply carries no next link, paging stops here.
					mNextUrl = response.optString("next");
					JSONArray jsonArr = response.optJSONArray("results");
					// A missing or null results array leaves the list unchanged, but the adapter
					// is still notified.
					for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
						mListDatas.add(jsonArr.optJSONObject(i));
					}
					mListAdapter.notifyDataSetChanged();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					// Only 401 and 403 lead to the token-expired alert. Every other error ends
					// silently, and the list keeps its rows.
					if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};
		// The request is a GET with a 180000 ms (three minute) timeout.
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}

	@Override
	public void onClick(View v) {
		// A second tap that comes too soon after the last one is ignored, so submit cannot be sent
		// twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mTitleLeftBtn) {
			// Goes back to step 2 when experts exist, otherwise to step 1.
			mSendCallback.onFragmentSwitch(mMavenExisted ? 2 : 1);
		} else if (v == mTitleRightBtn) {
			mSendCallback.submitQuestionOrReply();
		}
	}
}
