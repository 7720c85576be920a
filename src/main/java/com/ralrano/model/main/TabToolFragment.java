/*
 * Shows a main-page tab's tools as a pull-to-refresh list backed by one JSON list shared with
 * ToolListAdapter. The first page is fetched on every resume and on each pull, and it replaces the
 * list. Scrolling to the end fetches the page named by the last response's next link and appends
 * it, and mIsLoading keeps only one page load in flight. Tapping a tool first reports the click to
 * the server, then opens the tool's HTML page when the report returns, unless the server answers
 * 401 or 403. When mIsFornet is set, a fixed entry kept at position 0 opens FornetPluginPager
 * instead.
 */
package com.ralrano.model.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment:主页中“工具”tab的页面
 */
public class TabToolFragment extends Fragment {
	
	public static final String TAG = TabToolFragment.class.getSimpleName();
	private RelativeLayout mRootLayout;
	private TextView mTitle;
	private PullToRefreshListView mPullRefreshView;
	private ToolListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Backing list handed to mAdapter; every load edits it in place and then calls
	 * notifyDataSetChanged, and it is never replaced by a new list object.
	 */
	private List<JSONObject> mToolListDatas;
	private ImageView mEmptyViewIcon; //内容为空时显示的内容
	private TextView mEmptyViewDes;
	private LinearLayout mFooterView; // 加载更多时显示的视图
	/**
	 * Read in getView, keyed by a row's url, for its feedback count; each first-page load that
	 * keeps rows resets it to an empty object.
	 */
	private JSONObject mCountJson;
	/**
	 * True from the moment a next-page load starts until either of its listeners runs; it blocks a
	 * second page load and makes pull-to-refresh wait.
	 */
	private boolean mIsLoading; //正在加载
	private View mEmptyRootView;
	private boolean mLastItemVisible; // 是否滑动到最后一条
	/**
	 * The next link of the last response; empty or the text "null" means there is no further page
	 * to load.
	 */
	private String mNextUrl; //如果有，存储下拉加载更多
	/**
	 * Set when the app package equals AppConfig.FORNET_PACKAGE; it adds the fixed entry at
	 * position 0 and suppresses the empty-state views.
	 */
	private boolean mIsFornet; //是否显示订单系统入口
	private TabActionListener mTabActionListener;
	private VolleyRequestHelper mRequestHelper;
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// The listener is only set when the host is MPSMainPager; otherwise it stays null.
			if (activity instanceof MPSMainPager) {
				mTabActionListener = (MPSMainPager)activity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view and every child lookup are made once here, so the list data, adapter and
		// scroll state outlive view recreation; onCreateView only hands this same view back.
		mRootLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.tab_tool_content_pager, null);
		initDatas();
	}
	
	/**
	 * 复用onCreate中创建的根视图，先将其从旧的父视图中移除
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup)mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on every return to this page, dropping any pages appended
		// earlier.
		getNetworkDatas();
	}
	
	private void initDatas() {
		mIsFornet = AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mEmptyRootView = (View)mRootLayout.findViewById(R.id.empty_layout);
		//footer
		mFooterView = (LinearLayout)getActivity().getLayoutInflater().inflate(
				ralrano.core.R.layout.mps_list_footer, null);
		// Stays hidden until a next-page load starts.
		mFooterView.setVisibility(View.GONE);
		mEmptyViewIcon = (ImageView)mRootLayout.findViewById(R.id.emptyViewIcon);
		mEmptyViewDes = (TextView)mRootLayout.findViewById(R.id.emptyViewDes);
		mPullRefreshView = (PullToRefreshListView)mRootLayout.findViewById(R.id.pull_refresh_listview);
		mTitle = (TextView)mRootLayout.findViewById(R.id.tool_title);
		if(AppConfig.DANGJIAN_PACKAGE.equals(AppConfig.getPackage())){
			mTitle.setText("常用链接");
		}
		mListView = mPullRefreshView.getRefreshableView();
		mListView.setEmptyView(mEmptyRootView);
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a page load waits for it: both listeners of loadMorDatas reload once
				// the load ends, so the refresh cannot clear the list under an append still in flight.
				if(!mIsLoading) {
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					getNetworkDatas(); //下拉刷新
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops a tap that follows another too quickly, so one tool is not reported or
                // opened twice.
                if(GKUtils.isFastDoubleClick()){
                    return;
                }
                try{
                    JSONObject jsonObj = (JSONObject)parent.getItemAtPosition(position);
                    // The fixed entry built in getNetworkDatas carries is_fornet true; it opens
                    // the plugin page without sending any click report.
                    if(mIsFornet && jsonObj.optBoolean("is_fornet")){
                        Intent intent = new Intent(getActivity(),FornetPluginPager.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                    }else if(jsonObj != null) {
                        notifyServerClickItem(jsonObj);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch(scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// totalItemCount includes the footer, so this is true once the end of the
					// list, footer included, is on screen.
					if(mLastItemVisible) {
						if(GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
							mFooterView.setVisibility(View.GONE);
						} else if(!mIsLoading){
							mIsLoading = true;
							mFooterView.setVisibility(View.VISIBLE);
							loadMorDatas(); //加载更多
						}
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
				// Example: first 8, visible 5, total 13 gives 13 >= 13, so the end is visible; an
				// empty list with total 0 never counts.
				mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});
		mToolListDatas = new ArrayList<JSONObject>();
		mAdapter = new ToolListAdapter(getActivity(), mToolListDatas);
		mListView.setAdapter(mAdapter);
		mListView.addFooterView(mFooterView);
	}
	
	/**
	 * 打开工具的详情页面
	 * @param jsonObj
	 */
	private void clickToDetail(JSONObject jsonObj) {
		// Expects a non-empty "content" array whose first element has a "content" object. This
		// runs in the click report's callbacks, outside the item click handler's try, so a tool
		// missing a level opens nothing.
		JSONArray content = jsonObj.optJSONArray("content");
		if (content == null || content.optJSONObject(0) == null
				|| content.optJSONObject(0).optJSONObject("content") == null) {
			return;
		}
		// name, url and id default to empty strings, and share_able defaults to false, when they
		// are absent.
		String htmlTitle = content.optJSONObject(0).optJSONObject("content")
				.optString("name");
		String htmlUrl = content.optJSONObject(0).optJSONObject("content")
				.optString("url");
		boolean shareable = content.optJSONObject(0).optJSONObject("content")
				.optBoolean("share_able", false);
		
		String shareReportId = content.optJSONObject(0).optJSONObject("content")
				.optString("id");
		
		// 跳转到html展示界面
		Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
		intent.putExtra("html_title", htmlTitle);
		intent.putExtra("html_url", htmlUrl);
		intent.putExtra("html_shareable", shareable);
		intent.putExtra("html_tools", true);
		intent.putExtra("html_share_report_id", shareReportId);
		startActivity(intent);
	}
	
	/**
	 * 通知服务器添加该tool的访问次数
	 * @param jsonObj
	 */
	private void notifyServerClickItem(final JSONObject jsonObj) {
		// optInt gives 0 when the tool has no id, and that 0 is still posted.
		int toolId = jsonObj.optInt("id");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", toolId);
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The report may return after the user has left this page.
				if (!isAdded()) {
					return;
				}
				// Success only opens the detail page; the response body is not read.
				clickToDetail(jsonObj);
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				// Any other failure, including one with no networkResponse such as a timeout,
				// still opens the page, so a failed report does not keep the tool from opening.
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					// 401 and 403 show the expired-login alert and open nothing.
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					}
				}
				clickToDetail(jsonObj);

			}
		};

		String httpUrl = AppConfig.getHost() + "toolkit/tool/click/";
		mRequestHelper.getJSONObject4PostWithJsonParam(httpUrl, params,
				180000, true, success, error);

	}
	
	private void getNetworkDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Ends the pull indicator first, so it stops even if the parsing below throws.
				mPullRefreshView.onRefreshComplete();
				try {
					// A first-page load replaces everything, including pages appended by
					// loadMorDatas.
					mToolListDatas.clear();
					if(response != null) {
						mNextUrl = response.optString("next");
						int count = response.optInt("count");
						// In mIsFornet mode a zero count still takes the else branch, so no
						// empty-state view is shown.
						if(count == 0 && !mIsFornet) {
							setMineSuccessEmptyView(); //设置界面没内容的默认图
						} else {
							mCountJson = new JSONObject();
							JSONArray jsonArr = response.optJSONArray("results");
							for(int i=0;i<jsonArr.length();i++) {
								JSONObject jsonObj = jsonArr.optJSONObject(i);
								mToolListDatas.add(jsonObj);
							}
						}
					} else {
						if(!mIsFornet) { //获取数据失败
							setMineFailedEmptyView();
						}
					}
					if(mIsFornet) {
						JSONObject js = new JSONObject();
						js.put("name", "门店订单系统");
						js.put("description", "自助下单系统订购店内辅料及日化产品，配送部接单后将与您确认金额。配送部分机:100");
						js.put("is_fornet", true);
						// Inserted at index 0 because getView reads position 0 as this row itself,
						// not as a nested content object.
						mToolListDatas.add(0,js);
					}
					// This only hides the empty view; showing it is left to the
					// setMine...EmptyView methods.
					if(mToolListDatas.size() > 0) {
						mEmptyRootView.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPullRefreshView.onRefreshComplete();
				if(mIsFornet) {
					try{
						// In mIsFornet mode a failure leaves just the fixed entry, dropping server
						// rows from earlier loads.
						mToolListDatas.clear();
						JSONObject js = new JSONObject();
						js.put("name", "门店订单系统");
						js.put("description", "自助下单系统订购店内辅料及日化产品，配送部接单后将与您确认金额。配送部分机:100");
						js.put("is_fornet", true);
						mToolListDatas.add(js);
						mAdapter.notifyDataSetChanged();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				// Rows already shown stay; the error view only fills an empty list.
				else if (mToolListDatas.isEmpty()) {
					setMineFailedEmptyView();
				}
				// The alert below needs this page's activity, which is gone once the user has left.
				if (!isAdded()) {
					return;
				}
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					}
				}
			}
		};
		String httpUrl = AppConfig.getHost() + "toolkit/tool";
		mRequestHelper.getJSONObject4Get(httpUrl, 180000, true ,success, error);
	}
	
	/**
	 * 加载更多，滑动到最后
	 */
	private void loadMorDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if(response != null) {
					// Each appended page updates the next link; once a page returns an empty next,
					// the scroll handler stops requesting.
					mNextUrl = response.optString("next");
					JSONArray jsonArr = response.optJSONArray("results");
					for(int i=0; i<jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.optJSONObject(i);
						mToolListDatas.add(jsonObj);
					}
					mAdapter.notifyDataSetChanged();
				}
				// isRefreshing is still true for a pull that onRefresh ignored, because
				// onRefreshComplete has not yet run for it.
				if (mPullRefreshView.isRefreshing()) {
					getNetworkDatas();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				if (mPullRefreshView.isRefreshing()) {
					getNetworkDatas();
				}
				if (!isAdded()) {
					return;
				}
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					}
				}
			}
		};
		// mNextUrl is the whole request URL and is not joined to AppConfig.getHost().
		mRequestHelper.getJSONObject4Get(mNextUrl, 180000, true, success, error);
	}
	
	/**
	 * 显示的是请求成功后，页面显示空的图片。
	 */
	private void setMineSuccessEmptyView() {
		mEmptyRootView.setVisibility(View.VISIBLE);  
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
		mEmptyViewDes.setText("暂无工具");
	}
	
	/**
	 * 显示的是页面加载失败，默认显示网络错误的图
	 */
	private void setMineFailedEmptyView() {
		mEmptyRootView.setVisibility(View.VISIBLE);  
		mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
		mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
	}
	
	/**
	 * Binds each JSON row to tab_tool_list_item and reuses recycled views through their ViewHolder
	 * tags.
	 */
	public class ToolListAdapter extends ArrayAdapter<JSONObject> {
		
		private Context mContext;
		
		public ToolListAdapter(Context context, List<JSONObject> list) {
			super(context, 0, list);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			JSONObject jsonObj = null;
			try {
				// In mIsFornet mode, position 0 is the fixed entry and is shown directly; every
				// other row shows content[0].content of the server object.
				if(mIsFornet&&position==0){
					jsonObj = (JSONObject)getItem(position);
				}else {
					JSONObject contentObj = ((JSONObject)getItem(position));
					jsonObj = contentObj.optJSONArray("content").optJSONObject(0).optJSONObject("content");
				}
			} catch (Exception e) {

			}
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.tab_tool_list_item,null);
				viewHolder.title = (TextView)convertView.findViewById(R.id.goldfish_title_tv);
				//反馈数量
				viewHolder.bottom = (TextView)convertView.findViewById(R.id.goldfish_content_bottom);
				viewHolder.description = (TextView)convertView.findViewById(R.id.goldfish_content_tv);
				viewHolder.icon = (RoundedImageView)convertView.findViewById(R.id.img_tool_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder  = (ViewHolder)convertView.getTag();
			}
			if(jsonObj != null) {
				try {
					viewHolder.title.setText(jsonObj.optString("name"));
					viewHolder.description.setText(jsonObj.optString("description"));
					//icon
					String imgUrl = jsonObj.optString("icon");
					// An empty icon or the text "null" uses the default tool icon; the same icon
					// is also passed as the placeholder for remote loads.
					if(!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl))
						MPSImageLoader.showHttpImageNotAnim(imgUrl, viewHolder.icon, R.drawable.ic_v5_tool_icon);
					else {
						viewHolder.icon.setImageResource(R.drawable.ic_v5_tool_icon);
					}
					// A missing key or a null value in mCountJson leaves the bottom line blank.
					String feedbackCount = mCountJson.optString(jsonObj.optString("url"));
					if(!TextUtils.isEmpty(feedbackCount) && !"null".equals(feedbackCount))
						viewHolder.bottom.setText(feedbackCount);
					else
						viewHolder.bottom.setText("");
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				// A row without content[0].content leaves jsonObj null, so only its bottom text is
				// set here.
				viewHolder.bottom.setText("");
			}
			return convertView;
		}
	}


    /**
     * Holds the four child views of one list item, stored as the item view's tag so getView can
     * reuse them without findViewById.
     */
    private class ViewHolder {
		//反馈数量
		TextView bottom; 
		TextView title;
		TextView description;
		RoundedImageView icon;
	}
}
