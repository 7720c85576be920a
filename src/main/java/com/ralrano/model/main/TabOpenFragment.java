/*
 * Shows a course screen with three swipeable pages (recent, collected, category) and a two-level
 * category menu loaded from the server. onActivityCreated runs initComponents, which binds views,
 * adapters and the pager, and then requests the first-level categories. The tab labels and the
 * pager stay in step: a tap calls setCurrentItem, and onPageSelected restyles the labels. The menu
 * lists mList and mChildrenList are shared with their adapters. Picking a leaf category passes its
 * id to the page at index 2 through setCategoryId.
 */
package com.ralrano.model.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.model.openclass.SBCollectionPager;
import com.ralrano.model.openclass.SBCourseFragment;
import com.ralrano.model.openclass.SBSearchMainPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开放课堂-碎片
 */
public class TabOpenFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = TabOpenFragment.class.getSimpleName();

	/**
	 * Static, so every instance of this fragment registers with the same proxy, and onDestroy
	 * calls removeAllListeners on that shared object.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCountChangeListener.class);

	private ViewPager mViewPager;
	private ImageView mTv_search;
	private ImageView mTv_love;
	private TextView mTv_news;
	private TextView mTv_like;
	private TextView mTv_category;
	private TextView mTv_title;

	/**
	 * Page order is fixed: 0 recent, 1 collected, 2 category. The menu handlers address index 2
	 * directly. instantiateItem replaces entries with the instances the pager actually shows.
	 */
	List<SBCourseFragment> views;
	private VolleyRequestHelper mRequestHelper;

	// 分類:
	private ListView mCategoryListView;             // 一級分類菜單
	private ListView mCategoryChildrenListView;     // 二級分類菜單
	/**
	 * Both lists are handed to ArrayAdapters, which keep the list reference. They are therefore
	 * only cleared and refilled in place, followed by notifyDataSetChanged, and never reassigned.
	 */
	private List<JSONObject> mList = new ArrayList<>();                           // 一級分類數據
	private List<JSONObject> mChildrenList = new ArrayList<>();                   // 二級分類數據
	private ImageView mCategoryIndicator;          // 一級分類指示
	private View mCategoryView;

	private CategoryItemAdapter mCategoryAdapter;
	private CategoryItemAdapter mCategoryChildrenAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are looked up later through getView() in initComponents, which only works once
		// this returns.
		return inflater.inflate(R.layout.v4_sb_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initComponents creates mRequestHelper and mCategoryAdapter, and both are
		// used by getCategoryListDatas and its success callback.
		initComponents();
		getCategoryListDatas();
	}

	/**
	 * 獲取分類數據
	 */
	private void getCategoryListDatas() {
		// Clears mList before the null check, so a null response leaves the first-level menu
		// empty. Otherwise every entry of the "results" array becomes a first-level row.
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mList.clear();
				if (null != response) {
					JSONArray array = response.optJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						mList.add(array.optJSONObject(i));
					}
					mCategoryAdapter.notifyDataSetChanged();
				}
			}
		};

		// Only 401 and 403 show the token-expired alert. Any other failure leaves mList as it was,
		// because it is only cleared on success.
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (null != error) {
					if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		String url = AppConfig.getCustomHost() + "course/starbucks/class/category/";
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}

	private void initComponents() {
		// 增加全局监听器
		listeners.addListener(this);

		mViewPager = (ViewPager) getView().findViewById(R.id.vp_sb);
		mTv_search = (ImageView) getView().findViewById(R.id.tv_search);
		mTv_love = (ImageView) getView().findViewById(R.id.tv_love);
		mTv_news = (TextView) getView().findViewById(R.id.tv_new);
		mTv_like = (TextView) getView().findViewById(R.id.tv_like);
		mTv_category = (TextView) getView().findViewById(R.id.tv_all);
		mTv_title = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mCategoryIndicator = (ImageView) getView().findViewById(R.id.category_type_indicator);

		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mCategoryView = getView().findViewById(R.id.rl_fenlei_layout);
		mCategoryListView = (ListView) getView().findViewById(R.id.lv_fenlei);
		mCategoryChildrenListView = (ListView) getView().findViewById(R.id.lv_fenlei_children);

		// The first-level adapter highlights the tapped row. The child adapter relabels its first
		// row as "all" and draws every row alike.
		mCategoryAdapter = new CategoryItemAdapter(getActivity(), false, mList);
		mCategoryChildrenAdapter = new CategoryItemAdapter(getActivity(), true, mChildrenList);
		mCategoryListView.setAdapter(mCategoryAdapter);
		mCategoryChildrenListView.setAdapter(mCategoryChildrenAdapter);

		// 一级分类点击事件
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// 设置选中的背景色并刷新
				mCategoryAdapter.setCurrentPosition(position);
				mCategoryAdapter.notifyDataSetChanged();

				// 构建二级分类数据
				mChildrenList.clear();
				// When the tapped category has children, the child list gets a synthetic first
				// entry with the parent's own id and name, followed by the children. For example,
				// a parent with id "5" and children a and b gives [ {id 5}, a, b ], so picking row
				// 0 selects the whole parent.
				JSONObject obj = (JSONObject) mCategoryAdapter.getItem(position);
				JSONArray childArr = obj.optJSONArray("children");
				try {
					if (null != childArr && childArr.length() > 0) {
						JSONObject allItem =  new JSONObject();
						allItem.put("id", obj.optString("id"));
						allItem.put("name", obj.optString("name"));
						mChildrenList.add(allItem);

						for (int i = 0; i < childArr.length(); i++) {
							mChildrenList.add(childArr.optJSONObject(i));
						}
					} else {
						//没二级分类，直接选中
						final String categoryId = obj.optString("id");
						final String categoryName = obj.optString("name");

						mTv_category.setText(categoryName);
						// 列表重置
						views.get(2).setCategoryId(categoryId);
						mCategoryView.setVisibility(View.GONE);
						mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
					}
				} catch (Exception e) {
					// JSONObject.put declares JSONException, so the whole build step is wrapped.
					e.printStackTrace();
				}
				mCategoryChildrenAdapter.notifyDataSetChanged();
			}
		});

		// 二级菜单点击事件
		mCategoryChildrenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				JSONObject obj = (JSONObject) mCategoryChildrenAdapter.getItem(position);
				try {
					final String categoryId = obj.optString("id");
					final String categoryName = obj.optString("name");

					// Same ending as a childless first-level pick: the label shows the chosen
					// name, the category page receives the id, the panel closes and the arrow
					// points down again.
					mTv_category.setText(categoryName);
					// 列表重置
					views.get(2).setCategoryId(categoryId);
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Gives tab 0 its selected text color to match setCurrentItem(0) below.
		mTv_news.setTextColor(AppColorConfig.TEXT_COLOR);
		mTv_search.setOnClickListener(TabOpenFragment.this);
		mTv_love.setOnClickListener(TabOpenFragment.this);
		mTv_news.setOnClickListener(TabOpenFragment.this);
		mTv_like.setOnClickListener(TabOpenFragment.this);
		mTv_category.setOnClickListener(TabOpenFragment.this);

		// Only these three packages override the title; any other keeps the text from the layout.
		if (AppConfig.PORTQHD_PACKAGE.equals(AppConfig.getPackage())) {
			mTv_title.setText(R.string.tab_book);
		} else if (AppConfig.MANULA_PACKAGE.equals(AppConfig.getPackage())) {
			mTv_title.setText(R.string.tab_open_munula);
		} else if (AppConfig.DANGJIAN_PACKAGE.equals(AppConfig.getPackage())) {
			mTv_title.setText("党建资讯");
		}

		// All three pages are the same fragment class. They are told apart only by the course_type
		// argument (0, -1, -2), which the fragment reads itself.
		views = new ArrayList<>();
		SBCourseFragment zuijin = new SBCourseFragment();
		Bundle recentArgs = new Bundle();
		recentArgs.putInt("course_type", 0);
		zuijin.setArguments(recentArgs);

		SBCourseFragment shoucang = new SBCourseFragment();
		Bundle collectArgs = new Bundle();
		collectArgs.putInt("course_type", -1);
		shoucang.setArguments(collectArgs);

		SBCourseFragment category = new SBCourseFragment();
		Bundle categoryArgs = new Bundle();
		categoryArgs.putInt("course_type", -2);
		category.setArguments(categoryArgs);

		views.add(zuijin);
		views.add(shoucang);
		views.add(category);

		// 设置viewPager,这里需要左右滑动切换fragment
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return views.get(position);  //每个位置返回对应的fragment实例
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// When the activity is recreated, the fragment manager may hand back an existing
				// instance instead of the one from getItem. Storing it in views keeps views.get(2)
				// pointing at the fragment on screen, so setCategoryId reaches it.
				SBCourseFragment fragment = (SBCourseFragment) super.instantiateItem(container, position);
				views.set(position, fragment);
				return fragment;
			}

			@Override
			public int getCount() {
				return views.size();
			}
		};
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);  // 设置要显示哪一个fragment

		//添加页面切换监听
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each branch underlines and colors the selected label and clears the other two.
				// Leaving page 2 resets the category label to "all" and hides the panel. Entering
				// page 2 opens the panel with the arrow pointing up.
				if (position == 0) {
					// 最近
					mTv_news.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_news.setTextColor(AppColorConfig.TEXT_COLOR);
					mTv_like.setBackgroundColor(Color.TRANSPARENT);
					mTv_like.setTextColor(Color.parseColor("#525252"));
					mTv_category.setBackgroundColor(Color.TRANSPARENT);
					mTv_category.setTextColor(Color.parseColor("#525252"));
					mTv_category.setText(R.string.tab_open_course_lable_all);
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				} else if (position == 1) {
					// 收藏
					mTv_like.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_like.setTextColor(AppColorConfig.TEXT_COLOR);
					mTv_news.setBackgroundColor(Color.TRANSPARENT);
					mTv_news.setTextColor(Color.parseColor("#525252"));
					mTv_category.setBackgroundColor(Color.TRANSPARENT);
					mTv_category.setTextColor(Color.parseColor("#525252"));
					mTv_category.setText(R.string.tab_open_course_lable_all);
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				} else if (position == 2) {
					// 分类
					mTv_category.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_category.setTextColor(AppColorConfig.TEXT_COLOR);
					mTv_like.setBackgroundColor(Color.TRANSPARENT);
					mTv_like.setTextColor(Color.parseColor("#525252"));
					mTv_news.setBackgroundColor(Color.TRANSPARENT);
					mTv_news.setTextColor(Color.parseColor("#525252"));

					mCategoryView.setVisibility(View.VISIBLE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

	}

	@Override
	public void onDestroy() {
		// Clears the shared static proxy before the fragment is torn down.
		listeners.removeAllListeners();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 最近
		if (v == mTv_news) {
			mViewPager.setCurrentItem(0);

		} else if (v == mTv_like) {
			// 收藏
			mViewPager.setCurrentItem(1);

		} else if (v == mTv_category) {
			// 分类
			if (null == mList || mList.isEmpty()) {
				// Retries the category load when an earlier request failed or returned nothing.
				// The rest of this branch runs at once and does not wait for the reply.
				getCategoryListDatas();
			}

			// On the category page the label toggles the panel. From another page it only switches
			// pages, and onPageSelected opens the panel.
			if (mViewPager.getCurrentItem() == 2) {
				if (mCategoryView.getVisibility() == View.GONE) {
					mCategoryView.setVisibility(View.VISIBLE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
				} else {
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				}
			} else {
				mViewPager.setCurrentItem(2);
			}

		} else if (v == mTv_search) {
			// 搜索
			Intent intent = new Intent(getActivity(), SBSearchMainPager.class);
			startActivity(intent);
			// Called after startActivity so the transition applies to the activity being opened.
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);

		} else if (v == mTv_love) {
			// 收藏列表
			Intent intent = new Intent(getActivity(), SBCollectionPager.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

	/**
	 * 分类菜单Adapter
	 */
	private static class CategoryItemAdapter extends ArrayAdapter<JSONObject> {
		private Context mContext;
		private boolean isChildren = false;
		/**
		 * -1 means no row is highlighted until the first first-level tap.
		 */
		private int mCurrentPosition = -1;

		public CategoryItemAdapter(@NonNull Context context, boolean isChildren, List<JSONObject> dataList) {
			super(context, 0, dataList);
			mContext = context;
			this.isChildren = isChildren;
		}

		public void setCurrentPosition(int position) {
			mCurrentPosition = position;
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			ViewHolder holder;
			// Standard row recycling: a new row stores its looked-up children in a ViewHolder in
			// its tag, and recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.v5_open_class_category_list_item, parent, false);
				holder.container = convertView.findViewById(R.id.category_container);
				holder.title = (TextView) convertView.findViewById(R.id.category_title);
				holder.detail = (ImageView) convertView.findViewById(R.id.category_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject obj = getItem(position);
			holder.title.setText(obj.optString("name"));
			if (isChildren) {
				// Row 0 of the child list is the synthetic parent entry built in the first-level
				// click handler. It shows a generic "all" string instead of repeating the parent's
				// name.
				if (position == 0) {
					holder.title.setText(ralrano.core.R.string.task_all);
				}
				holder.container.setBackgroundColor(Color.WHITE);
				holder.title.setTextColor(Color.parseColor("#525252"));

			} else {
				// Every recycled row resets background, text color and arrow, so no highlight
				// carries over from the row the view showed before.
				if (mCurrentPosition == position) {
					holder.container.setBackgroundColor(Color.WHITE);
					holder.title.setTextColor(AppColorConfig.TEXT_COLOR);
					holder.detail.setImageResource(R.drawable.ic_v4_arrow_right_red);
				} else {
					holder.title.setTextColor(Color.parseColor("#525252"));
					holder.detail.setImageResource(R.drawable.ic_v4_arrow_right_gray);
					holder.container.setBackgroundColor(Color.parseColor("#F2F2F2"));
				}

				// The arrow shows only for categories that have children. INVISIBLE rather than
				// GONE keeps its space, so the titles stay aligned.
				JSONArray childArr = obj.optJSONArray("children");
				if (null != childArr && childArr.length() > 0) {
					holder.detail.setVisibility(View.VISIBLE);
				} else {
					holder.detail.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		private static class ViewHolder {
			View container;
			TextView title;
			ImageView detail;
		}
	}
}
