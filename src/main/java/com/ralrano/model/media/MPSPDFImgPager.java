/*
 * Shows a PDF as a swipeable series of page images, tracks how far the reader got, and reports
 * that progress when leaving. onCreate reads the intent extras and sets up the views. initData
 * then adds a name watermark, binds PDFPagerAdapter and restores the last page from shared
 * preferences. Each page view shows a cached image file or starts a DownloadImageTask for it. Page
 * changes update the page label, the saved page and the furthest page read, which caculatePDFRatio
 * turns into a percentage kept in submitRatio; pressing back runs onBackFinish, which either just
 * finishes or submits that percentage through LogicUtils or a PUT request and finishes once it
 * answers.
 */
package com.ralrano.model.media;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SharedDialog;

import gikoomlp.core.pdf.PDFGkp;
import gikoomlp.core.pdf.PDFTools;
import gikoomlp.core.pdf.PDFViewPager;
import gikoomlp.core.pdf.PDFWaterMark;
import gikoomlp.core.pdf.viewer.PDFView;
import gikoomlp.core.pdf.viewer.PDFViewAttacher;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * PDF Image Pager
 * 
 */
public class MPSPDFImgPager extends BaseActivity {
    private static final String TAG = MPSPDFImgPager.class.getSimpleName();
    // input
    public static final String PDF_TASK_ID = "pdf_task_id";
    public static final String PDF_ID = "pdf_id";
    public static final String PDF_ENTITY = "pdf_gkp";
    public static final String PDF_UPDATE_RATIO_FLAG = "pdf_update_ratio_flag";
    public static final String PDF_TASK_IS_FIRE = "pdf_task_is_fire";
    public static final String PDF_CURRENT_RATIO = "pdf_current_ratio";
    public static final String PDF_SHARE_ABLE = "pdf_share_able";
    public static final String PDF_SHARE_ENTITY = "pdf_share_entity";
    public static final String PDF_NOTICE_ID = "pdf_notice_id";
    public static final String PDF_WATER_MARK = "pdf_water_mark";
    /**
     * Values copied from the intent in onCreate; pdfId also keys the saved reading position and
     * forms part of the progress request URL.
     */
    private String taskId = null;
    private String pdfId = null;
    private PDFGkp pdfGkp = null;
    private boolean updateRatioAble = false;
    /**
     * Progress percentage recorded for this document before opening, read from PDF_CURRENT_RATIO;
     * onBackFinish compares the new progress against it.
     */
    private int currentRatio = 0;

    private MPSWaitDialog mDialog;
    /**
     * Static, so one value is shared by every instance; onCreate resets it to 0 and
     * caculatePDFRatio only ever raises it.
     */
    private static int submitRatio = 0; // 需要提交的进度
    private boolean mIsFireTask;
    /**
     * One-based number of the furthest page shown so far; it only grows, so going back to earlier
     * pages never lowers progress.
     */
    private int hasReadPage = 0;
    private boolean shareable = false;
    private ShareModel model = null;
    private ReportParams reportParams;
    private String noticeId;
    private SharedDialog shareDialog = null;

    private VolleyRequestHelper mRequestHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view_pager);

        // Clears any progress left by an earlier instance, since the field is static.
        submitRatio = 0;

        mRequestHelper = AppConfig.getRequestHelper(TAG);

        // Cancelling the wait dialog calls cancelRequest on the request helper created above, so
        // dismissing it during a submit stops waiting on that request.
        mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        taskId = getIntent().getStringExtra(PDF_TASK_ID);
        mIsFireTask = getIntent().getBooleanExtra(PDF_TASK_IS_FIRE, false);
        pdfId = getIntent().getStringExtra(PDF_ID);
        pdfGkp = (PDFGkp) getIntent().getSerializableExtra(PDF_ENTITY);
        updateRatioAble = getIntent().getBooleanExtra(PDF_UPDATE_RATIO_FLAG, false);
        currentRatio = getIntent().getIntExtra(PDF_CURRENT_RATIO, 0);

        shareable = getIntent().getBooleanExtra(PDF_SHARE_ABLE, false);
        noticeId = getIntent().getStringExtra(PDF_NOTICE_ID);
        model = (ShareModel) getIntent().getSerializableExtra(PDF_SHARE_ENTITY);
        // Report data handed to the share dialog: it points at social/sharenotice/ on the
        // configured host and carries the notice id and the stored login token.
        reportParams = new ReportParams();
        reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
        reportParams.setId(noticeId);
        reportParams.setToken(Preferences.getString("token", ""));

        mViewPager = (PDFViewPager) findViewById(R.id.view_pager);

        pageLayout = (RelativeLayout) findViewById(R.id.pdf_page_layout);

        pageText = (TextView) findViewById(R.id.pdf_page_number);

        shareBtn = (ImageView) findViewById(R.id.pdf_share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so one press opens a single share dialog.
                if (!GKUtils.isFastDoubleClick()) {
                    shareDialog = new SharedDialog(MPSPDFImgPager.this, model, reportParams, "notice", null, null);
                    shareDialog.show();
                }
            }
        });

        // The share button appears only when the intent allows sharing; three package builds swap
        // in a blue icon.
        if (shareable) {
            shareBtn.setVisibility(View.VISIBLE);
            if (AppConfig.getPackage().equals(AppConfig.PKG_BASE) || AppConfig.getPackage().equals(AppConfig.SUNWAH_PACKAGE)
                    || AppConfig.getPackage().equals(AppConfig.FINSCHOOL_PACKAGE)) {
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }
        } else {
            shareBtn.setVisibility(View.GONE);
        }

        animationIn = AnimationUtils.loadAnimation(this, com.ralrano.phone.dayu.R.anim.pdf_page_up);
        animationOut = AnimationUtils.loadAnimation(this, com.ralrano.phone.dayu.R.anim.pdf_page_down);
        // initData needs the views and pager looked up above, and the page listener is added after
        // it, so the initial setCurrentItem calls in initData do not reach onPageSelected.
        initData();
        initViewPagerListener();
    }

    private void initData() {
        // The watermark shows the real name, or the account name when the real name is empty,
        // unless the build asks for the account-plus-organization form below.
        String realname = Preferences.getString("real_name", "");
        String accountname = Preferences.getString("account_name", "");
        String showname = GeneralTools.isEmpty(realname) ? accountname : realname;
        PDFWaterMark waterMark = new PDFWaterMark(this);
        if (AppConfig.isMIHasWaterMark()) {
            String text = accountname + "-" + Preferences.getString("user_org_name", "");
            // Counts display width, with Chinese characters as two and others as one; once the
            // width passes 26 the text is cut before the current character and "..." is appended.
            // For 30 ASCII characters the count reaches 27 at index 26, giving the first 26
            // characters plus "...".
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (GeneralTools.isChinese(c)) {
                    count += 2;
                } else {
                    count += 1;
                }
                if (count > 26) {
                    text = text.substring(0, i) + "...";
                    break;
                }
            }
            waterMark.setMarkText(text);
        } else {
            waterMark.setMarkText(showname);
        }
        FrameLayout layout_has_watermark = (FrameLayout) findViewById(R.id.watermark_layout);
        layout_has_watermark.addView(waterMark);

        // Without a PDF entity the pager stays empty and the reading history is neither read nor
        // written.
        if (pdfGkp == null) {
            return;
        }
        List<PDFGkp.PdfUrl> list = pdfGkp.getGkp().getDetail();
        // itemSize stays 0 when the page list is null or empty; the branches below then show the
        // corrupt-file toast instead of a page label.
        if (list != null && list.size() > 0) {
            itemSize = list.size();
            PDFPagerAdapter adapter = new PDFPagerAdapter(pdfGkp, new PDFTapListener());
            mViewPager.setAdapter(adapter);
            // Keeps one page on each side of the current one built, so neighbouring images start
            // loading before the user swipes to them.
            mViewPager.setOffscreenPageLimit(1);
        }
        // The history preferences hold the id of the last opened PDF and a saved page index per
        // id; the saved page is restored only when the last opened PDF is this one, otherwise
        // reading starts at the first page.
        historyPref = getSharedPreferences(HISTORY_PREF_NAME, MODE_PRIVATE);
        historyFn = historyPref.getString(HISTORY_PDF_FN, "");
        if (historyFn.equals(pdfId)) {
            historyPage = historyPref.getInt(HISTORY_PDF_PAGE + pdfId, 0);
            mViewPager.setCurrentItem(historyPage);
            if (itemSize != 0) {
                // The stored index is zero-based, so index 4 of 10 pages shows "5/10" and counts
                // five pages as read.
                pageText.setText(historyPage + 1 + "/" + itemSize);
                hasReadPage = historyPage + 1;
                caculatePDFRatio();
            } else {
                Toast.makeText(this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
            }
        } else {
            mViewPager.setCurrentItem(0);
            if (itemSize != 0) {
                pageText.setText("1/" + itemSize);
                hasReadPage = 1;
                caculatePDFRatio();
            } else {
                Toast.makeText(this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
            }
        }
        // Records this PDF as the last one opened so reopening it restores the page; commit writes
        // synchronously.
        historyPref.edit().putString(HISTORY_PDF_FN, pdfId).commit();
    }

    private void initViewPagerListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // When a swipe settles on the first or last page a toast says so; with a single
                // page both fire and the second replaces the first through showToast.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mViewPager.getCurrentItem() == 0) {
                        showToast(getResources().getString(R.string.pdf_first_page));
                    }
                    if (mViewPager.getCurrentItem() == itemSize - 1) {
                        showToast(getResources().getString(R.string.pdf_last_page));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Drops any edge-page toast still showing as soon as another page is picked.
                if (mCurrentToast != null) {
                    mCurrentToast.cancel();
                }
                pageText.setText(position + 1 + "/" + itemSize);
                // Selecting a page hides the share button if it is still showing.
                if (isShow) {
                    if (shareable) {
                        shareBtn.setVisibility(View.GONE);
                    }
                    isShow = false;
                }
                // Saves the zero-based index under a key that includes pdfId, which initData reads
                // back on the next visit.
                historyPref.edit().putInt(HISTORY_PDF_PAGE + pdfId, position).commit();
                // Progress is recalculated only when the reader reaches a page further than any
                // before.
                if (position + 1 > hasReadPage) {
                    hasReadPage = position + 1;
                    caculatePDFRatio();
                }
            }
        });
    }

    private RelativeLayout pageLayout;
    private TextView pageText;
    private Animation animationIn, animationOut;

    /**
     * Downloads one page image off the main thread and shows it in the given PDFView when it
     * arrives.
     */
    class DownloadImageTask extends AsyncTask<Void, byte[], byte[]> {
        private PDFView pdfView;
        private String imageUrl;
        private String imageFn;

        public DownloadImageTask(PDFView pdfView, String imageUrl, String fn) {
            this.pdfView = pdfView;
            this.imageUrl = imageUrl;
            this.imageFn = fn;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            // Any exception from the download is printed and yields null, which onPostExecute
            // treats as nothing to show, leaving the placeholder image.
            byte[] rslt = null;
            try {
                rslt = downloadImage(imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rslt;
        }

        /**
         * Runs on the main thread: saves the bytes under the page's file name so instantiateItem
         * finds the cached file next time, then prepares and decodes the temporary bitmap; an
         * OutOfMemoryError leaves the placeholder in place.
         */
        protected void onPostExecute(byte[] bt) {
            if (bt != null) {
                PDFTools.saveBitmap(bt, imageFn);
                PDFTools.createTempBitmap(imageFn);
                try {
                    Bitmap bmp = getScaleBitmap();
                    if (bmp != null) {
                        pdfView.setImageBitmap(bmp);
                    }
                } catch (OutOfMemoryError oom) {
                }
            }
        }
    }

    /**
     * Builds one PDFView per page from the entity's detail list and routes taps on it to the tap
     * listener.
     */
    class PDFPagerAdapter extends PagerAdapter {
        private PDFGkp pdfGkp;
        private OnPDFTapListener pdfTapListener;

        public PDFPagerAdapter(PDFGkp pdfGkp, OnPDFTapListener pdfTapListener) {
            this.pdfGkp = pdfGkp;
            this.pdfTapListener = pdfTapListener;
        }

        @Override
        public int getCount() {
            // A null detail list gives zero pages.
            List<PDFGkp.PdfUrl> pdfList = pdfGkp.getGkp().getDetail();
            int count = 0;
            if (pdfList != null) {
                count = pdfList.size();
            }
            return count;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The placeholder drawable is set first so the page is not blank while its image
            // loads; running out of memory here only skips it.
            PDFView pdfView = new PDFView(container.getContext());
            try {
                pdfView.setImageResource(com.ralrano.phone.dayu.R.drawable.pdf_load_default);
            } catch (OutOfMemoryError oom) {
            }

            pdfView.setOnViewTapListener(new PDFViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (pdfTapListener != null) {
                        pdfTapListener.showPage();
                    }
                }
            });
            String imagePre = pdfGkp.getGkp().getPre();
            String imageFn = ((PDFGkp.PdfUrl) pdfGkp.getGkp().getDetail().get(position)).getFn();
            // The page image address is the entity's prefix, a slash and the page file name.
            String imageUrl = imagePre + "/" + imageFn;

            container.addView(pdfView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // A file with the page's name in the save directory serves as a local cache; only
            // pages without one are downloaded.
            File tempFile = new File(PDFTools.SAVE_DIR + imageFn);
            if (tempFile.exists()) {
                PDFTools.createTempBitmap(imageFn);
                try {
                    pdfView.setImageBitmap(getScaleBitmap());
                } catch (OutOfMemoryError oom) {
                }
            } else {
                new DownloadImageTask(pdfView, imageUrl, imageFn).execute();
            }
            return pdfView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view itself is the key object returned by instantiateItem, which is why
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Plain GET with a 5 second connect timeout; returns the body only for status 200 and null for
     * other statuses, while connection failures throw to the caller. The stream is closed and the
     * connection dropped in finally on every path.
     */
    public byte[] downloadImage(String url) throws Exception {
        URL imageURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        try {
            if (conn.getResponseCode() == 200) {
                return readStream(inStream);
            } else {
                return null;
            }
        } finally {
            inStream.close();
            conn.disconnect();
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
     * streams, so the whole image ends up in one array.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Decodes the fixed temp.pdf file in the save directory, which each caller prepares with
     * PDFTools.createTempBitmap just before. Each OutOfMemoryError raises inSampleSize by one and
     * retries, for at most five tries; if every try ends without a bitmap the result is null.
     */
    private Bitmap getScaleBitmap() {
        Bitmap backBMP = null;
        int scale = 1;
        int i = 0;
        int scaleFrequency = 5;
        while (backBMP == null) {
            if (i == scaleFrequency) {
                break;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;
            try {
                backBMP = BitmapFactory.decodeFile(PDFTools.SAVE_DIR + "temp.pdf", opts);
            } catch (OutOfMemoryError oom) {
                scale++;
            }
            i++;
        }
        return backBMP;
    }

    private Toast mCurrentToast = null;

    /**
     * Cancels the previous toast before showing a new one, so edge-page toasts replace each other
     * instead of queuing.
     */
    private void showToast(CharSequence text) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        mCurrentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        mCurrentToast.show();
    }

    /**
     * Whether the share button is currently shown; taps toggle it, while page selection and the
     * delayed hide in onWindowFocusChanged clear it.
     */
    private boolean isShow = true;

    /**
     * Tapping a page toggles the share button; when sharing is off only the flag flips.
     */
    class PDFTapListener implements OnPDFTapListener {
        @Override
        public void showPage() {
            if (isShow) {
                if (shareable) {
                    shareBtn.setVisibility(View.GONE);
                }
                isShow = false;
            } else {
                if (shareable) {
                    shareBtn.setVisibility(View.VISIBLE);
                }
                isShow = true;
            }
        }
    }

    interface OnPDFTapListener {
        void showPage();
    }

    /**
     * Encodes the bitmap as PNG, where the quality value has no effect because PNG is lossless;
     * any exception gives null.
     */
    public static byte[] bitmapToByteArray(Bitmap b) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            buffer = baos.toByteArray();
        } catch (Exception e) {
        }

        return buffer;
    }

    private ViewPager mViewPager;
    /**
     * Number of pages, set in initData; it stays 0 when the entity or its page list is missing.
     */
    private int itemSize = 0;

    private SharedPreferences historyPref = null;
    private static final String HISTORY_PREF_NAME = "pdf_history.pref";
    private static final String HISTORY_PDF_FN = "pdf_history_fn";
    private static final String HISTORY_PDF_PAGE = "pdf_history_page";
    /**
     * Static, so these values are shared across instances; initData sets them before they are
     * read.
     */
    private static String historyFn = null;
    private static int historyPage = 0;
    private ImageView shareBtn;

    /**
     * Integer percentage of pages reached, e.g. reaching page 3 of 7 gives 300 / 7 = 42. When
     * itemSize is 0 the division throws, which is caught and leaves 0. submitRatio keeps the
     * largest value seen.
     */
    private void caculatePDFRatio() {
        int ratio = 0;
        try {
            ratio = hasReadPage * 100 / itemSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (submitRatio < ratio) {
            submitRatio = ratio;
        }
    }

    /**
     * Reached from a back press; nothing is sent unless the intent enabled ratio updates.
     */
    protected void onBackFinish() {
        if (updateRatioAble) {
            if (AppConfig.isHasOpenClass()) {
                // In the open-class case the submitted value is never below the ratio the caller
                // passed in.
                if (submitRatio < currentRatio) {
                    submitRatio = currentRatio;
                }
                int courseId = getIntent().getIntExtra("courseId", 0);
                int sectionId = getIntent().getIntExtra("sectionId", 0);
                int sectionOrder = getIntent().getIntExtra("sectionOrder", 0);
                boolean from_startbucks_course = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
                // Course-detail launches send course, section, order and ratio through LogicUtils;
                // on success the catalog listener refreshes, and on either outcome the activity
                // closes.
                if (from_startbucks_course) {
                    mDialog.show();
                    LogicUtils logicUtils = LogicUtils.getInstance();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("course", courseId);
                    params.put("section_id", sectionId);
                    params.put("section_order", sectionOrder);
                    params.put("ratio", submitRatio);
                    logicUtils.submitCustomRatio(params, new OnSubmitCustomRatioCallback() {
                        @Override
                        public void onSubmitSuccess() {
                            mDialog.dismiss();
                            // 通知前一个页面刷新view
                            OnCourseDetailRefreshListener listener = SBCourseCatalogFragment.listeners.getListener();
                            if (listener != null) {
                                listener.onCourseDetailRefresh();
                            }
                            finish();
                        }

                        @Override
                        public void onSubmitFailed() {
                            mDialog.dismiss();
                            Toast.makeText(MPSPDFImgPager.this, "进度提交失败！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    if (submitRatio >= currentRatio) {
                        submitRatio();
                    } else {
                        finish();
                    }
                }
            } else {
                // Without open classes a request is made only when this visit's progress is at
                // least the earlier ratio; otherwise the activity just closes.
                if (submitRatio >= currentRatio) {
                    submitRatio();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // While the share button is showing, any focus change schedules hiding it 1.5 seconds
        // later.
        if (isShow) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (shareable) {
                        shareBtn.setVisibility(View.GONE);
                    }
                    isShow = false;
                }
            }, 1500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A share dialog that is showing is dismissed and rebuilt with the same arguments after a
        // configuration change.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = new SharedDialog(MPSPDFImgPager.this, model, reportParams, "notice", null, null);
            shareDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through onBackFinish so progress can be submitted first; the activity finishes
        // there once the request answers.
        onBackFinish();
    }

    /**
     * Sends submitRatio as a string in a PUT to the user-task path for pdfId with a 180000 ms
     * timeout, showing the wait dialog until it answers.
     */
    private void submitRatio() {
        mDialog.show();

        // Request
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ratio", String.valueOf(submitRatio));
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // A non-null response refreshes the home search listener and, when a task id was
                // given, the task listener: fire tasks get the new ratio and pdfId, others the
                // task id. The pending ratio for this PDF is then dropped.
                if (response != null) {
                    OnTaskRefreshListener listener1 = MPSHomeSearchPager.listeners.getListener();
                    if (listener1 != null) {
                        listener1.onTaskRefresh();
                    }
                    if (!GeneralTools.isEmpty(taskId)) {
                        OnSingleTaskChangedListener listener2 = MPSTaskFragment.listeners.getListener();
                        if (listener2 != null) {
                            if (mIsFireTask) {
                                listener2.onSingleTaskConfigChanged(false, true, submitRatio, pdfId);
                            } else {
                                listener2.onSingleTaskChanged(taskId);
                            }
                        }
                    }
                    NetStateService.removePendingRatio(pdfId);
                }
                finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // On error the ratio is stored as pending in NetStateService under pdfId, and the
                // activity still closes.
                NetStateService.putPendingRatio(pdfId, submitRatio);
                Toast.makeText(MPSPDFImgPager.this, "进度提交失败！", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        String url = AppConfig.getHost() + "notification/user-task/" + pdfId + "/";
        mRequestHelper.getJSONObject4Put(url, params, 180000, true, listener, errorListener);
    }
}
