/*
 * Shows a course's sections with each one's progress and opens a tapped section in a viewer chosen
 * by its media type. The host activity must implement CourseDetailBundle: onAttach reads the
 * course id and big cover from its data, and each catalog load reports the favourite flag back
 * through setCollection. The list is loaded in onActivityCreated and again on every
 * onCourseDetailRefresh, which arrives through the static listeners proxy this fragment joins in
 * onActivityCreated and leaves in onDestroy. Document and plan-task sections fetch their content
 * first behind the shared wait dialog, while other sections open the video player at once, and
 * every opened page gets the course and section ids from putCourseExtras.
 */
package com.ralrano.model.openclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.google.gson.Gson;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程目录：列出课程的章节及学习进度，点击章节按类型打开文档、随手拍或视频；
 * 打开的页面提交进度后通过listeners通知这里刷新
 */
public class SBCourseCatalogFragment extends Fragment implements OnCourseDetailRefreshListener {

	public static final String TAG = SBCourseCatalogFragment.class.getSimpleName();

	/**
	 * Static, so other pages can reach it without a reference to this fragment; an instance is
	 * added in onActivityCreated and removed in onDestroy.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCourseDetailRefreshListener.class);

	/**
	 * 课程详情页实现：提供课程数据，并显示是否已收藏
	 */
	public interface CourseDetailBundle {
		JSONObject getData();

		void setCollection(boolean collection);
	}

	/**
	 * The host activity itself, cast in onAttach; it supplies the course data and receives the
	 * favourite flag after each catalog load.
	 */
	private CourseDetailBundle mBundleAction;
	/**
	 * Set in onAttach from the data's "id" (empty string if the key is missing); used in the
	 * catalog URL and parsed as an int for every opened page.
	 */
	private String mCourseId;
	private String mBigCover;
	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * The same list object is handed to mAdapter, so it is cleared and refilled in place and the
	 * adapter sees the change after notifyDataSetChanged.
	 */
	private List<JSONObject> mSections = new ArrayList<JSONObject>();
	private CatalogAdapter mAdapter;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	@Override
	public void onAttach(Activity activity) {
		// The cast fails if the host does not implement CourseDetailBundle; the exception is
		// rethrown with a message naming the activity.
		try {
			mBundleAction = (CourseDetailBundle) activity;
			if (null != mBundleAction.getData()) {
				mCourseId = mBundleAction.getData().optString("id");
				mBigCover = mBundleAction.getData().optString("big_cover");
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CourseDetailBundle");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_sb_course_detail_catalog_frg, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered before the first load, so a refresh requested by an opened page reaches this
		// fragment for as long as it exists.
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelable wait dialog used while a section's content is fetched; cancelling it cancels
		// the pending request through the helper.
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		mListView = (ListView) getView().findViewById(R.id.catalog_listview);
		mEmptyView = (TextView) getView().findViewById(R.id.catalog_empty_tv);
		// While mSections is empty the list shows this text view; a failed load replaces its text
		// with the network error string.
		mListView.setEmptyView(mEmptyView);
		mAdapter = new CatalogAdapter(getActivity(), mSections);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps that come too quickly after the last one are dropped, so one section is not
				// opened twice; the position indexes mSections directly because the list has no
				// header.
				if (!GKUtils.isFastDoubleClick()) {
					openSection(mSections.get(position));
				}
			}
		});
		getCatalogDatas();
	}

	@Override
	public void onCourseDetailRefresh() {
		getCatalogDatas();
	}

	@Override
	public void onDestroy() {
		listeners.removeListener(this);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取课程章节及本人的学习记录（是否收藏、各章节进度）
	 */
	private void getCatalogDatas() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The response can arrive after the fragment has left its activity; returning here
				// keeps it from touching views or the host then.
				if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
					return;
				}
				if (response != null) {
					// Only an is_collect of 1 means collected; a missing key or any other value
					// gives false.
					mBundleAction.setCollection(response.optInt("is_collect") == 1);
					// Cleared before refilling, so a refresh replaces the sections instead of
					// appending to them.
					mSections.clear();
					JSONArray sections = response.optJSONArray("sections");
					if (sections != null) {
						for (int i = 0; i < sections.length(); i++) {
							mSections.add(sections.optJSONObject(i));
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					// 401 and 403 are treated as an expired login: the alert is shown and the
					// empty text is left unchanged.
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					}
				}
				if (isAdded()) {
					mEmptyView.setText(ralrano.core.R.string.load_network_error);
				}
			}
		};
		// For a course id of "12" the path part is "course/starbucks/class/12/" after the custom
		// host.
		String url = AppConfig.getCustomHost() + "course/starbucks/class/" + mCourseId + "/";
		mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);
	}

	/**
	 * 媒体类型：1 图片文档，100 随手拍（专题），其他按视频播放
	 */
	private void openSection(JSONObject section) {
		// A missing media_type gives 0, which falls through to the video player, as does any value
		// other than 1 and 100.
		int mediaType = section.optInt("media_type");
		if (1 == mediaType) {
			openImgDocument(section);
		} else if (100 == mediaType) {
			openPlanTask(section);
		} else {
			Intent intent = new Intent(getActivity(), MPSVideoPlayerPager.class);
			Bundle bundle = new Bundle();
			bundle.putString("video_url", section.optString("url"));
			bundle.putString("play_type", "network");
			bundle.putString("user_task_id", section.optString("id"));
			bundle.putInt("current_ratio", section.optInt("ratio"));
			bundle.putString("big_cover", mBigCover);
			// The player gets the section's current ratio and permission to update it, plus the
			// course cover for display.
			bundle.putBoolean("update_ratio_able", true);
			putCourseExtras(bundle, section);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/** 提交进度时用到的课程、章节信息 */
	private void putCourseExtras(Bundle bundle, JSONObject section) {
		// mCourseId must be a decimal integer string here, since Integer.parseInt throws
		// otherwise.
		bundle.putInt("courseId", Integer.parseInt(mCourseId));
		bundle.putInt("sectionId", section.optInt("id"));
		bundle.putInt("sectionOrder", section.optInt("order"));
		bundle.putBoolean("just_startbucks_course_detail", true);
	}

	private void openImgDocument(final JSONObject section) {
		// Shown before the request; both the success and error callbacks dismiss it.
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response == null || getActivity() == null) {
					return;
				}
				// Gson maps the whole response JSON onto PDFGkp, which is passed to the viewer as
				// a Serializable.
				PDFGkp pdfGkp = new Gson().fromJson(response.toString(), PDFGkp.class);
				Intent intent = new Intent(getActivity(), MPSPDFImgPager.class);
				Bundle bundle = new Bundle();
				bundle.putString(MPSPDFImgPager.PDF_ID, section.optString("id"));
				bundle.putSerializable(MPSPDFImgPager.PDF_ENTITY, pdfGkp);
				bundle.putBoolean(MPSPDFImgPager.PDF_UPDATE_RATIO_FLAG, true);
				bundle.putInt(MPSPDFImgPager.PDF_CURRENT_RATIO, section.optInt("ratio"));
				// The stored account name is passed as the watermark, or an empty string if none
				// is stored.
				bundle.putString(MPSPDFImgPager.PDF_WATER_MARK, Preferences.getString("account_name", ""));
				putCourseExtras(bundle, section);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				showOpenError(error);
			}
		};
		// The document's content lives at the section url with ".gkp" appended.
		mRequestHelper.getJSONObject4Get(section.optString("url") + ".gkp", 180000, false, success, error);
	}

	private void openPlanTask(final JSONObject section) {
		mDialog.show();
		Response.Listener<String> success = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mDialog.dismiss();
				if (response == null || getActivity() == null) {
					return;
				}
				// Stays 0 if the response is not JSON or has no "result" array; in that case
				// optJSONArray returns null and the exception from length() is caught.
				int totalCount = 0;
				try {
					totalCount = new JSONObject(response).optJSONArray("result").length();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(getActivity(), MobileTaskNewPreviewPager.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", section.optString("title"));
				// The raw response string is passed on whole, not just the counted array.
				bundle.putString("net_conf", response);
				bundle.putBoolean("update_ratio_able", true);
				bundle.putInt("current_ratio", section.optInt("ratio"));
				bundle.putInt("total_page", totalCount);
				putCourseExtras(bundle, section);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				showOpenError(error);
			}
		};
		mRequestHelper.getStringObject4Get(section.optString("url"), 180000, false, success, error);
	}

	private void showOpenError(VolleyError error) {
		if (error != null && error.networkResponse != null) {
			int code = error.networkResponse.statusCode;
			// An expired login shows the alert instead of the open-failed toast.
			if (code == 401 || code == 403) {
				LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
				return;
			}
		}
		// The toast is skipped once the fragment has no activity.
		if (getActivity() != null) {
			GeneralTools.showToast(getActivity(), R.string.sb_catalog_open_failed);
		}
	}

	/**
	 * 章节列表：序号、标题和进度图标
	 */
	private static class CatalogAdapter extends ArrayAdapter<JSONObject> {

		CatalogAdapter(Activity context, List<JSONObject> list) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; every field is set again below, so nothing
			// from the old row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_sb_course_catalog_item, parent, false);
			}
			JSONObject section = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.catalog_item_title);
			TextView ratioText = (TextView) convertView.findViewById(R.id.catalog_item_ratio_tv);
			ImageView ratioIcon = (ImageView) convertView.findViewById(R.id.catalog_item_ratio);
			// order从0开始，显示为第1章
			title.setText(getContext().getString(R.string.sb_catalog_chapter, section.optInt("order") + 1,
					section.optString("title")));
			int ratio = section.optInt("ratio");
			ratioText.setText(ratio + "%");
			// Progress buckets: 0 or below, 1 to 39, 40 to 59, 60 to 79, 80 to 99, and 100 or
			// above; for example 45 shows the 40-60 icon and 100 the full icon.
			if (ratio <= 0) {
				ratioIcon.setImageResource(R.drawable.ic_v4_ratio_0);
			} else if (ratio < 40) {
				ratioIcon.setImageResource(R.drawable.ic_v4_ratio_0_40);
			} else if (ratio < 60) {
				ratioIcon.setImageResource(R.drawable.ic_v4_ratio_40_60);
			} else if (ratio < 80) {
				ratioIcon.setImageResource(R.drawable.ic_v4_ratio_60_80);
			} else if (ratio < 100) {
				ratioIcon.setImageResource(R.drawable.ic_v4_ratio_80_99);
			} else {
				ratioIcon.setImageResource(R.drawable.ic_v4_ratio_100);
			}
			return convertView;
		}
	}
}
