/*
 * Binds a two-level list of learning tasks, where each group is a task JSON object and its
 * children come from that object's "content" array, into group rows and child rows. Group rows
 * show status text, an expiry reminder, a favourite toggle, a pin marker and either a type icon or
 * a progress arc. Child rows show course chapters, exams, surveys and other sub-items, and
 * clicking them opens the matching viewer screen. Chapter media can be downloaded, and per-file
 * progress is kept in a private SharedPreferences file that the download callbacks write and
 * getChildView reads. Every change to that progress, to the fire position or to the favourite
 * state goes through notifyDataSetChanged, which rebinds all visible rows.
 */
package com.ralrano.model.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.download.DownloadManager;
import com.ralrano.download.DownloadService;
import com.ralrano.graph.GraphProgressView;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.history.HistoryItemClickListener;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFImageOpenHelper;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.media.PDFParams;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.PinProgressView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ebookdroid.ui.viewer.PDFConfig;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义ExpandaleListView的适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public class MPSTaskExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Group rows, one JSON object per task. The adapter keeps the caller's list reference rather
	 * than a copy, so the caller's edits appear after notifyDataSetChanged.
	 */
	private List<JSONObject> mListDatas = null;
	private Context mContext = null;
	/**
	 * Relative folder under external storage. The download target, the delete in cancelDownload,
	 * the existence check and the local playback path are all built by prefixing this to the same
	 * file name.
	 */
	private static final String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/media/";
    /**
     * Static, so every adapter instance shares whichever manager the most recent constructor
     * assigned.
     */
    private static DownloadManager mDownloadManager;
    /**
     * In message mode, applysystem, survey and notice groups get a type icon instead of the
     * progress arc, and favourite requests send is_message 1 instead of 2.
     */
    private boolean mIsMessage;
    private int tabType;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    /**
     * Maps fileKeyName to a download percent. A missing key means not started, 0 to 99 means in
     * progress and 100 means finished. Keys are written by the download click and onLoading, and
     * cancelDownload removes them.
     */
    private SharedPreferences mProgressPref;

    /** 显示点火动画的任务位置 **/
    private int mFirePos = -1;

	public MPSTaskExpandableListAdapter(Context context, List<JSONObject> listDatas, VolleyRequestHelper helper,
			boolean isMessage, int tabTp) {
		mContext = context;
		mListDatas = listDatas;
		mRequestHelper = helper;
		mIsMessage = isMessage;
		// Cancelling the shared wait dialog cancels whatever request the helper has in flight.
		// This covers both the favourite request and the special-topic configuration request.
		mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
		// Overwrites the shared static manager with the one for this context.
		mDownloadManager = DownloadService.getDownloadManager(context);
		// Opened in private mode. The same file name must be used anywhere else that reads these
		// progress values.
		mProgressPref = mContext.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
	}

	/** 刷新点火群任务 **/
	public void invalidateList(int pos) {
	    // Rebinding with this position shows the fire animator on that group row only.
	    mFirePos = pos;
		notifyDataSetChanged();
	}

    /** 刷新群任务 **/
    public void invalidateList() {
        // Resets the fire position so that every group hides its animator on rebind.
        mFirePos = -1;
        notifyDataSetChanged();
    }

    /** 获取子节点数组 **/
	private JSONArray getChildArray(int groupPostion) {
	    // Returns null when the group object is null or has no "content" array. Any exception,
	    // such as an out-of-range position, is caught and also yields null, so callers only need a
	    // null check.
	    JSONArray childrenArray = null;
		try {
		    JSONObject jsonObj = mListDatas.get(groupPostion);
			if (jsonObj != null) {
			    childrenArray  = jsonObj.optJSONArray("content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return childrenArray;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups rather than throwing.
		return mListDatas != null ? mListDatas.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
	    JSONArray childArray = getChildArray(groupPosition);
        // Groups without a child array report zero children, so they cannot expand into rows.
        return childArray != null ? childArray.length() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListDatas.get(groupPosition);
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray childArray = getChildArray(groupPosition);
		// optJSONObject returns null for an index past the end, so an out-of-range child gives
		// null instead of an exception.
		return  childArray != null ? childArray.optJSONObject(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so the list cannot keep row
		// identity when the data is reordered.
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

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 加载父节点视图 **/
	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

	    // A group flagged "is_empty" is a placeholder entry. It draws an empty-state view with a
	    // sad icon when "is_error" is also set, a smile icon otherwise, and the group's "txt" as
	    // its message.
	    final JSONObject groupObj = mListDatas.get(groupPosition);
        if (groupObj.optBoolean("is_empty")) {
            // 加载空视图
            convertView = View.inflate(mContext, com.ralrano.phone.dayu.R.layout.v4_task_empty_view, null);
            ImageView img_answer_empty = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.emptyViewIcon);

            if (groupObj.optBoolean("is_error")) {
                img_answer_empty.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_sad);
            } else {
                img_answer_empty.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_smile);
            }

            TextView mEmptyViewDes = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.emptyViewDes);
            mEmptyViewDes.setText(groupObj.optString("txt"));
        } else {
            ViewHolderParent parentHolder = null;
            // The instanceof check is required because convertView may be an untagged empty-state
            // view, and casting its tag would fail.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderParent)) {
                parentHolder = new ViewHolderParent();
                convertView = View.inflate(mContext, com.ralrano.phone.dayu.R.layout.v4_task_list_parent_item, null);
                parentHolder.groupBottomLayout = (RelativeLayout) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_bottom_layout);
                parentHolder.groupNormalLayout = (RelativeLayout) convertView
                        .findViewById(com.ralrano.phone.dayu.R.id.group_normaltask_layout);
                parentHolder.groupProgress = (GraphProgressView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_arc_progress);
                parentHolder.groupTopImg = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_top_img);
                parentHolder.groupCategory = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_task_category);
                parentHolder.groupTitle = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_task_title);
                parentHolder.groupExpiredTime = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_expired_time);
                parentHolder.groupExpiredTime2 = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_expired_time2);
                parentHolder.cllectIcon = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_favorite_status);
                parentHolder.groupPlantaskIcon = (RoundedImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.group_plantask_icon);
                // 点火位图
                parentHolder.groupPlantaskAnimator = (ProgressBar) convertView
                        .findViewById(com.ralrano.phone.dayu.R.id.group_plantask_fire_animator);
                convertView.setTag(parentHolder);
            } else {
                parentHolder = (ViewHolderParent) convertView.getTag();
            }

            // Only for one configured package is the title recoloured. Other packages keep the
            // layout's colour.
            if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                parentHolder.groupTitle.setTextColor(Color.parseColor("#333333"));
            }

            if (groupObj != null) {
                try {
                    // 任务分类
                    String category = groupObj.optString("category");
                    parentHolder.groupCategory.setText(category);

                    // 任务状态
                    int status = groupObj.optInt("status");
                    final int ratio = groupObj.optInt("ratio");

                    // For this package the status text is hidden on every bind and made visible
                    // again only in the status 3 branch. Recycled rows therefore do not keep a
                    // stale visible state.
                    if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
                        // 智传智享：默认隐藏"已过期","已完成"字样
                        parentHolder.groupExpiredTime.setVisibility(View.INVISIBLE);
                    }

                    // Statuses 1 and 2, described by the existing comments as not started and in
                    // progress, show the raw expiry value with a suffix. Statuses 3 and 4 show a
                    // formatted time plus a completed or expired string. Any other status leaves
                    // the text as the recycled view had it.
                    if ((status == 1) || (status == 2)) {
                        // 未开始，进行中
                        String expiredRaw = groupObj.optString("expired_time");
                        // Keeps only the first ten characters when the value is longer. A
                        // 19-character timestamp becomes its first 10 characters plus "过期", while
                        // a shorter value is kept whole.
                        String last_update_time = (expiredRaw.length() >= 10 ? expiredRaw.substring(0, 10) : expiredRaw) + "过期";
                        parentHolder.groupExpiredTime.setText(last_update_time);
                    } else if (status == 3) {
                        // 已完成，实际完成时间设值
                        String last_update_time = GKUtils.getFormatDate(mContext,
                                groupObj.optString("last_update_time"));
                        String finish_time = GKUtils.getFormatDate(mContext, groupObj.optString("finish_time"));

                        // If the formatted finish time differs from the formatted last update
                        // time, the finish time is shown. Otherwise both are equal and
                        // last_update_time is shown, so in effect the finish time is always what
                        // the text carries.
                        if (!last_update_time.equals(finish_time)) {
                            parentHolder.groupExpiredTime.setText(new StringBuilder(finish_time).append(
                                    mContext.getString(R.string.learn_record_course_complete)).toString());
                        } else {
                            parentHolder.groupExpiredTime.setText(new StringBuilder(last_update_time).append(
                                    mContext.getString(R.string.learn_record_course_complete)).toString());
                        }

                        if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
                            // 智传智享：已完成时显示
                            parentHolder.groupExpiredTime.setVisibility(View.VISIBLE);
                        }
                    } else if (status == 4) {
                        // 已过期，过期时间设值
                        String last_update_time = GKUtils.getFormatDate(mContext,
                                groupObj.optString("expired_time"));
                        parentHolder.groupExpiredTime.setText(new StringBuilder(last_update_time).append(
                                mContext.getString(R.string.learn_record_course_expried)).toString());
                    }

                    // 过期提醒
                    String expired_time = groupObj.optString("expired_time");
                    // A null result means no reminder text, so the reminder view is cleared to
                    // avoid showing a recycled row's text.
                    String leftDays = GeneralTools.getExpiredLeftTime(mContext, expired_time);
                    parentHolder.groupExpiredTime2.setTextColor(AppColorConfig.TEXT_COLOR);
                    if (leftDays != null) {
                        parentHolder.groupExpiredTime2.setText(leftDays);
                    } else {
                        parentHolder.groupExpiredTime2.setText("");
                    }

                    if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
                        // 智传智享：不显示过期提醒
                        parentHolder.groupExpiredTime2.setVisibility(View.GONE);
                    } else {
                        // The reminder is hidden when the task is at 100 percent, has status 3, or
                        // getLeftDaysVisible returns true for the expiry value. In all other cases
                        // it is shown.
                        if (ratio == 100 || status == 3 || GeneralTools.getLeftDaysVisible(expired_time)) {
                            parentHolder.groupExpiredTime2.setVisibility(View.GONE);
                        } else {
                            parentHolder.groupExpiredTime2.setVisibility(View.VISIBLE);
                        }
                    }

                    // 是否收藏->1:收藏了;其他:没收藏
                    final int collect = groupObj.optInt("collect");
                    // The icon reflects the current state. The click handler below sends the
                    // opposite action.
                    if (collect == 1) {
                        parentHolder.cllectIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v5_task_clloc);
                    } else {
                        parentHolder.cllectIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v5_task_clloc_no);
                    }
                    // 是否是置顶任务->1:置顶;其他:没有置顶
                    int planTop = groupObj.optInt("plan_settop");
                    // The pin marker is tinted with the app-wide text colour whenever it is shown.
                    if (planTop == 1) {
                        parentHolder.groupTopImg.setVisibility(View.VISIBLE);
                        parentHolder.groupTopImg.setTextColor(AppColorConfig.TEXT_COLOR);
                    } else {
                        parentHolder.groupTopImg.setVisibility(View.GONE);
                    }

                    // 获取子节点第一项类型
                    String taskType = null;
                    // The group's display style is taken from the type of its first child only. An
                    // empty or missing content array leaves taskType null, which selects the
                    // progress arc.
                    JSONArray contentArr = groupObj.optJSONArray("content");
                    if ((null != contentArr) && (contentArr.length() > 0)) {
                        taskType = contentArr.optJSONObject(0).optString("type");
                    }

                    // mobiletask and lightapp always get an icon. applysystem, survey and notice
                    // get one only in message mode. Every other case, including those three
                    // outside message mode, shows the progress arc with the group ratio.
                    if ("mobiletask".equals(taskType) || "lightapp".equals(taskType)
                            || (mIsMessage && ("applysystem".equals(taskType) || "survey".equals(taskType) || "notice"
                                    .equals(taskType)))) {
                        parentHolder.groupPlantaskIcon.setVisibility(View.VISIBLE);
                        parentHolder.groupProgress.setVisibility(View.GONE);
                        if ("mobiletask".equals(taskType)) {
                            // A border colour of 0 is a fully transparent ARGB value, so the
                            // rounded icon draws without a visible border.
                            parentHolder.groupPlantaskIcon.setBorderColor(0);
                            parentHolder.groupPlantaskIcon
                                    .setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v5_mobil_icon);
                        } else if ("survey".equals(taskType)) {
                            parentHolder.groupPlantaskIcon.setBorderColor(0);
                            parentHolder.groupPlantaskIcon
                                    .setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v5_mess_survry);
                        } else if ("notice".equals(taskType)) {
                            parentHolder.groupPlantaskIcon.setBorderColor(0);
                            parentHolder.groupPlantaskIcon
                                    .setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v5_mess_notice);
                        } else if ("applysystem".equals(taskType)) {
                            parentHolder.groupPlantaskIcon.setBorderColor(0);
                            parentHolder.groupPlantaskIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v5_baoming_icon);
                        } else if ("lightapp".equals(taskType)) {
                            parentHolder.groupPlantaskIcon.setBorderColor(0);
                            parentHolder.groupPlantaskIcon
                                    .setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_super_type_lightapp);
                        }
                    } else {
                        parentHolder.groupPlantaskIcon.setVisibility(View.GONE);
                        parentHolder.groupProgress.setVisibility(View.VISIBLE);
                        // The arc receives the raw ratio from the group JSON. A missing field
                        // reads as 0.
                        parentHolder.groupProgress.setRatioValue(ratio);
                    }

                    // 收藏点击
                    parentHolder.cllectIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String taskid = groupObj.optString("id");
                            addCollection(taskid, collect == 1);
                        }
                    });

                    // 标题
                    String title = groupObj.optString("title");
                    // A blank title, or the literal text "null" that optString returns for a JSON
                    // null, is shown as an empty title.
                    if (!GeneralTools.isEmpty(title) && !"null".equals(title)) {
                        parentHolder.groupTitle.setText(title);
                    } else {
                        parentHolder.groupTitle.setText("");
                    }

                    // Only the group whose position equals mFirePos shows the animator. Setting
                    // GONE on every other group keeps recycled views from carrying it over.
                    if (mFirePos == groupPosition) {
                        parentHolder.groupPlantaskAnimator.setVisibility(View.VISIBLE);
                    } else {
                        parentHolder.groupPlantaskAnimator.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		
		return convertView;
	}

	/** 父节点ViewHolder **/
	final class ViewHolderParent {
        /**
         * One holder is created per inflated parent row and stored as its tag, so later binds skip
         * the findViewById lookups.
         */
        RelativeLayout groupBottomLayout;
        RelativeLayout groupNormalLayout;
        GraphProgressView groupProgress;
        RoundedImageView groupPlantaskIcon;
        TextView groupTopImg, groupCategory, groupTitle, groupExpiredTime, groupExpiredTime2, groupPublishTime;
        ImageView cllectIcon;
        ProgressBar groupPlantaskAnimator;
    }

	/** 加载子节点视图 **/
	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, ViewGroup parent) {
		// 任务ID
        final String taskGroupId = mListDatas.get(groupPosition).optString("id");
        // A group whose plan_type is 10 is flagged as a fire task, and this flag is passed to
        // every screen a child click launches.
        final boolean isFireTask;
            if(mListDatas.get(groupPosition).optInt("plan_type")==10){
                isFireTask = true;
            } else {
                isFireTask = false;
            }


        // 父任务 只能通过获取父任务 判断所处状态
        final JSONObject groupJsonObj = mListDatas.get(groupPosition);
        // The group status drives two choices for non-course children: status 4 routes their
        // clicks to the history listener, and statuses 3 and 4 skip the order check.
        int task_status =groupJsonObj.optInt("status");


        JSONObject jsonObj = null;
        // The child array is fetched once and reused by the click handler and the
        // header-deduplication check, both of which look at the previous child.
        JSONArray childArray = getChildArray(groupPosition);
        if (childArray != null) {
            jsonObj = childArray.optJSONObject(childPosition);
        }

        ViewHolderChild childHolder = null;
        // Child rows come from a single layout, so any recycled child view is assumed to carry a
        // ViewHolderChild tag.
        if (convertView == null) {
            childHolder = new ViewHolderChild();
            convertView = View.inflate(mContext, com.ralrano.phone.dayu.R.layout.v4_task_list_child_item, null);
            childHolder.courseLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_course_layout);
            childHolder.courseIcon = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_course_icon);
            childHolder.courseInfo = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_course_info);
            childHolder.courseTitle = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_course_title);
            childHolder.courseGapLine = convertView.findViewById(com.ralrano.phone.dayu.R.id.child_course_gap_line);
            childHolder.chapterLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_chapter_layout);
            childHolder.chapterRatio = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_chapter_ratio);
            childHolder.chapterDownloadBtn = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_chapter_download_btn);
            childHolder.chapterRecycleBtn = (ImageView) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_chapter_recycle_btn);
            childHolder.chapterDownloadProgress = (PinProgressView) convertView
                    .findViewById(com.ralrano.phone.dayu.R.id.child_chapter_download_progress);
            childHolder.chapterTitle = (TextView) convertView.findViewById(com.ralrano.phone.dayu.R.id.child_chapter_title);
            childHolder.chapterGapLine = convertView.findViewById(com.ralrano.phone.dayu.R.id.child_chapter_gap_line);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolderChild) convertView.getTag();
        }

        if (jsonObj != null) {
            try {
                // 课程开关状态
                boolean courseOrder = groupJsonObj.optBoolean("order_control");
                // 课程ID
                final String courseId = jsonObj.optString("id");
                // 子任务类型
                final String courseType = jsonObj.optString("type");
                // 课程进度
                final int courseRatio = jsonObj.optInt("ratio");
                // 详细的课程
                final JSONObject contentObj = jsonObj.optJSONObject("content");
                // 详细的课程ID
                final String courseSubId = contentObj == null ? "" : contentObj.optString("id");
                // 课程标题
                final String courseTitle = contentObj == null ? "" : contentObj.optString("name");
                // 课程大图标
                final String courseThumb = contentObj == null ? "" : contentObj.optString("big_cover");

                // 课程
                childHolder.courseTitle.setText(courseTitle);
                // Course children carry a nested chapter at content.content. Each course row shows
                // the course header, the chapter line, a download control and an outline info
                // button.
                if ("course".equals(courseType)) {
                    // 设置课程图标
                    childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_course);
                    // 课程详情
                    childHolder.courseInfo.setVisibility(View.VISIBLE);
                    // The info button opens course outline details using the course cover and the
                    // nested content id.
                    childHolder.courseInfo.setOnClickListener(new OutlineInfoListener(mContext, mDialog, mRequestHelper,
                            courseThumb, courseSubId)); // 课程明细
                    // Clears any title listener left on a recycled view by an exam or survey row,
                    // so course titles are not clickable.
                    childHolder.courseTitle.setOnClickListener(null); // 取消课程进入

                    // 章节
                    final JSONObject chapterObj = contentObj == null ? null : contentObj.optJSONObject("content");
                    // When the chapter object is missing, every field falls back to a neutral
                    // default. Notably the media type becomes -1, which matches none of the
                    // special types, so the row is treated as playable video.
                    final String chapterUserTaskId = chapterObj == null ? "" : chapterObj.optString("usertask_id");
                    final int chapterType = chapterObj == null ? -1 : chapterObj.optInt("media_type");
                    final int chapterRatio = chapterObj == null ? 0 : chapterObj.optInt("ratio");
                    final int chapterOrder = chapterObj == null ? 0 : chapterObj.optInt("order");
                    final String chapterTitle = chapterObj == null ? "" : chapterObj.optString("title");
                    final String chapterUrl = chapterObj == null ? "" : chapterObj.optString("url");
                    final String chapterDescription = chapterObj == null ? "" : chapterObj.optString("description");
                    final String chapterIcon = chapterObj == null ? "" : chapterObj.optString("icon");
                    final boolean chapterShareable = chapterObj == null ? false
                            : chapterObj.optBoolean("share_able", false);
                    final String chapterShareId = chapterObj == null ? "" : chapterObj.optString("id");
                    
                    // 点播和快速回看的历史播放记录-需要父节点和子节点的ID
                    String mParentUserTaskId = jsonObj.optJSONObject("content").optString("id");
                    // Combines the course content id and the chapter usertask id. For example,
                    // content id "c1" and usertask id "u9" give "c1;u9", which is passed as the
                    // chapter id to the video player.
                    final String mVideoHistoryPointId = mParentUserTaskId + ";" + chapterUserTaskId;
                    
                    // 视频的唯一标示，用于记录下载进度(课程id+媒体文件url)
                    final String fileKeyName = courseId + chapterUrl;
                    
                    // 设置章节标题
                    childHolder.chapterTitle.setText((chapterOrder + 1) + ". " + chapterTitle);
                    // 设置章节进度图标
                    if (chapterRatio <= 0) {
                        childHolder.chapterRatio.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_0);
                    } else if (chapterRatio < 40) {
                        childHolder.chapterRatio.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_0_40);
                    } else if (chapterRatio < 60) {
                        childHolder.chapterRatio.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_40_60);
                    } else if (chapterRatio < 80) {
                        childHolder.chapterRatio.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_60_80);
                    } else if (chapterRatio < 100) {
                        childHolder.chapterRatio.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_80_99);
                    } else {
                        childHolder.chapterRatio.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_ratio_100);
                    }

                    // 图片(1)、专题(100)、富文本(6)不提供下载
                    if (1 != chapterType && 100 != chapterType
                            && 6 != chapterType) {
                        // 设置下载图标与状态(-1:未开始;0~100:正在下载中;100:已下载)
                        int percent = mProgressPref.getInt(fileKeyName, -1);
                        if (percent == -1) {
                            childHolder.chapterDownloadBtn.setVisibility(View.VISIBLE);
                            childHolder.chapterRecycleBtn.setVisibility(View.GONE);
                            childHolder.chapterDownloadProgress.setVisibility(View.GONE);
                        } else if (percent == 100) {
                            childHolder.chapterRecycleBtn.setVisibility(View.VISIBLE);
                            childHolder.chapterDownloadBtn.setVisibility(View.GONE);
                            childHolder.chapterDownloadProgress.setVisibility(View.GONE);
                        } else {
                            childHolder.chapterDownloadProgress.setVisibility(View.VISIBLE);
                            childHolder.chapterDownloadBtn.setVisibility(View.GONE);
                            childHolder.chapterRecycleBtn.setVisibility(View.GONE);
                        }
                        childHolder.chapterDownloadProgress.setProgress(percent);
                    } else {
                        childHolder.chapterDownloadBtn.setVisibility(View.GONE);
                        childHolder.chapterRecycleBtn.setVisibility(View.GONE);
                        childHolder.chapterDownloadProgress.setVisibility(View.GONE);
                    }

                    // 点击下载
                    childHolder.chapterDownloadBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rapid repeated taps are ignored, so one tap queues a single
                            // download.
                            if (!GKUtils.isFastDoubleClick()) {
                                if (!GeneralTools.isNetworkConnected()) {
                                    GeneralTools.showToast(mContext, mContext.getString(R.string.common_network_disable));
                                    return;
                                }
                                // Off Wi-Fi, downloading is allowed only when the "can_download"
                                // preference is true. Otherwise a toast explains the setting and
                                // nothing is stored.
                                boolean canDownload = Preferences.getBoolean("can_download", false);
                                if (!GeneralTools.isWifiNetwork(mContext) && !canDownload) {
                                    GeneralTools.showToast(mContext,
                                            mContext.getString(R.string.net_down_setting_error));
                                    return;
                                }
                                // Writing 0 before the download starts switches the row to the
                                // progress view on the immediate rebind, before any onLoading
                                // callback arrives.
                                mProgressPref.edit().putInt(fileKeyName, 0).commit(); // 设置下载进度-开始
                                notifyDataSetChanged();

                                // The file name comes from the course id and the last URL segment,
                                // so the same chapter always maps to the same local file.
                                String fileName = getDownloadFileName(courseId, chapterUrl);
                                startDownload(chapterUrl, fileKeyName, fileName);
                            }
                        }
                    });

                    // 点击回收
                    childHolder.chapterRecycleBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!GKUtils.isFastDoubleClick()) {
                                // Deleting a finished download asks for confirmation first. The
                                // yes button removes the manager entry, the file and the progress
                                // key through cancelDownload.
                                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                                builder.setTitle(R.string.dialog_general_title);
                                builder.setMessage(R.string.is_delete_downfile);
                                builder.setOnPositiveClickListener(R.string.dialog_btn_yes,
                                        new MPSAlertInterface.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(Dialog dialog) {
                                                dialog.dismiss();
                                                String fileName = getDownloadFileName(courseId, chapterUrl);
                                                cancelDownload(chapterUrl, fileKeyName, fileName);
                                            }
                                        });
                                builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
                                builder.create().show();
                            }
                        }
                    });

                    // 点击下载中
                    childHolder.chapterDownloadProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!GKUtils.isFastDoubleClick()) {
                                // Tapping an in-progress download offers to cancel it, and
                                // cancelling goes through the same cleanup as deletion.
                                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                                builder.setTitle(R.string.dialog_general_title);
                                builder.setMessage(R.string.is_cancel_downfile);
                                builder.setOnPositiveClickListener(R.string.dialog_btn_yes,
                                        new MPSAlertInterface.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(Dialog dialog) {
                                                dialog.dismiss();
                                                String fileName = getDownloadFileName(courseId, chapterUrl);
                                                cancelDownload(chapterUrl, fileKeyName, fileName);
                                            }
                                        });
                                builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
                                builder.create().show();
                            }
                        }
                    });

                    // 点击章节->显示章节数据
                    childHolder.chapterLayout.setOnClickListener(new View.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(View arg0) {
                            // Chapter clicks first apply the sequential-order rule and then
                            // dispatch on media type: 1 image, 100 special topic, 6 rich text, and
                            // anything else video.
                            if (!GKUtils.isFastDoubleClick()) {
                                try {
                                    // 父任务状态 
                                    int task_status = groupJsonObj.optInt("status");
                                    // With order control on, for any child after the first while
                                    // the group is neither status 3 nor status 4, the previous
                                    // child must have status 3 before this chapter opens.
                                    if (courseOrder && childPosition > 0 && task_status !=3 && task_status !=4) {
                                        // 顺序开关 并且 选中非第一个
                                        JSONObject preObj = childArray.optJSONObject(childPosition - 1);
                                        // The previous child's status is read from its nested
                                        // chapter when one exists, and from the child itself
                                        // otherwise.
                                        JSONObject contentObj = preObj.optJSONObject("content").optJSONObject("content");
                                        int status = contentObj != null ? contentObj.optInt("status") : preObj
                                                .optInt("status");
                                        String message = mContext.getString(R.string.task_control_ture_worn);
                                        // 上一项为课程时取其章节标题，否则取其内容名称
                                        String preTitle = "course".equals(preObj.optString("type")) ? preObj
                                                .optJSONObject("content").optJSONObject("content")
                                                .optString("title") : preObj.optJSONObject("content")
                                                .optString("name");
                                        if (!GeneralTools.isEmpty(preTitle)) {
                                            message += ",《" + preTitle + "》.";
                                        }
                                        // Any previous status other than 3 shows a one-button
                                        // alert and returns without opening the chapter.
                                        if (3 != status) {
                                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
                                            builder.setTitle(R.string.dialog_general_title);
                                            builder.setMessage(message);
                                            builder.setOnPositiveClickListener(R.string.dialog_btn_confirm,null);
                                            builder.create().show();
                                           return;
                                        }
                                    }

                                    if (1 == chapterType) { // 媒体图片
                                        
                                        // Image progress may be updated only while the group is
                                        // open (not status 3 or 4) and the chapter is below 100
                                        // percent.
                                        boolean canUpdate = true;
                                        if (task_status == 3 || task_status == 4) {
                                            canUpdate = false;
                                        }
                                        if (chapterRatio == 100) {
                                            canUpdate = false;
                                        }
                                        PDFImageOpenHelper.openIMGDocument(mContext, mDialog, mRequestHelper,
                                                taskGroupId, isFireTask, chapterUserTaskId, chapterUrl, chapterRatio,
                                                canUpdate);
                                    } else if (100 == chapterType) { // 专题
                                        // Special topics first fetch their configuration from
                                        // chapterUrl and then open the preview screen.
                                        openPlanTask(taskGroupId, isFireTask, chapterUserTaskId, chapterUrl, chapterRatio);
                                    } else if (6 == chapterType) { // 富文本
                                        // 高级浏览器预览界面
                                        Intent intent = new Intent(mContext, SuperCreateHtmlSeePager.class);
                                        intent.putExtra("html_fromcourse", true);
                                        intent.putExtra("html_title", chapterTitle);
                                        intent.putExtra("html_url", chapterUrl);
                                        intent.putExtra("html_description", chapterDescription);
                                        intent.putExtra("html_icon", chapterIcon);
                                        intent.putExtra("html_task_id", taskGroupId); // 任务ID
                                        intent.putExtra("html_chapter_id", chapterUserTaskId); // 章节用户任务ID
                                        intent.putExtra("html_firetask", isFireTask);
                                        intent.putExtra("html_shareable", chapterShareable); // 是否可分享
                                        intent.putExtra("html_share_report_id", chapterShareId); // 报表ID
                                        mContext.startActivity(intent);
                                    } else {
                                        // 点播
                                        int currentProgress = mProgressPref.getInt(fileKeyName, 0);
                                        String fileName = getDownloadFileName(courseId, chapterUrl);
                                        // Local playback needs both the stored 100 percent and the
                                        // file actually present on storage. If the file was
                                        // removed externally, the row falls back to streaming from
                                        // the network URL.
                                        if (currentProgress == 100 && isMeidaExisted(fileName)) {
                                            File file = new File(Environment.getExternalStorageDirectory(),
                                                    MEDIA_SAVE_PATH + fileName);
                                            String url = file.getAbsolutePath();
                                            openVideo(taskGroupId, isFireTask, mVideoHistoryPointId, url, courseThumb, "local", chapterRatio);
                                        } else {
                                            openVideo(taskGroupId, isFireTask, mVideoHistoryPointId, chapterUrl,
                                                    courseThumb, "network", chapterRatio);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // 设置第一个课程与下面紧密章节之间的间距
                    if (childPosition == 0) {
                        childHolder.courseLayout.setVisibility(View.VISIBLE);
                        childHolder.chapterLayout.setVisibility(View.VISIBLE);
                    } else {
                        String courseIdUpper = childArray.optJSONObject(childPosition - 1).optString("id");
                        if (courseId.equals(courseIdUpper)) {
                            // 隐藏相同的课程标题样式
                            childHolder.courseLayout.setVisibility(View.GONE);
                            childHolder.chapterLayout.setVisibility(View.VISIBLE);
                        } else {
                            // 设置间距样式
                            childHolder.courseLayout.setVisibility(View.VISIBLE);
                            childHolder.chapterLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // 单测
                } else if ("exam".equals(courseType)) {
                    // 设置课程图标
                    if (courseRatio == 100) {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_except_completed);
                    } else {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_exam);
                    }
                    // 课程详情
                    childHolder.courseInfo.setVisibility(View.GONE);
                    // 考卷
                    if(task_status == 4 ){
                        childHolder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
                                mListDatas.get(groupPosition), childPosition, mRequestHelper));
                    }else{
                        childHolder.courseTitle.setOnClickListener(new TaskItemClickListener(
                                mContext, taskGroupId, isFireTask, groupJsonObj, childPosition, mRequestHelper));
                    }
                    // 设置间距样式
                    childHolder.courseLayout.setVisibility(View.VISIBLE);
                    childHolder.chapterLayout.setVisibility(View.GONE);
                } else if ("survey".equals(courseType)) {
                    // 设置课程图标
                    if (courseRatio == 100) {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_except_completed);
                    } else {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_survey);
                    }
                    // 课程详情
                    childHolder.courseInfo.setVisibility(View.GONE);
                    // 问卷
                    if(task_status == 4 ){
                        childHolder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
                                mListDatas.get(groupPosition), childPosition, mRequestHelper));
                    }else{
                        childHolder.courseTitle.setOnClickListener(new TaskItemClickListener(
                                mContext, taskGroupId, isFireTask, groupJsonObj, childPosition, mRequestHelper));
                    }
                    // 设置间距样式
                    childHolder.courseLayout.setVisibility(View.VISIBLE);
                    childHolder.chapterLayout.setVisibility(View.GONE);
                } else if ("notice".equals(courseType)) {
                    // 设置课程图标
                    if (courseRatio == 100) {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_except_completed);
                    } else {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_notice);
                    }
                    // 课程详情
                    childHolder.courseInfo.setVisibility(View.GONE);
                    // 阅读
                    if(task_status == 4 ){
                        childHolder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
                                mListDatas.get(groupPosition), childPosition, mRequestHelper));
                    }else{
                        childHolder.courseTitle.setOnClickListener(new TaskItemClickListener(
                                mContext, taskGroupId, isFireTask, groupJsonObj, childPosition, mRequestHelper));
                    }
                    // 设置间距样式
                    childHolder.courseLayout.setVisibility(View.VISIBLE);
                    childHolder.chapterLayout.setVisibility(View.GONE);
                } else if ("applysystem".equals(courseType)) {
                    // 设置课程图标
                    if (courseRatio == 100) {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_except_completed);
                    } else {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_applysystem);
                    }
                    // 课程详情
                    childHolder.courseInfo.setVisibility(View.GONE);
                    // 报名
                    if(task_status == 4 ){
                        childHolder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
                                mListDatas.get(groupPosition), childPosition, mRequestHelper));
                    }else{
                        childHolder.courseTitle.setOnClickListener(new TaskItemClickListener(
                                mContext, taskGroupId, isFireTask, groupJsonObj, childPosition, mRequestHelper));
                    }
                    // 设置间距样式
                    childHolder.courseLayout.setVisibility(View.VISIBLE);
                    childHolder.chapterLayout.setVisibility(View.GONE);
                } else if ("livecourse".equals(courseType)) {
                    // 设置课程图标
                    if (courseRatio == 100) {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_except_completed);
                    } else {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_livecourse);
                    }
                    // 课程详情
                    childHolder.courseInfo.setVisibility(View.GONE);
                    // 直播
                    if(task_status == 4 ){
                        childHolder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
                                mListDatas.get(groupPosition), childPosition, mRequestHelper));
                    }else{
                        childHolder.courseTitle.setOnClickListener(new TaskItemClickListener(
                                mContext, taskGroupId, isFireTask, groupJsonObj, childPosition, mRequestHelper));
                    }
                    // 设置间距样式
                    childHolder.courseLayout.setVisibility(View.VISIBLE);
                    childHolder.chapterLayout.setVisibility(View.GONE);
                } else if ("newlivecourse".equals(courseType)) {
                    // 设置课程图标
                    if (courseRatio == 100) {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_except_completed);
                    } else {
                        childHolder.courseIcon.setImageResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_livecourse);
                    }
                    // 课程详情
                    childHolder.courseInfo.setVisibility(View.GONE);
                    // 直播
                    if(task_status == 4 ){
                        childHolder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
                                mListDatas.get(groupPosition), childPosition, mRequestHelper));
                    }else{
                        childHolder.courseTitle.setOnClickListener(new TaskItemClickListener(
                                mContext, taskGroupId, isFireTask, groupJsonObj, childPosition, mRequestHelper));
                    }
                    // 设置间距样式
                    childHolder.courseLayout.setVisibility(View.VISIBLE);
                    childHolder.chapterLayout.setVisibility(View.GONE);
                } else {
                    // 显示课程顶部
                    childHolder.courseLayout.setVisibility(View.VISIBLE);
                    // 隐藏章节部分
                    childHolder.chapterLayout.setVisibility(View.GONE);
                    // Unknown child types show only an empty course header. The title listener is
                    // left as it was on the recycled view.
                    childHolder.courseTitle.setText("");
                }
                // 间隔线配置
                if (isLastChild) {
                    if ("course".equals(courseType)) {
                        childHolder.courseLayout.setBackgroundColor(Color.WHITE);
                        childHolder.chapterLayout.setBackgroundResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_list_bottom);
                    } else {
                        childHolder.courseLayout.setBackgroundResource(com.ralrano.phone.dayu.R.drawable.v4_task_list_white_bg);
                    }
                } else {
                    if ("course".equals(courseType)) {
                        childHolder.courseLayout.setBackgroundColor(Color.WHITE);
                        childHolder.chapterLayout.setBackgroundResource(com.ralrano.phone.dayu.R.drawable.ic_v4_task_list_center);
                    } else {
                        childHolder.courseLayout.setBackgroundColor(Color.WHITE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


		return convertView;
	}

	/** 子节点ViewHolder **/
	final class ViewHolderChild {
		LinearLayout courseLayout;		    // 课程总布局
		ImageView    courseIcon;		    // 课程图标 
		ImageView    courseInfo;		    // 课程详情
		TextView     courseTitle;	        // 课程标题
		View         courseGapLine;		    // 课程间隔线
		
		LinearLayout chapterLayout;		    // 章节总布局
		ImageView    chapterRatio;		    // 章节进度
		ImageView    chapterDownloadBtn;	// 章节下载
		ImageView    chapterRecycleBtn;	    // 章节回收
		PinProgressView chapterDownloadProgress;// 下载进度
		TextView        chapterTitle;       // 章节标题
		View            chapterGapLine;     // 章节间隔线
	}
	
	/** 添加收藏 **/
	private void addCollection(final String taskID, final boolean isCancle) {
		// Without a network connection the request is skipped with a toast, and the wait dialog is
		// never shown.
		if (!GeneralTools.isNetworkConnected()) {
		    Toast.makeText(mContext, R.string.common_network_disable, Toast.LENGTH_SHORT).show();
		    return;
		}		
		
		mDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id", taskID);
		// is_message is 1 in message mode and 2 otherwise.
		if (mIsMessage) {
			params.put("is_message", 1);
		} else {
			params.put("is_message", 2);
		}
		// type 0 removes the favourite, for a task that was collected. type 1 adds it.
		if (isCancle) {
			params.put("type", 0);
		} else {
			params.put("type", 1);
		}

		
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    // Both fragments' registered listeners, when present, are told which task's
                    // favourite changed. Refreshing the displayed icon is left to them.
                    Object listener = MPSTaskFragment.listeners.getListener();
                    if (listener != null) {
                        ((OnSingleTaskChangedListener) listener).onCollectTaskChanged(taskID);
                    }
                    
                    listener = MPSMineFragment.listeners.getListener();
                    if (listener != null) {
                        ((OnSingleTaskChangedListener) listener).onCollectTaskChanged(taskID);
                    }
                } else {
                    GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
                }
            }
        };
        // Any error shows a toast. A 401 or 403 response additionally shows the token-expired
        // alert.
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
                if(error != null && error.networkResponse != null){
                    int statusCode = error.networkResponse.statusCode;
                    if ( statusCode == 401 || statusCode == 403 ) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                    }
                }
            }
        };
        String url = AppConfig.getHost() + "notification/learner/usertask/collection/plan/";
        // The request is sent as a POST with a JSON body and a 180000 ms (three-minute) timeout.
        mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 
                180000, true, success, error);
	}
	
	/** 媒体文件下载 **/
	private void startDownload(String url, String fileKeyName, String fileName) {
	    // The target sits under MEDIA_SAVE_PATH on external storage, at the same path that
	    // isMeidaExisted and local playback later check.
	    final File target = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fileName);
	    try {
            mDownloadManager.addNewDownload(url, fileKeyName, target.getAbsolutePath(),
                    true, false, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // A finished file is encrypted at its save path, and then its
                            // decrypted status is recorded as false (true if encrypting failed).
                            GeneralTools.setDecryptedStatus(mContext, target.getAbsolutePath(),
                                    !EncryptUtil.encryptVideo(target.getAbsolutePath()));
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failed download is cleaned up exactly like a user cancel: the
                            // manager entry, any partial file and the progress key are removed,
                            // and the row returns to the download button.
                            cancelDownload(url, fileKeyName, fileName);
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // The percent is computed in long arithmetic before the cast, then
                            // clamped to 100. For example, 512 of 2048 bytes gives 25.
                            int progress = (int) (current * 100 / total);
                            if (progress > 100) {
                                progress = 100;
                            }
                            // Each progress tick is committed to preferences and triggers a full
                            // rebind, so the pin progress tracks the stored value.
                            mProgressPref.edit().putInt(fileKeyName, progress).commit();
                            notifyDataSetChanged();
                            Log.v("tbp", "fileKayName:" + fileKeyName);
                        }
                    });
        } catch (DbException e) {
            e.printStackTrace();
        }
	}
	
	/** 取消媒体下载 **/
	private void cancelDownload(String url, String fileKeyName, String fileName) {
	    try {
            // The manager entry is found by both the key and the URL before it is removed.
            int index = mDownloadManager.getDownloadInfoIndex(fileKeyName, url);
            mDownloadManager.removeDownload(index);
            File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fileName);
            // The local file is deleted whether it is complete or partial, and the result of the
            // delete is not checked.
            file.delete();
            // Removing the key, rather than setting it to 0, makes the next bind read the -1
            // default and show the download button again.
            mProgressPref.edit().remove(fileKeyName).commit();
            notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
	}
	
	/** 判断媒体文件是否存在 **/
	public boolean isMeidaExisted(String mediaName) {
		// Checks existence only, so a partial file from an interrupted download also counts as
		// present.
		File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + mediaName);
		return file.exists();
	}
	
	/** 获取下载文件名 **/
    private String getDownloadFileName(String courseId, String mediaUrl) {
        String fileName = null;
        try {
            // Example: course id "12" and URL ".../media/b.mp4" give "vid_12_b.mp4". A URL without
            // "/" is used whole, since lastIndexOf returns -1 and adding 1 starts at 0. A null URL
            // throws, which is caught, and null is returned.
            fileName = "vid_" + courseId + "_" + mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }
	
	/** 展示Pdf文档 **/
	private void openPDFDocument(String taskId, boolean fireTask, String chapterId, String taskConf, int percent) {
	    // PDF数据参数
        PDFParams params = new PDFParams(taskConf, null, taskId, fireTask, chapterId, true, false);
        // 设置当前播放百分比
        params.setCurrentRatio(percent);
        // 打开PDF文档
        PDFOpenHelper.openDocument(mContext, params, false, null, PDFConfig.Direct.None);
	}
	
	/** 展示专题 **/
	private void openPlanTask(final String taskId, final boolean fireTask, final String chapterId, final String taskConf, final int percent) {
	    // The wait dialog stays up until the GET on the configuration URL succeeds or fails.
	    // Cancelling the dialog aborts the request.
	    mDialog.show();
	    Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mDialog.dismiss();
                if (response != null) {
                    int totalCount = 0;
                    try {
                        JSONObject confObj = new JSONObject(response);
                        // total_page is the length of the "result" array. If parsing fails it
                        // stays 0, and the preview still opens with the raw response.
                        totalCount = confObj.optJSONArray("result").length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 播放
                    Intent intent = new Intent(mContext, MobileTaskNewPreviewPager.class);
                    intent.putExtra("title_res_id", R.string.plantask_see_title);
                    intent.putExtra("net_conf", response);
                    intent.putExtra("update_ratio_able", true);
                    intent.putExtra("ratio_task_id", taskId);
                    intent.putExtra("is_fire_task", fireTask);
                    intent.putExtra("usertask_id", chapterId);
                    intent.putExtra("current_ratio", percent);
                    intent.putExtra("total_page", totalCount);
                    mContext.startActivity(intent);
                } else {
                    // 解析配置路径失败
                    GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A 401 or 403 shows the token-expired alert. An error without a network response
                // shows the toast. Other HTTP status codes dismiss the dialog silently.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                    }
                } else {
                    GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
                }
            }
        };
        // A plain GET with a 180000 ms timeout, where the chapter URL itself serves as the
        // configuration address.
        mRequestHelper.getStringObject4Get(taskConf, 180000, false, success, error);
	}
	
	/** 展示视频 **/
	private void openVideo(String taskId, boolean taskIsFire, String chapterId, String url, String bigCover, String playType, int percent) {
        // 播放视频
        Intent intent = new Intent();
        // The player receives the media address, whether it is local or network, the task and
        // chapter ids, the current ratio and the cover, with progress updating enabled.
        Bundle bundle = new Bundle();
        bundle.putString("video_url", url); // 媒体地址
        // The value is "local" when url is an absolute file path built from MEDIA_SAVE_PATH, and
        // "network" when it is the chapter URL.
        bundle.putString("play_type", playType); // 网络:network/本地:local
        bundle.putString("task_id", taskId); // 父任务ID
        bundle.putBoolean("task_is_fire", taskIsFire); // 是否为点火群
        bundle.putString("user_task_id", chapterId); // 子任务ID
        bundle.putInt("current_ratio", percent); // 播放比例
        bundle.putString("big_cover", bigCover); // 封面
        bundle.putBoolean("update_ratio_able", true); // 是否支持进度更新

        intent.putExtras(bundle);
        intent.setClass(mContext, MPSVideoPlayerPager.class);
        mContext.startActivity(intent);
    }
	
}
