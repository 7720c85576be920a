/*
 * Shows a pull-to-refresh expandable list of task categories held as JSON objects, and reports the
 * chosen category's id and display name to an OnItemSelectedListener. The constructor inflates the
 * layout and wires the listeners. A pull-down fetches mRefreshUrl through the request helper, then
 * clears and refills the shared mListDatas in place. The rebuilt list starts with an "all" entry,
 * and each category that has children gets a synthetic "all" child. The inner adapter renders
 * straight from that list. Selecting a leaf group or a child reports it and slides the list panel
 * in or out through getViewShowOrMiss.
 */
package com.ralrano.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务分类筛选视图
 */
public class TaskCategoryView extends LinearLayout {

	/**
	 * Receives the selected category's id and the name to display. For a synthetic "all" child,
	 * that name is the parent category's name taken from real_name.
	 */
	public interface OnItemSelectedListener {
		public void onItemSelected(String categoryId, String name);
	}

	private Activity mContext;
	private OnItemSelectedListener mSelectListener;
	/**
	 * Caller-supplied list shared with the adapter and the click handlers; each element is a group
	 * object with "id", "name" and an optional "children" array. A refresh clears and refills this
	 * same list, so the caller's list changes too.
	 */
	private List<JSONObject> mListDatas;
	private TaskCategoryListAdapter mListAdapter;
	private VolleyRequestHelper mRequestHelper;

	private ExpandableListView mCategoryList;
	private LinearLayout mListLayout;

	private View mContentView;
	private PullToRefreshExpandableListView mRefreshExpandListView;
	/**
	 * Position of the most recently clicked group, -1 before any click; it is used to collapse the
	 * previous group when a different one is expanded.
	 */
	private int mLastClickGroupPos = -1;
	private String mRefreshUrl = null;
	
	/**
	 * Views are built immediately, so all arguments must be ready before construction. listItems
	 * must be non-null for clicks and refreshes, although getGroupCount treats null as zero.
	 */
	public TaskCategoryView(Activity context, String refreshUrl, List<JSONObject> listItems, VolleyRequestHelper requestHelper, OnItemSelectedListener listener) {
		super(context);
		mContext = context;
		mRefreshUrl = refreshUrl;
		mListDatas = listItems;
		mRequestHelper = requestHelper;
		mSelectListener = listener;
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
        // Inflated without a parent; it becomes this layout's child through addView at the end of
        // initViews.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.v4_task_category_view, null);
        mListLayout = (LinearLayout) mContentView.findViewById(R.id.list_layout);
        mRefreshExpandListView = (PullToRefreshExpandableListView) mContentView.findViewById(R.id.refreshCategoryList);
        // The inner ExpandableListView carries the adapter and the click listeners, while the
        // pull-to-refresh wrapper handles only the refresh gesture.
        mCategoryList = mRefreshExpandListView.getRefreshableView();
        mListAdapter = new TaskCategoryListAdapter();
        mCategoryList.setAdapter(mListAdapter);
        
        // 下拉刷新
        mRefreshExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Abbreviated current date and time, set as the last-updated text before the fetch
				// starts.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
          						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getCategoryDatas();
			}
        });

        // 总类型展开事件
        mCategoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				try {
					// Expanding and collapsing are done by hand here, and returning true below
					// keeps the list's default group toggle from also running.
					boolean selfGroupExpanded = mCategoryList.isGroupExpanded(groupPosition);
					if(selfGroupExpanded) {
						mCategoryList.collapseGroup(groupPosition);
					}else {
						// Opening a different group first collapses the previously clicked one if
						// it is still expanded.
						if(mLastClickGroupPos != groupPosition) {
							boolean otherGroupExpanded = mCategoryList.isGroupExpanded(mLastClickGroupPos);
							if(otherGroupExpanded) {
								mCategoryList.collapseGroup(mLastClickGroupPos);
							}
						}
						// Above API 14 the group expands with animation; otherwise it expands
						// without animation and the list scrolls to the group.
						if(Build.VERSION.SDK_INT > 14) {
							mCategoryList.expandGroup(groupPosition, true);
						}else {
							mCategoryList.expandGroup(groupPosition);
							mCategoryList.setSelection(groupPosition);
						}
					}
					mLastClickGroupPos = groupPosition;

					// A group without children is a leaf, so clicking it selects it directly (for
					// example the leading "all" entry) and then toggles the panel. Nothing is
					// reported or toggled when no listener is set.
					JSONArray childArr = mListDatas.get(groupPosition).optJSONArray("children");
					if(childArr==null || childArr.length()==0) {
						if(mSelectListener != null) {
							String categoryId = mListDatas.get(groupPosition).optString("id");
							String categoryName = mListDatas.get(groupPosition).optString("name");
							mSelectListener.onItemSelected(categoryId, categoryName);
							getViewShowOrMiss();
						}
					}
				}	catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}
        });

        // 详细类型点击事件
        mCategoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try {
					if(mSelectListener != null) {
						// Children come from the group's "children" array; in groups rebuilt by
						// getCategoryDatas, index 0 is the synthetic "all" child.
						JSONObject jsonObj = mListDatas.get(groupPosition).optJSONArray("children").optJSONObject(childPosition);
						String categoryId = jsonObj.optString("id");
						String categoryName = jsonObj.optString("name");
						String realName = jsonObj.optString("real_name");
						// Only the synthetic "all" child carries real_name, so it reports the
						// parent's id together with the parent's name. For example, a parent {id
						// 5, name "Design"} reports (5, "Design") rather than the localized "all"
						// label.
						if(!TextUtils.isEmpty(realName)) {
							mSelectListener.onItemSelected(categoryId, realName);
						} else {
							mSelectListener.onItemSelected(categoryId, categoryName);
						}
						getViewShowOrMiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
        });

        addView(mContentView);
	}
	
	// 获取任务分类类型列表
	private void getCategoryDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The refresh indicator is ended before anything else, so it stops even when the
				// response is null and the list is left untouched.
				mRefreshExpandListView.onRefreshComplete();
				if (response != null) {
					// 添加“全部”分类
					try {
						JSONObject jsonObj = new JSONObject();
						// The leading "all" entry has no children, so clicking it reports this id
						// directly: "-999", the id the news page gives its own "all" entry.
						jsonObj.put("id", "-999");
						jsonObj.put("name", mContext.getString(ralrano.core.R.string.task_all));
						mListDatas.clear();
						mListDatas.add(jsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Server entries named "全部" or "其他" are skipped, so the only top-level "all"
					// entry is the one added above.
					JSONArray jsonArr = response.optJSONArray("results");
					if(jsonArr != null) {
						for(int i=0; i<jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.optJSONObject(i);
							if("全部".equals(jsonObj.optString("name")) || "其他".equals(jsonObj.optString("name"))) {
								continue;
							}
							try {
								JSONArray childArray = jsonObj.optJSONArray("children");
								// A category with children is copied into a new object holding
								// only id, name and a new children array whose first element is an
								// "all" child with the parent's id. For example, {id 7, children
								// [a, b]} becomes children [{id 7, name all-label, real_name
								// parent's name}, a, b]. A category without children is added
								// unchanged.
								if(childArray != null && childArray.length() > 0) {
									JSONObject new_jsonObj = new JSONObject();
									new_jsonObj.put("id", jsonObj.opt("id"));
									new_jsonObj.put("name", jsonObj.opt("name"));
									JSONArray new_child = new JSONArray();
									JSONObject new_all = new JSONObject();
									new_all.put("id", jsonObj.opt("id"));
									new_all.put("name", mContext.getString(ralrano.core.R.string.task_all));
									// 带real_name 表示全部的标记
									new_all.put("real_name", jsonObj.opt("name"));
									new_child.put(new_all);
									for(int k = 0; k<childArray.length(); k++) {
										new_child.put(childArray.optJSONObject(k));
									}
									new_jsonObj.put("children", new_child);
									mListDatas.add(new_jsonObj);
								}else {
									mListDatas.add(jsonObj);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The list was cleared above, so the adapter is told even without "results".
					notifyDataSetChanged();
				}
			}
		};
	
		
		 
		// Also ends the refresh indicator. A 401 or 403 status is treated as an expired token and
		// shows the alert, and any other failure leaves mListDatas as it was.
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshExpandListView.onRefreshComplete();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						// token失效处理方法
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
					}
				}
			}
		};

		// The list is rebuilt only in the success listener; neither listener runs until the helper
		// delivers a result.
		mRequestHelper.getJSONObject4Get(mRefreshUrl, 180000, true, success, error);
	}
	
	/**
	 * 是否显示任务分类列表
	 */
	public void getViewShowOrMiss() {
		// When the panel is gone it slides in with get_top_in and becomes visible at once.
		// Otherwise get_top_out plays and GONE is set only in onAnimationEnd, so the panel stays
		// visible while it slides out.
		if(mListLayout.getVisibility() == View.GONE){
				Animation translateAnimation = AnimationUtils.loadAnimation(mContext,R.anim.get_top_in);
				translateAnimation.setFillAfter(true);
				mListLayout.setAnimation(translateAnimation);
				mListLayout.setVisibility(View.VISIBLE);
		}else{
				Animation translateAnimation = AnimationUtils.loadAnimation(mContext,R.anim.get_top_out);
				mListLayout.setAnimation(translateAnimation);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						mListLayout.setVisibility(View.GONE);
					}
				});
					// Fill-after holds the final frame of the slide-out until onAnimationEnd hides
					// the panel.
					translateAnimation.setFillAfter(true);
					mListLayout.startAnimation(translateAnimation);
		}
	}
	
	/**
	 * Hides the panel at once, without animation.
	 */
	public void setListviewGone(){
		mListLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike getViewShowOrMiss, this never hides the panel: it returns early when the panel is
	 * already visible and otherwise slides it in.
	 */
	public void setListViewShow() {
		if (mListLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		Animation translateAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.get_top_in);
		translateAnimation.setFillAfter(true);
		mListLayout.setAnimation(translateAnimation);
		mListLayout.setVisibility(View.VISIBLE);
	}

	public void notifyDataSetChanged() {
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads mListDatas directly: each element is a group, and its children come from that
	 * element's "children" array.
	 */
	class TaskCategoryListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Returns null when the group has no "children" array or when the position lookup throws;
		 * the exception is caught and printed.
		 */
		private JSONArray getChildArray(int groupPosition) {
			JSONArray childrenArray = null;
			try {
				JSONObject jsonObj = mListDatas.get(groupPosition);
				if(jsonObj != null ) {
					childrenArray = jsonObj.optJSONArray("children");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			return childrenArray;
		}

		@Override
		public int getGroupCount() {
			return mListDatas!=null ? mListDatas.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			JSONArray childArray = getChildArray(groupPosition);
			return childArray!=null ? childArray.length() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mListDatas.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			JSONArray childArray = getChildArray(groupPosition);
			return childArray != null ? childArray.optJSONObject(childPosition) : null;
		}

		/**
		 * Ids are plain positions and change whenever a refresh rebuilds the list, which matches
		 * hasStableIds returning false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Reuses convertView through the ViewHolder tag. The arrow shows only for groups with
		 * children, pointing up when expanded and down when collapsed.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			JSONObject groupObj = mListDatas.get(groupPosition);
			TaskCategoryListAdapter.ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.v4_task_category_parent_item, null);
				holder.itemText = (TextView)convertView.findViewById(R.id.itemText);
				holder.rightIndicator = (ImageView)convertView.findViewById(R.id.rightIndicator);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.itemText.setText(groupObj.optString("name"));
			JSONArray childArr = groupObj.optJSONArray("children");
			if (childArr != null && childArr.length()>0) {
				holder.rightIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.rightIndicator.setVisibility(View.GONE);
			}

			if (isExpanded) {
				holder.rightIndicator
						.setImageResource(R.drawable.arrow_up_black);
			} else {
				holder.rightIndicator
						.setImageResource(R.drawable.arrow_down_black);
			}

			return convertView;
		}

		/**
		 * Child rows reuse convertView the same way, and the text is set only when the child
		 * object exists.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			JSONObject jsonObj = null;
			JSONArray childArray = getChildArray(groupPosition);
			if(childArray != null) {
				jsonObj = childArray.optJSONObject(childPosition);
			}
			TaskCategoryListAdapter.ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.v4_task_category_child_item, null);
				holder.itemText = (TextView)convertView.findViewById(R.id.itemText);
				holder.rightIndicator = (ImageView)convertView.findViewById(R.id.rightIndicator);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			if(jsonObj != null) {
				holder.itemText.setText(jsonObj.optString("name"));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Cached in each row's tag so that reused rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView itemText;
			ImageView rightIndicator;
		}
	}
}
