/*
 * Shows a paged preview of a mobile task: an optional cover page, then one page per image or
 * video. The pages come either from a parcelled list of local media, which is also turned into a
 * JSON config, or from a JSON config passed in the intent. Publishing local media runs as a chain
 * of callbacks that share state through fields. It fetches an upload token, uploads each media
 * file in turn while swapping its local path in the JSON for the returned URL, writes and uploads
 * the JSON as a file, then posts a material record and a task-work record. On creation it may also
 * submit a progress ratio for the task.
 */
package com.ralrano.model.mobiletask;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.utils.EncryptUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileTaskNewPreviewPager extends AppCompatActivity
        implements View.OnClickListener {


    private static final String TAG = MobileTaskNewPreviewPager.class.getSimpleName();
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private String mTitle;
    private ViewPager mViewPager;
    /**
     * Page fragments in display order, with the cover page at index 0 when one exists; the pager
     * adapter reads this list directly.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private ImageView mPrePager, mNextPager, mBack;
    private TextView mPagerNum;
    private TextView mUpdatetv;
    private TextView mTitleTv;
    /**
     * Local media from the "selected_media" extra; when it is non-null and non-empty the activity
     * is in local mode and the publish button stays visible.
     */
    private List<SDCardChildBean> mUploadList;
    /**
     * Files to upload, in upload order, built by buildLocalJson; one media item can add two
     * entries (image plus its audio, or thumbnail plus video).
     */
    private List<Material> mShouldUploadMediaList;
    /**
     * mNetConfString holds the page JSON, either from the intent or rebuilt locally;
     * mConfFileLocalPath and mConfFileNetPath are the written config file and its uploaded URL;
     * mBigCover is the URL of the first uploaded material.
     */
    private String mNetConfString, mConfFileNetPath, mConfFileLocalPath, mBigCover;
    /**
     * JSON that ends up in the config file; each finished upload replaces its local path inside it
     * with the remote URL, so it holds only remote URLs after the last upload.
     */
    private String mShouldUploadJson;
    /**
     * Retry counter for media uploads in createConfJson; it is only ever incremented, so its two
     * retries are shared by every material for the life of the activity.
     */
    private int mReUploadCount = 0;
    private int mTitleResId;
    private String mTaskId;
    private String mUsertask;
    private String mUsertaskId;
    private boolean mIsSuperCreate;
    private String mRatioTaskId;
    private boolean mUpdateRatioAble;
    private boolean mIsFireTask;
    private String mUserTaskId;
    /**
     * mCurrentRatio is the progress already recorded for the task; mSubmitRatio is the ratio this
     * preview reports, derived from total_page in initDatas.
     */
    private int mCurrentRatio;
    private int mSubmitRatio;
    private MPSProgressDialog mProgressDialog;
    /**
     * mIsOldData marks a network config without a cover block and mIslocalData marks local media;
     * together they choose the title text in onPageSelected.
     */
    private boolean mIsOldData = false;

    private RelativeLayout mTitleLayout;
    private RelativeLayout mBottomLayout;
    private int mTotalPage;
    private boolean mIslocalData = false;

    /**
     * Views must exist before initDatas runs, because it writes to the title, the page counter and
     * the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantask_new_preview_pager);
        initViews();
        initDatas();
    }


    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The wait dialog covers token and submit requests; cancelling it cancels the request
        // helper's pending requests.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, false, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        // The progress dialog tracks the media uploads, with 100 units per material set as its
        // maximum before the first upload.
        mProgressDialog = new MPSProgressDialog(this, true, new MPSProgressDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_ay);
        mBottomLayout = (RelativeLayout) findViewById(R.id.pre_bottom_layout);
        mPagerNum = (TextView) findViewById(R.id.pager_num);
        mPrePager = (ImageView) findViewById(R.id.img_pre);
        mNextPager = (ImageView) findViewById(R.id.img_next);
        mNextPager.setOnClickListener(this);
        mPrePager.setOnClickListener(this);
        // The first page is shown initially, so the previous button starts disabled;
        // onPageSelected keeps both buttons in step after that.
        mPrePager.setEnabled(false);
        mUpdatetv = (TextView) findViewById(R.id.update_page);
        mUpdatetv.setTextColor(AppColorConfig.MOBILE_TEXT_BG);
        mPagerNum.setTextColor(AppColorConfig.MOBILE_TEXT_BG);
        mTitleTv = (TextView) findViewById(R.id.plan_title);
        mBack = (ImageView) findViewById(R.id.plan_back);
        mBack.setOnClickListener(this);
        mUpdatetv.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.fragment_vp);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A button is enabled only when a neighbouring page exists; with 4 pages, position
                // 3 disables next and the counter reads "4/4".
                mPrePager.setEnabled(position != 0);
                mNextPager.setEnabled(position != mFragments.size() - 1);
                mPagerNum.setText((position + 1) + "/" + mFragments.size());
                // Title rule: local media shows the cover-preview title on page 0 and the
                // content-preview title elsewhere; a coverless network config always shows the
                // view title; otherwise page 0 has no title and later pages show mTitle, which
                // came from the cover.
                if (mIslocalData) {
                    if (position == 0) {
                        mTitleTv.setText("随手拍首页预览");
                    } else {
                        mTitleTv.setText("随手拍内容预览");
                    }
                } else if (mIsOldData) {
                    mTitleTv.setText("查看随手拍");
                } else {
                    if (position == 0) {
                        mTitleTv.setText("");
                    } else {
                        mTitleTv.setText(mTitle);

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initDatas() {
        // Every input comes from intent extras; a missing string stays null and a missing number
        // or flag defaults to 0 or false.
        mTitleResId = getIntent().getIntExtra("title_res_id", 0);
        mTitle = getIntent().getStringExtra("title");
        mTaskId = getIntent().getStringExtra("taskId");
        mUsertask = getIntent().getStringExtra("usertask");
        mUsertaskId = getIntent().getStringExtra("usertaskId");
        mIsSuperCreate = getIntent().getBooleanExtra("super_create", false);
        mRatioTaskId = getIntent().getStringExtra("ratio_task_id");
        mIsFireTask = getIntent().getBooleanExtra("is_fire_task", false);
        mUploadList = getIntent().getParcelableArrayListExtra("selected_media");
        mNetConfString = getIntent().getStringExtra("net_conf");
        mUpdateRatioAble = getIntent().getBooleanExtra("update_ratio_able", false);
        mUserTaskId = getIntent().getStringExtra("usertask_id");
        mCurrentRatio = getIntent().getIntExtra("current_ratio", 0);
        mTotalPage = getIntent().getIntExtra("total_page", 0);
        try {
            // Each page is worth an equal, truncated share of 100; total_page 3 gives 33 and
            // total_page 6 gives 16.
            mSubmitRatio = (int) (100.0f / (1.0f * mTotalPage));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When updates are allowed and an open class exists, the ratio is raised to at least the
        // current one and always sent, through the course-ratio call if the course-detail flag is
        // set and through submitRatio otherwise. Without an open class it is sent only if it does
        // not lower the current ratio. When updates are not allowed nothing is sent and the
        // current ratio is kept.
        if (mUpdateRatioAble) {
            if (AppConfig.isHasOpenClass()) {
                // With total_page 4 the ratio is 25; against a current ratio of 40 it becomes 40,
                // so this branch never reports lower progress.
                if (mSubmitRatio < mCurrentRatio) {
                    mSubmitRatio = mCurrentRatio;
                }
                int courseId = getIntent().getIntExtra("courseId", 0);
                int sectionId = getIntent().getIntExtra("sectionId", 0);
                int sectionOrder = getIntent().getIntExtra("sectionOrder", 0);
                boolean justStarbucks = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
                if (justStarbucks) {
                    LogicUtils logicUtil = LogicUtils.getInstance();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("course", courseId);
                    params.put("section_id", sectionId);
                    params.put("section_order", sectionOrder);
                    params.put("ratio", mSubmitRatio);
                    logicUtil.submitCustomRatio(params, new OnSubmitCustomRatioCallback() {
                        @Override
                        public void onSubmitSuccess() {
                            // On success, the course catalogue's registered listener, if any,
                            // refreshes its course detail; a failure is ignored.
                            OnCourseDetailRefreshListener listener = SBCourseCatalogFragment.listeners.getListener();
                            if (listener != null) {
                                listener.onCourseDetailRefresh();
                            }
                        }

                        @Override
                        public void onSubmitFailed() {
                        }
                    });
                } else {
                    if (mSubmitRatio >= mCurrentRatio) {
                        submitRatio();
                    }
                }
            } else {
                // A ratio of 25 against a current 40 submits nothing, while 50 against 40 submits
                // 50.
                if (mSubmitRatio >= mCurrentRatio) {
                    submitRatio();
                }
            }
        } else {
            mSubmitRatio = mCurrentRatio;
        }
        // Local mode adds a cover page built from the title, then in list order an image page for
        // type 0 and a video page for any other type.
        if (mUploadList != null && mUploadList.size() > 0) {
            mIslocalData = true;
            mTitleTv.setText("随手拍首页预览");
            MobileTaskPreviewFirstFragment mFirstFragment = new MobileTaskPreviewFirstFragment();
            Bundle args = new Bundle();
            args.putString("mobile_title", mTitle);
            mFirstFragment.setArguments(args);
            mFragments.add(mFirstFragment);
            for (int i = 0; i < mUploadList.size(); i++) {
                SDCardChildBean bean = mUploadList.get(i);
                if (bean.getType() == 0) {
                    MobileTaskPreviewImageFragment fragment = new MobileTaskPreviewImageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data_bean", bean);
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                } else {
                    MobileTaskPreviewVideoFragment fragment = new MobileTaskPreviewVideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data_bean", bean);
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                }
            }
            if (mUploadList != null && mUploadList.size() > 0) {
                // Building the local JSON also resizes images on disk and fills the upload list,
                // and publishing depends on both.
                mNetConfString = buildLocalJson();
            }
        } else {
            // Network mode has nothing local to publish, so the publish button is hidden.
            mUpdatetv.setVisibility(View.GONE);
            try {
                // A missing or malformed config throws here and is caught below, leaving the pages
                // added so far. A config with a cover gets a cover page and takes its title from
                // it.
                JSONObject json = new JSONObject(mNetConfString);
                JSONObject cover = json.optJSONObject("cover");
                if (cover != null) {
                    mTitle = cover.optString("title");
                    MobileTaskPreviewFirstFragment mFirstFragment = new MobileTaskPreviewFirstFragment();
                    Bundle args = new Bundle();
                    args.putString("mobile_title", mTitle);
                    args.putString("mobile_cover", cover.toString());
                    mFirstFragment.setArguments(args);
                    mFragments.add(mFirstFragment);
                    mTitleTv.setText("");
                } else {
                    mIsOldData = true;
                    mTitleTv.setText("查看随手拍");
                }
                JSONArray mResult = json.optJSONArray("result");
                if (mResult != null && mResult.length() > 0) {
                    for (int i = 0; i < mResult.length(); i++) {
                        JSONObject jsonOb = mResult.optJSONObject(i);
                        // Entries are read back the way buildLocalJson writes them. Type 0 takes
                        // the image from "url", its voice note from "audio" and the audio length
                        // from "second". Any other type takes the video from "audio" and the video
                        // length from "second".
                        if (jsonOb.optInt("type") == 0) {
                            SDCardChildBean bean = new SDCardChildBean();
                            bean.setType(jsonOb.optInt("type"));
                            bean.setDescription(jsonOb.optString("text"));
                            bean.setAudioPath(jsonOb.optString("audio"));
                            bean.setRealPath(jsonOb.optString("url"));
                            bean.setAudoLenth(jsonOb.optInt("second"));
                            MobileTaskPreviewImageFragment fragment = new MobileTaskPreviewImageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("data_bean", bean);
                            bundle.putBoolean("isFromNet", true);
                            fragment.setArguments(bundle);
                            mFragments.add(fragment);
                        } else {
                            SDCardChildBean bean = new SDCardChildBean();
                            bean.setType(jsonOb.optInt("type"));
                            bean.setDescription(jsonOb.optString("text"));
                            bean.setRealPath(jsonOb.optString("audio"));
                            bean.setVideoLenth(jsonOb.optInt("second"));
                            MobileTaskPreviewVideoFragment fragment = new MobileTaskPreviewVideoFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("data_bean", bean);
                            bundle.putBoolean("isFromNet", true);
                            fragment.setArguments(bundle);
                            mFragments.add(fragment);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mIsOldData) {
            mTitleTv.setText("查看随手拍");
            // A coverless config with only one page has nowhere to go, so next is disabled here
            // because onPageSelected has not run yet.
            if (mFragments.size() == 1) {
                mNextPager.setEnabled(false);
            }
        }
        mPagerNum.setText("1" + "/" + mFragments.size());
        MobilePagerAdapter mPagerAdapter = new MobilePagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void submitRatio() {
        // The course-detail flag together with mUpdateRatioAble chooses between the course-ratio
        // call and a PUT to the user-task endpoint; both send the ratio as a string.
        boolean isOpenClass = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ratio", String.valueOf(mSubmitRatio));
        if(isOpenClass && mUpdateRatioAble){
            int courseId = getIntent().getIntExtra("courseId", 0);
            int sectionId = getIntent().getIntExtra("sectionId", 0);
            int sectionOrder = getIntent().getIntExtra("sectionOrder", 0);
            params.put("course", courseId);
            params.put("section_id", sectionId);
            params.put("section_order", sectionOrder);
            LogicUtils logicUtil = LogicUtils.getInstance();
            logicUtil.submitCustomRatio(params, new OnSubmitCustomRatioCallback() {
                @Override
                public void onSubmitSuccess() {
                    OnCourseDetailRefreshListener listener = SBCourseCatalogFragment.listeners.getListener();
                    if (listener != null) {
                        listener.onCourseDetailRefresh();
                    }
                }

                @Override
                public void onSubmitFailed() {
                }
            });
        }else {
            // On success it refreshes the home search page's listener. When a ratio task id exists
            // it also tells the task fragment's listener: a fire task gets the new ratio and
            // user-task id, any other task only its task id.
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        OnTaskRefreshListener listener = MPSHomeSearchPager.listeners.getListener();
                        if (listener != null) {
                            listener.onTaskRefresh();
                        }
                        if (!GeneralTools.isEmpty(mRatioTaskId)) {
                            OnSingleTaskChangedListener singleListener = MPSTaskFragment.listeners.getListener();
                            if (singleListener != null) {
                                if (mIsFireTask) {
                                    singleListener.onSingleTaskConfigChanged(false, true, mSubmitRatio, mUserTaskId);
                                } else {
                                    singleListener.onSingleTaskChanged(mRatioTaskId);
                                }
                            }
                        }
                        //任务进度上传成功之后，将这个任务id从不在线待提交的池子中去除
                        NetStateService.removePendingRatio(mUserTaskId);
                    }
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed PUT stores the ratio in NetStateService's pending pool under the
                    // user-task id, the same pool the success path clears.
                    NetStateService.putPendingRatio(mUserTaskId, mSubmitRatio);
                }
            };
            // PUT with a three-minute timeout to a URL that ends in the user-task id and a slash.
            mRequestHelper.getJSONObject4Put(
                    AppConfig.getHost() + "notification/user-task/" + mUserTaskId + "/",
                    params, 3 * 60 * 1000, true, success, error);
        }
    }

    @Override
    public void onClick(View v) {
        // Previous and next each move one page; ViewPager clamps an index outside the page range.
        if (v == mPrePager) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        } else if (v == mNextPager) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } else if (v == mBack) {
            finish();
        } else if (v == mUpdatetv) {
            // Fast double taps are ignored so only one confirmation dialog opens; confirming
            // starts the upload chain.
            if (!GKUtils.isFastDoubleClick()) {
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                builder.setMessage(ralrano.core.R.string.plantask_edit_upload_tip);
                builder.setOnPositiveClickListener("立即发布", new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // Without built JSON a toast asks the user to preview first; with JSON but
                        // an empty upload list nothing happens.
                        if (GeneralTools.isEmpty(mShouldUploadJson)) {
                            GeneralTools.showToast(MobileTaskNewPreviewPager.this, ralrano.core.R.string.plantask_upload_after_preview);
                        } else {
                            if (mShouldUploadMediaList != null && mShouldUploadMediaList.size() > 0) {
                                getUploadImagesToken();
                            }
                        }
                    }
                });
                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                builder.create().show();
            }
        }
    }

    private void getUploadImagesToken() {
        // When the app package equals AppConfig.CMATC_PACKAGE no token is fetched and uploads
        // start with a null token; otherwise a token is first fetched from util/uptoken/.
        if(AppConfig.CMATC_PACKAGE.equals(AppConfig.getPackage())){
            mProgressDialog.show();
            // The maximum is 100 units per material, so createConfJson can add each upload's own
            // percent to index × 100.
            mProgressDialog.setMax(mShouldUploadMediaList.size() * 100);
            // Uploads always start at material 0; createConfJson moves through the rest by itself.
            createConfJson(null, 0);
        }else{
            mDialog.show();
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mDialog.dismiss();
                    if (response != null && response.optJSONObject("detail") != null) {
                        String token = response.optJSONObject("detail").optString("token");
                        mProgressDialog.show();
                        mProgressDialog.setMax(mShouldUploadMediaList.size() * 100);
                        createConfJson(token, 0);
                    } else {
                        GeneralTools.showToast(MobileTaskNewPreviewPager.this, ralrano.core.R.string.super_get_upload_failed);
                    }
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    GeneralTools.showToast(MobileTaskNewPreviewPager.this, ralrano.core.R.string.super_get_upload_failed);
                }
            };
            mRequestHelper.getJSONObject4Get(
                    AppConfig.getHost() + "util/uptoken/",
                    3 * 60 * 1000, true, success, error);
        }
    }

    private String buildLocalJson() {
        // The upload list is rebuilt from scratch on each call, so repeated calls don't duplicate
        // entries.
        mShouldUploadMediaList = new ArrayList<Material>();
        JSONObject localJson = new JSONObject();
        try {
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < mUploadList.size(); i++) {
                SDCardChildBean bean = mUploadList.get(i);
                int type = bean.getType();
                String realPath = bean.getRealPath();
                String audioPath = bean.getAudioPath();
                String thumbPath = bean.getThumbPath();
                JSONObject jsonObj = new JSONObject();
                // Every page keeps its text and type, and a null description becomes an empty
                // string.
                jsonObj.put("text", bean.getDescription() == null ? "" : bean.getDescription());
                jsonObj.put("type", type);
                if (type == 0) {
                    File file = new File(realPath);
                    // An image is resized with 640 and 960 as bounds, rotated by the angle read
                    // from its file, and saved as a new file whose path replaces the bean's path.
                    // If the saved path is empty, "url" becomes "" and no upload entry is added.
                    Bitmap bitmap = ImageResizer.resize(file, 640, 960);
                    int angle = ThumbnailTools.getInstance().getImageRoateDegree(realPath);
                    if (angle != 0) {
                        bitmap = ThumbnailTools.getInstance().rotateImage(angle, bitmap);
                    }
                    String newRealPath = ThumbnailTools.getInstance().saveBitmap(bitmap, file.getName());
                    bean.setRealPath(newRealPath);
                    if (GeneralTools.isEmpty(newRealPath)) {
                        newRealPath = "";
                    } else {
                        // Each Material records the bean's position i, so an image and its audio
                        // both point back to the same page in the progress tip.
                        mShouldUploadMediaList.add(new Material(newRealPath, i));
                    }
                    if (GeneralTools.isEmpty(audioPath)) {
                        audioPath = "";
                    } else {
                        mShouldUploadMediaList.add(new Material(audioPath, i));
                    }
                    jsonObj.put("audio", audioPath);
                    jsonObj.put("url", newRealPath);
                    jsonObj.put("second", bean.getAudoLenth());
                } else if (type == 1) {
                    // A video stores its thumbnail in "url" and the video file in "audio", with
                    // the thumbnail queued for upload first; initDatas reads them back the same
                    // way.
                    if (GeneralTools.isEmpty(thumbPath)) {
                        thumbPath = "";
                    } else {
                        mShouldUploadMediaList.add(new Material(thumbPath, i));
                    }
                    Log.v("tbp", "video realPath:" + realPath);
                    if (GeneralTools.isEmpty(realPath)) {
                        realPath = "";
                    } else {
                        mShouldUploadMediaList.add(new Material(realPath, i));
                    }
                    jsonObj.put("audio", realPath);
                    jsonObj.put("url", thumbPath);
                    jsonObj.put("second", bean.getVideoLenth());
                }
                jsonArr.put(jsonObj);
            }
            // The cover block holds the author icon, name and company from preferences, the title,
            // and today's date as year-month-day without zero padding, so month 3 and day 5 end in
            // "-3-5".
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("authorIcon", Preferences.getString("icon", ""));
            jsonObj.put("authorName", Preferences.getString("real_name", ""));
            jsonObj.put("title", mTitle);
            jsonObj.put("company", Preferences.getString("company_name", ""));
            Calendar calendar = Calendar.getInstance();
            jsonObj.put("year", calendar.get(Calendar.YEAR));
            jsonObj.put("timeString", calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + (calendar.get(Calendar.DAY_OF_MONTH)));
            localJson.put("cover", jsonObj);
            localJson.put("result", jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON failure is only logged, so the returned string may lack the cover or the result
        // array; the same string becomes mShouldUploadJson for later path replacement.
        GeneralTools.dazhi("localJson-----" + localJson.toString());
        mShouldUploadJson = localJson.toString();
        return localJson.toString();
    }

    /**
     * 创建配置文件，并将执行上传配置文件的操作
     */
    private void createConfJson(final String token, final int index) {
        // Uploads one material per call; each completion starts index + 1, so uploads run strictly
        // one after another and the last one writes the config file.
        String localPath = mShouldUploadMediaList.get(index).getPath();
        // The key is the MD5 of the login token, the time and the material's position, followed by
        // the file's extension, e.g. position 2 of "x/a.jpg" ends in ".jpg". The path must contain a
        // dot, because lastIndexOf returns -1 otherwise and substring(-1) throws.
        String keyName = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis() + index) + localPath.substring(localPath.lastIndexOf("."));
        QiNiuUploadHelper uploadHelper = QiNiuUploadHelper.getInstance();
        uploadHelper.upload(localPath, keyName, token, new QiNiuUploadHelper.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int percent) {
                // With 3 materials, index 1 at 50% gives 150 of a 300 maximum, shown as 50%. The
                // bracket shows the source item's position plus one over the number of local
                // items.
                int totalProgress = percent + index * 100;
                mProgressDialog.setProgress(totalProgress);
                int totalProgressPercent = Math.round((1.0f * totalProgress * 100) / (mShouldUploadMediaList.size() * 100));
                mProgressDialog.setProgressTip(totalProgressPercent + "% [" + (mShouldUploadMediaList.get(index).getIndex() + 1) + "/" + mUploadList.size() + "]");
            }

            @Override
            public void onError() {
                // A failure retries the same index with the same token; once the shared retries
                // are used up, a toast shows and the progress dialog closes, which ends the chain.
                if (mReUploadCount < 2) {
                    mReUploadCount++;
                    createConfJson(token, index);
                } else {
                    GeneralTools.showToast(MobileTaskNewPreviewPager.this, ralrano.core.R.string.super_pic_upload_error);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onCompletion(String refUrl) {
                // The URL of the first material becomes the big cover sent in step 2.
                if (index == 0) {
                    mBigCover = refUrl;
                }
                //上传视频就添加到我的素材库列表中去
                if (refUrl.toLowerCase().endsWith("mp4")) {
                    submitToMaterailLib(refUrl);
                }
                // org.json writes "/" as "\/" when it serializes, so the local path is escaped the
                // same way before it is replaced in the JSON text; /sdcard/a.jpg is matched as
                // \/sdcard\/a.jpg.
                mShouldUploadJson = mShouldUploadJson.replace(mShouldUploadMediaList.get(index).getPath().replace("/", "\\/"), refUrl);
                if (index < mShouldUploadMediaList.size() - 1) {
                    int nextIndex = index + 1;
                    createConfJson(token, nextIndex);
                } else {
                    try {
                        // After the last upload the JSON goes to a fixed folder on external
                        // storage. The file is named by the MD5 of the stored token plus ".conf",
                        // and the writer doesn't append, so an earlier file is overwritten. Any
                        // write failure closes the dialog and shows a failure toast.
                        File confFile = new File(Environment.getExternalStorageDirectory() + "/00gikoo/");
                        if (!confFile.exists()) {
                            confFile.mkdirs();
                        }
                        String fileName = EncryptUtil.getMD5String(Preferences.getString("token", "")) + ".conf";
                        mConfFileLocalPath = confFile.getAbsolutePath() + "/" + fileName;
                        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(mConfFileLocalPath)));
                        try {
                            writer.write(mShouldUploadJson);
                        } finally {
                            writer.close();
                        }
                        mProgressDialog.dismiss();
                        // The progress dialog closes before the config upload, which shows the
                        // wait dialog instead.
                        createConfFileAndSubmit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mProgressDialog.dismiss();
                        GeneralTools.showToast(MobileTaskNewPreviewPager.this, ralrano.core.R.string.plantask_material_upload_failed);
                    }
                }
            }
        });
    }

    private void submitToMaterailLib(String url) {
        // Registers an uploaded video URL as a material entry with fixed fields; the outcome is
        // only logged and doesn't affect the publish chain.
        if (!GeneralTools.isEmpty(url)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", 2);
            params.put("product_line", 0);
            params.put("category", 1);
            params.put("title", "mobile task matrial");
            params.put("description", "mobile task matrial");
            params.put("size", 1000);
            params.put("url", url);
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v("tbp", "submit matrial success!!!");
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v("tbp", "submit matrial failed!!!");
                }
            };
            String httpUrl = AppConfig.getHost() + "material/";
            mRequestHelper.getJSONObject4PostWithJsonParam(httpUrl, params, 3 * 60 * 1000, true, success, error);
        }
    }

    /**
     * 上传配置文件，成功后提交任务
     */
    private void createConfFileAndSubmit() {
        // A fresh token is requested on every call, including each retry from the error dialogs
        // below.
        mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && response.optJSONObject("detail") != null) {
                    String token = response.optJSONObject("detail").optString("token");
                    // The key is the MD5 of the login token and the current time, followed by
                    // ".conf" taken from the local path.
                    String keyName = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis()) + mConfFileLocalPath.substring(mConfFileLocalPath.lastIndexOf("."));
                    QiNiuUploadHelper uploadHelper = QiNiuUploadHelper.getInstance();
                    uploadHelper.upload(mConfFileLocalPath, keyName, token, new QiNiuUploadHelper.UploadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int percent) {

                        }

                        // A failed or cancelled upload offers a retry that restarts this method
                        // from the token request.
                        @Override
                        public void onError() {
                            mDialog.dismiss();
                            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
                            builder.setTitle(ralrano.core.R.string.dialog_general_title);
                            builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                            builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    createConfFileAndSubmit();
                                }
                            });
                            builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                            builder.create().show();
                        }

                        @Override
                        public void onCancelled() {
                            mDialog.dismiss();
                            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
                            builder.setTitle(ralrano.core.R.string.dialog_general_title);
                            builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                            builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    createConfFileAndSubmit();
                                }
                            });
                            builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                            builder.create().show();
                        }

                        @Override
                        public void onCompletion(String refUrl) {
                            // For a super-created task the config URL goes back to the caller as
                            // "refUrl" with RESULT_OK and the activity closes; otherwise the
                            // material and task-work records are posted.
                            mConfFileNetPath = refUrl;
                            if (mIsSuperCreate) {
                                mDialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("refUrl", refUrl);
                                setResult(RESULT_OK, intent);
                                MobileTaskNewPreviewPager.this.finish();
                            } else {
                                submitPlanTaskStep1();
                            }
                        }
                    });
                } else {
                    mDialog.dismiss();
                    GeneralTools.showToast(MobileTaskNewPreviewPager.this, ralrano.core.R.string.super_get_upload_failed);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                GeneralTools.showToast(MobileTaskNewPreviewPager.this, ralrano.core.R.string.super_get_upload_failed);
            }
        };
        mRequestHelper.getJSONObject4Get(
                AppConfig.getHost() + "util/uptoken/",
                3 * 60 * 1000, true, success, error);
    }

    private void submitPlanTaskStep1() {
        // Posts a material record that points at the uploaded config; size is the local config
        // file's length in bytes as a string. On success the wait dialog stays up until step 2
        // responds.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("owner", Preferences.getString("u_id", ""));
        params.put("type", "500");
        params.put("title", mTitle);
        params.put("size", "" + new File(mConfFileLocalPath).length());
        params.put("url", mConfFileNetPath);
        params.put("product_line", "2");
        params.put("category", "100");
        params.put("status", "0");
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("sstemp", "step1 :" + response);
                if (response != null) {
                    // The new material's id links it to the task work in step 2.
                    String idFromStep1 = response.optString("id");
                    submitPlanTaskStep2(idFromStep1);
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            submitPlanTaskStep1();
                        }
                    });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A 401 or 403 shows the token-expired alert, any other HTTP error only closes the
                // dialog, and an error without a response offers to retry step 1.
                if (error != null && error.networkResponse != null) {
                    Log.v("sstemp", "step1 error:" + error.networkResponse.statusCode + " ,msg:" + new String(error.networkResponse.data));
                }
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MobileTaskNewPreviewPager.this);
                    }
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            submitPlanTaskStep1();
                        }
                    });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(
                AppConfig.getHost() + "material/",
                params, 3 * 60 * 1000, true, success, error);
    }

    private void submitPlanTaskStep2(String idFromStep1) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Links the task, the user task, the user, the material id from step 1 and the big cover
        // URL.
        params.put("mtask", mTaskId);
        params.put("task", mUsertask);
        params.put("usertask", mUsertaskId);
        params.put("user", Preferences.getString("u_id", ""));
        params.put("work_resources", idFromStep1);
        params.put("big_cover", mBigCover);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                Log.v("sstemp", "step 2:" + response);
                try {
                    SharedPreferences planPref = Preferences.getPlanPreferences();
                    String accountname = Preferences.getString("account_name", "");
                    // Marks this task as submitted for the current account by storing true under
                    // the account name plus the task id in the plan preferences.
                    planPref.edit().putBoolean(accountname + mTaskId, true).commit();
                    if (!GeneralTools.isEmpty(mRatioTaskId)) {
                        OnTaskRefreshListener listener = MPSHomeSearchPager.listeners.getListener();
                        if (listener != null) {
                            listener.onTaskRefresh();
                        }
                    }
                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MobileTaskNewPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_success);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dlg) {
                            dlg.dismiss();
                            // Confirming clears MediaSave.pref, returns RESULT_OK, deletes the
                            // temp folder on external storage and closes the activity.
                            SharedPreferences pref = getSharedPreferences("MediaSave.pref", MODE_PRIVATE);
                            pref.edit().clear().commit();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            GeneralTools.deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo_temp/");
                            finish();
                        }
                    });
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handles errors like step 1, but a retry starts again from step 1 and posts the
                // material record again.
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MobileTaskNewPreviewPager.this);
                    }
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            submitPlanTaskStep1();
                        }
                    });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(
                AppConfig.getHost() + "mobile/mobiletaskwork/",
                params, 3 * 60 * 1000, true, success, error);
    }

    /**
     * Hides the title and bottom bars so the page content fills the screen; setPrviatScream shows
     * them again.
     */
    public void setFullScream() {
        mBottomLayout.setVisibility(View.GONE);
        mTitleLayout.setVisibility(View.GONE);
    }

    public void setPrviatScream() {
        mBottomLayout.setVisibility(View.VISIBLE);
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pages come from the outer mFragments list; the list passed to the constructor is not used.
     */
    class MobilePagerAdapter extends FragmentPagerAdapter {


        public MobilePagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragments == null ? null : mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

    }

    @Override
    public void onBackPressed() {
        // Lets the video player handle back first; the activity finishes only when the player
        // reports it did not.
        if (!JZVideoPlayer.backPress()) {
            finish();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releases every video player when the activity pauses, so playback does not go on in the
        // background.
        JZVideoPlayer.releaseAllVideos();

    }
    /**
     * One file to upload: its local path and the position of its source item in mUploadList, which
     * the progress tip shows.
     */
    class Material {
        private String path;
        private int index;

        public Material(String path, int index) {
            this.path = path;
            this.index = index;
        }

        public String getPath() {
            return path;
        }

        public int getIndex() {
            return index;
        }
    }
}
