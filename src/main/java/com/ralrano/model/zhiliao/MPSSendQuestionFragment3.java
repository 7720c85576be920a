/*
 * A support Fragment that shows a paged, pull-to-refresh list of experts fetched as JSON and lets
 * the user pick experts, keeping the picked JSON objects in mSelectedMavens, which
 * getSelectedMavens exposes. The host activity must implement SendQuestionCallback, which reports
 * whether a question is being edited, supplies the question JSON, and handles page switches and
 * submission. onViewCreated builds the views and then loads the first page behind a wait dialog. A
 * pull refresh reloads that page without the dialog, and stopping a scroll at the list end follows
 * the "next" URL and appends its results. In edit mode every first-page load re-selects the
 * experts already named in the question's "subjects".
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSMavenListAdapter;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSSendQuestionFragment3 extends Fragment implements
	View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener{
    public static final String TAG =MPSSendQuestionFragment3.class.getSimpleName();
    private TextView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private PullToRefreshListView mMavenRefreshList;
    private ListView mMavenList;
    private MPSWaitDialog mDialog;
    private MPSMavenListAdapter mListAdapter;
    /**
     * Set in onAttach from the host activity; used for the edit-mode check, page switching,
     * submission and the edited question's JSON.
     */
    private MPSSendQuestionFragment1.SendQuestionCallback mSendCallback;
    //获取布局中的  获取的maven 专家数据
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
    //启用选择器部门权限
    private boolean mSelectOrgPermisson;
    private VolleyRequestHelper mRequestHelper;
    
	// 更多内容，点击可加载
    private View mMoreView;
    /**
     * Blocks a second load-more while one is in flight; set in onScrollStateChanged and cleared by
     * both listeners of both request methods.
     */
    private boolean mIsLoading;
    /**
     * Written by onScroll and read only when scrolling stops, so a load-more starts only once the
     * list settles at its end.
     */
    private boolean mLastItemVisible;
    /**
     * Kept in step with the adapter's selection by expert id; item clicks refuse a fourth entry,
     * and refreshes never clear it.
     */
    private List<JSONObject> mSelectedMavens = new ArrayList<JSONObject>();
    /**
     * The "next" field of the latest response; load-more runs only when this is non-empty and not
     * the text "null".
     */
    private String mNextUrl;
    @Override
	public void onAttach(Activity activity) {
		try{
			// The cast runs before super.onAttach, so a host without the interface fails at once
			// with a clearer message.
			mSendCallback = (MPSSendQuestionFragment1.SendQuestionCallback)activity;
		}catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SendQuestionCallback");
		}
		super.onAttach(activity);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_send_question_frg3, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run before the load, because getMavenListDatas uses the dialog, request
		// helper and adapter that it creates.
		initViews();
		getMavenListDatas(true);
	}

	@Override
	public void onDestroyView() {
		// Cancelling pending requests here keeps their listeners from touching views once the view
		// hierarchy is torn down.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
		super.onDestroyView();
	}
	
	
	protected void initViews(){
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(getActivity(),ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
	    mTitleLeftBtn = (TextView)getView().findViewById(R.id.titlebar_left_btn);
	    mTitleLeftBtn.setTextColor(AppColorConfig.TEXT_COLOR);
	    mTitleRightBtn = (TextView)getView().findViewById(R.id.titlebar_right_btn);
	    mSelectOrgPermisson = Preferences.getBoolean("ask_selectorg_permisson", false);
	    //启用了部门权限，并且不是编辑问题的情况下，提交按钮显示为下一步
	    if(mSelectOrgPermisson && !mSendCallback.isEditQuestion()){
	    	mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
	    	mTitleRightBtn.setEnabled(true);
	    }else{
			mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
	    }
	    mMavenRefreshList = (PullToRefreshListView)getView().findViewById(R.id.maven_list_view);
		mMavenList = mMavenRefreshList.getRefreshableView();
		mMavenRefreshList.setOnRefreshListener(this);
		mMavenRefreshList.setOnScrollListener(this);
	    mTitleLeftBtn.setOnClickListener(this);
	    mTitleRightBtn.setOnClickListener(this);
	    mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
		mMoreView.setVisibility(View.GONE);
		// The footer is not selectable and stays hidden until a load-more begins.
		mMavenList.addFooterView(mMoreView, null, false);
		mListAdapter = new MPSMavenListAdapter(getActivity(), mListDatas);
		mMavenList.setAdapter(mListAdapter);
		mMavenList.setFooterDividersEnabled(true);
		mMavenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mSendCallback != null){
					// The item is taken from the list itself rather than from mListDatas, so the
					// position is resolved by the list and its footer.
					JSONObject jsonObj = (JSONObject)parent.getItemAtPosition(position);
					if(jsonObj != null){
						try {
							String mavenId = jsonObj.optString("id");
							// 最多只能选择3个专家
							if(!mListAdapter.isSelectedAtPosition(mavenId) && (mSelectedMavens.size() >= 3)){
								GeneralTools.showToast(getActivity(), ralrano.core.R.string.mps_qa_selete_max_master);
							}else{
								mListAdapter.clickPosition(mavenId);
								// The state is read back after toggling, rather than assumed, and
								// decides whether the object is added or removed.
								boolean isSelected = mListAdapter.isSelectedAtPosition(mavenId);
								if(isSelected){
									mSelectedMavens.add(jsonObj);
								}else{
									// JSONObject does not override equals and a refresh hands
									// back new instances, so the entry is matched by its id.
									for (int k = mSelectedMavens.size() - 1; k >= 0; k--) {
										if (mavenId.equals(mSelectedMavens.get(k).optString("id"))) {
											mSelectedMavens.remove(k);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick())
		{
            return;
        }
		//上一页
		if(v == mTitleLeftBtn){
			if(mSendCallback != null){
				mSendCallback.onFragmentSwitch(1);
			}
		}else if(v == mTitleRightBtn){
			// This is the same condition that set the button text in initViews, so the label and
			// the action always match.
			if(mSelectOrgPermisson && !mSendCallback.isEditQuestion()){
				if(mSendCallback != null){
					mSendCallback.onFragmentSwitch(3);
				}
			}else{
				if(mSendCallback != null){
					mSendCallback.submitQuestionOrReply();
				}
			}
		}
	}
	
	/**
	 * This is the live list rather than a copy, so later clicks change what a caller already
	 * holds.
	 */
	public List<JSONObject> getSelectedMavens(){
		return mSelectedMavens;
	}
	
	/**
	 * For each subject id in the edited question, the first matching item in jsonArr is selected
	 * once. For example, subjects [A, B] against a page holding B and C selects only B. A stays
	 * unselected because it is not on this page.
	 */
	private void setEditDatas(JSONArray jsonArr){
		JSONArray subjects = mSendCallback.getQuestionJson().optJSONArray("subjects");
		if(subjects != null && subjects.length() >0){
			for (int i = 0 ; i <subjects.length();i++){
				JSONObject temp = subjects.optJSONObject(i);
				String tempId = temp.optString("id");
				for (int j = 0; j < jsonArr.length(); j++) {
					JSONObject item = jsonArr.optJSONObject(j);
					String id = item.optString("id");
					if(tempId.equals(id)){
						if(!mListAdapter.isSelectedAtPosition(tempId)){
							mListAdapter.clickPosition(tempId);
							mSelectedMavens.add(item);
						}
						break;
					}
				}
			}
		}
	}
	/**
	 * 获取maven 专家的列表数据
	 */
	private void getMavenListDatas(boolean showDialog) {
		if (showDialog) {
			mDialog.show();
		}
		int cacheTime = 180000;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mMavenRefreshList.onRefreshComplete();
				JSONArray jsonArr = null;
				if (response != null) {
					mNextUrl = response.optString("next");
					jsonArr = response.optJSONArray("results");
					// A full load replaces every page appended by load-more, while mSelectedMavens
					// is kept, which is why deselection matches entries by id.
					mListDatas.clear();
					if (jsonArr != null && jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							mListDatas.add(jsonArr.optJSONObject(i));
						}
					}
					mListAdapter.notifyDataSetChanged();
				}
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				// This runs after the list is replaced, so edit-mode selections are reapplied on
				// every full load; later pages are not checked against the subjects.
				if(mSendCallback.isEditQuestion() && jsonArr != null && jsonArr.length() > 0){
					setEditDatas(jsonArr);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mMavenRefreshList.onRefreshComplete();
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				// Only 401 and 403 trigger the expired-token alert; any other failure just stops
				// the spinners and hides the footer.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401
						|| error.networkResponse.statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								MPSSendQuestionFragment3.this.getActivity());
					}
				}
			}
		};
		// The first page always comes from this fixed URL with 20 items; later pages come from the
		// server's "next" link.
		String url = AppConfig.getHostV2() + "social/plane/subject/?count=20";
		mRequestHelper.getJSONObject4Get(url,
				cacheTime, true, success, error);
	}
	
	private void loadMoreDatas() {
		int cacheTime = 180000;
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Results are appended rather than replacing the list, and neither the wait dialog
				// nor the pull-refresh indicator is involved.
				if (response != null) {
					mNextUrl = response.optString("next");
					JSONArray jsonArr = response.optJSONArray("results");

					if (jsonArr != null && jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							mListDatas.add(jsonArr.optJSONObject(i));
						}
					}
					mListAdapter.notifyDataSetChanged();
				}
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mMoreView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401
							|| error.networkResponse.statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
					}
				}
			}
		};
		// onScrollStateChanged checks mNextUrl before calling this method.
		mRequestHelper.getJSONObject4Get(mNextUrl,
				cacheTime, true, success, error);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the abbreviated date and time of this refresh on the pull header.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		mMavenRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		getMavenListDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (mLastItemVisible) {
				boolean isValidNextUrl = (!GeneralTools.isEmpty(mNextUrl) && !"null"
						.equals(mNextUrl));
				// For example, with next set to a page URL and no load running, the footer is
				// shown and the next page is fetched. If next is empty or "null", this branch is
				// skipped.
				if (isValidNextUrl && !mIsLoading) {
					mIsLoading = true ;
					mMoreView.setVisibility(View.VISIBLE);
					loadMoreDatas();
				} else if (!mIsLoading) {
					// With no next page and nothing loading, the footer is simply kept hidden.
					mIsLoading = false ;
					mMoreView.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. For example, firstVisibleItem 5 with 15 visible out
		// of 20 gives 20 >= 20, so the flag is true; an empty list is never treated as reaching
		// its end.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	
}
