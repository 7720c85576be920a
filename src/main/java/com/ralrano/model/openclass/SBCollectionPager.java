/*
 * Lists the user's collected courses in a pull-to-refresh list, loading 20 per page and following
 * the server's "next" URL when the last row appears. In edit mode, row taps toggle a check. Delete
 * posts one uncollect request per checked course and counts the replies in mDeleteLeft; once all
 * are back, it leaves edit mode and reloads page one. Outside edit mode, a tap opens the course
 * detail for a result, and RESULT_OK triggers the same reload. The adapter shares mListDatas and
 * receives the edit state on each notify.
 */
package com.ralrano.model.openclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的收藏：收藏的课程及学习进度，点击进入课程详情；编辑模式下勾选课程后取消收藏
 */
public class SBCollectionPager extends BaseActivity implements View.OnClickListener {

	public static final String TAG = SBCollectionPager.class.getSimpleName();
	/**
	 * Request code for the detail screen, matched in onActivityResult.
	 */
	private static final int REQUEST_DETAIL = 0;

	private ImageView mBackImg;
	private TextView mEditBtn;
	private TextView mDeleteBtn;
	private PullToRefreshListView mRefreshList;
	private LinearLayout mFooterView;
	private TextView mEmptyViewDes;

	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	/**
	 * The same list object is passed to the adapter, so changing it and then notifying redraws the
	 * rows.
	 */
	private List<SBCollectEntity.CollectResults> mListDatas = new ArrayList<SBCollectEntity.CollectResults>();
	private SBCollectListAdapter mAdapter;
	private String mNextUrl;
	private boolean mIsLoading;
	/**
	 * Read by the row click handler and passed to the adapter on every notifyDataSetChanged.
	 */
	private boolean mIsEdit;
	// 取消收藏时还未返回的请求数
	private int mDeleteLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_sb_collection_pager);
		initViews();
		getCollectDatas(true);
	}

	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mBackImg = (ImageView) findViewById(R.id.img_back_img);
		mEditBtn = (TextView) findViewById(R.id.sb_collection_edit_btn);
		mDeleteBtn = (TextView) findViewById(R.id.sb_collection_delete_btn);
		mBackImg.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		// The empty view's text is set later: the empty-collection text after a successful load,
		// or the network-error text after a failure.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.v4_empty_view, null);
		mEmptyViewDes = (TextView) emptyView.findViewById(R.id.emptyViewDes);
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sb_list_footer, null);
		mFooterView.setVisibility(View.GONE);

		mRefreshList = (PullToRefreshListView) findViewById(R.id.sb_collection_listview);
		ListView listView = mRefreshList.getRefreshableView();
		listView.addFooterView(mFooterView, null, false);
		mRefreshList.setEmptyView(emptyView);
		mAdapter = new SBCollectListAdapter(this, mListDatas);
		mRefreshList.setAdapter(mAdapter);
		mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current time, then reloads page one without the
				// wait dialog.
				String label = DateUtils.formatDateTime(SBCollectionPager.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getCollectDatas(false);
			}
		});
		mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// "next"为空或"null"时已是最后一页
				if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) && !mIsLoading) {
					mIsLoading = true;
					mFooterView.setVisibility(View.VISIBLE);
					loadCollectDatas(mNextUrl, true);
				}
			}
		});
		mRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading the item through the parent accounts for list headers, and the footer
				// was added with null data, so tapping the footer gives null and is ignored.
				SBCollectEntity.CollectResults bean = (SBCollectEntity.CollectResults) parent.getItemAtPosition(position);
				if (bean == null) {
					return;
				}
				if (mIsEdit) {
					// In edit mode a tap only flips the check, and the adapter is redrawn in edit
					// state.
					bean.setIsCheck(!bean.getIsCheck());
					mAdapter.notifyDataSetChanged(true);
				} else if (!GKUtils.isFastDoubleClick()) {
					Intent intent = new Intent(SBCollectionPager.this, SBCourseDetailPager.class);
					// The course is passed to the detail screen as a Gson JSON string under
					// "data".
					intent.putExtra("data", new Gson().toJson(bean));
					startActivityForResult(intent, REQUEST_DETAIL);
					overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				}
			}
		});
	}

	private void getCollectDatas(boolean isShowDialog) {
		if (isShowDialog) {
			mDialog.show();
		}
		// Always requests page 1 with count 20, so a reload drops any pages that were appended.
		String url = AppConfig.getCustomHost() + "course/starbucks/class/record/?is_collect=1&page=1&count=20";
		loadCollectDatas(url, false);
	}

	private void loadCollectDatas(String url, final boolean isMore) {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				mRefreshList.onRefreshComplete();
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (response == null || isFinishing()) {
					return;
				}
				// The response is re-parsed into SBCollectEntity; its results are added in order.
				SBCollectEntity entity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
				mNextUrl = entity.getNext();
				if (!isMore) {
					mListDatas.clear();
				}
				mListDatas.addAll(entity.getResults());
				// Set only after a successful load, so the empty view reads as "no collections"
				// only once data has actually arrived.
				mEmptyViewDes.setText(R.string.sb_collection_empty);
				mAdapter.notifyDataSetChanged(mIsEdit);
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mRefreshList.onRefreshComplete();
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBCollectionPager.this);
						return;
					}
				}
				// Other failures switch the empty-view text to a network error and leave the
				// current rows as they are.
				mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
			}
		};
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}

	private void setEditMode(boolean isEdit) {
		mIsEdit = isEdit;
		mEditBtn.setText(isEdit ? R.string.sb_collection_done : R.string.sb_collection_edit);
		mDeleteBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// 退出编辑时清除勾选
		if (!isEdit) {
			// Clearing the checks on exit means re-entering edit mode starts with nothing checked.
			for (SBCollectEntity.CollectResults bean : mListDatas) {
				bean.setIsCheck(false);
			}
		}
		mAdapter.notifyDataSetChanged(isEdit);
	}

	/**
	 * 逐个提交勾选课程的取消收藏，全部返回后刷新列表
	 */
	private void cancelCollections() {
		List<SBCollectEntity.CollectResults> checked = new ArrayList<SBCollectEntity.CollectResults>();
		for (SBCollectEntity.CollectResults bean : mListDatas) {
			if (bean.getIsCheck()) {
				checked.add(bean);
			}
		}
		if (checked.isEmpty()) {
			GeneralTools.showToast(this, R.string.sb_collection_none_checked);
			return;
		}
		mDialog.show();
		// For example, three checked courses set the counter to 3 and send three POSTs sharing
		// these listeners; the third reply brings it to 0.
		mDeleteLeft = checked.size();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onCancelCollectionBack();
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On 401 or 403 the dialog is dismissed and the re-login alert is shown, without
				// counting down.
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						mDialog.dismiss();
						LogicUtils.getInstance().showAlertAfterTokenExpired(SBCollectionPager.this);
						return;
					}
				}
				// Any other failure counts like a success, so the counter still reaches zero and
				// the reload shows what the server kept.
				onCancelCollectionBack();
			}
		};
		String url = AppConfig.getCustomHost() + "course/starbucks/class/record/";
		for (SBCollectEntity.CollectResults bean : checked) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("course", bean.getId());
			// is_collect 0 is sent for each course id.
			params.put("is_collect", 0);
			mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 180000, false, success, error);
		}
	}

	private void onCancelCollectionBack() {
		mDeleteLeft--;
		// At zero it leaves edit mode, which clears the checks, and reloads page one; that
		// reload's listeners dismiss the dialog shown in cancelCollections.
		if (mDeleteLeft == 0) {
			setEditMode(false);
			getCollectDatas(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页可能取消了收藏
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			// The reload does not show the wait dialog.
			getCollectDatas(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only delete is filtered for fast double taps; the edit button toggles on every tap.
		if (v == mBackImg) {
			onBackPressed();
		} else if (v == mEditBtn) {
			setEditMode(!mIsEdit);
		} else if (v == mDeleteBtn) {
			if (!GKUtils.isFastDoubleClick()) {
				cancelCollections();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the activity.
		mDialog.dismiss();
		super.onDestroy();
	}
}
