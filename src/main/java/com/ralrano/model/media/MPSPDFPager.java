/*
 * Shows a PDF inside the base PDF activity, adds a watermark, an optional share button and a
 * page-number toast, and tracks how far the user has read. On create it reads PDFParams from the
 * intent, restores the page last stored for this PDF, and adds the overlays to frameLayout. Each
 * page change stores the page again and raises submitRatio to the highest percentage reached. On
 * pause that ratio is posted to a course-section endpoint through LogicUtils or to the user-task
 * endpoint. Going back a segment reopens the previous segment through PDFOpenHelper. The
 * downloaded file is deleted on destroy unless such a reopen was started.
 */
package com.ralrano.model.media;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BasePDFActivity;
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

import gikoomlp.core.pdf.PDFWaterMark;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.ebookdroid.core.PageIndex;
import org.ebookdroid.ui.viewer.PDFConfig;
import org.emdev.utils.LengthUtils;
import org.json.JSONObject;

public class MPSPDFPager extends BasePDFActivity {
	private static final String TAG = MPSPDFPager.class.getSimpleName();
	private SharedDialog shareDialog;
	private boolean mShareable;
	private ShareModel mModel;
	private ReportParams reportParams;
	private ImageView mShareBtn;
	private String mNoticeId;
	/**
	 * Here -1 means no page to restore. It stays -1 only when the intent carries no PDFParams,
	 * because onCreateImpl otherwise overwrites it with the stored page, which defaults to 0.
	 */
	private int mCachePage = -1;
	private PDFParams params;
	
	private VolleyRequestHelper mRequestHelper;
	private String mTaskId;
	private boolean mIsFireTask;
	private String mPdfId;
	private boolean mUpdateRatioAble;
	/**
	 * Highest percentage read in this session. It only grows: caculatePDFRatio raises it, and
	 * onPauseImpl may raise it to mCurrentRatio.
	 */
	private int submitRatio;
	/**
	 * Ratio already recorded before this session, passed in through PDFParams. It is used as a
	 * floor when deciding what to submit.
	 */
	private int mCurrentRatio;
	
	private boolean isDirectionChanged = false;

	private Toast pageNumberToast;
	private int totalPageNum = 0; 
	private String mPageText;
	
	/**
	 * PUTs submitRatio to notification/user-task/<pdfId>/ with a 180 second timeout. A non-null
	 * reply refreshes the home search listener. When a task id is set, a fire task reports the new
	 * ratio and pdf id as a config change, and any other task is refreshed by id. On error the
	 * ratio is kept in NetStateService as pending for mPdfId.
	 */
	private void submitRatio() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ratio", String.valueOf(submitRatio));
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// 刷新上个界面进度
				if (response != null) {
					OnTaskRefreshListener listener2 = MPSHomeSearchPager.listeners.getListener();
					if (listener2 != null) {
						listener2.onTaskRefresh();
					}
					if (!GeneralTools.isEmpty(mTaskId)) {
						OnSingleTaskChangedListener listener = MPSTaskFragment.listeners.getListener();
						if (listener != null) {
							if (mIsFireTask) {
								listener.onSingleTaskConfigChanged(false, true, submitRatio, mPdfId);
							} else {
								listener.onSingleTaskChanged(mTaskId);
							}
						}
					}
					// The pending entry is cleared only after a non-null reply, so a failed
					// earlier submit stays recorded until one succeeds.
					NetStateService.removePendingRatio(mPdfId);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NetStateService.putPendingRatio(mPdfId, submitRatio);
			}
		};
		mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/user-task/" + mPdfId + "/", params, 180 * 1000, true, success, error);
	}
	
	/**
	 * Ignores non-positive input, which happens while totalPageNum is still 0 before any page text
	 * has been parsed. It only ever raises submitRatio: page 3 of 8 gives 300/8 = 37, and paging
	 * back to page 2 gives 25, leaving 37 in place.
	 */
	private void caculatePDFRatio(int currentPageNum, int totalPageNum) {
        if (totalPageNum <= 0 || currentPageNum <= 0)
            return;
        int currentRatio = getRatio(currentPageNum, totalPageNum);
        if (submitRatio < currentRatio) {
            submitRatio = currentRatio;
        }
    }
	/**
	 * Integer percentage, rounded down. A totalPage of 0 throws ArithmeticException, which is
	 * caught, so the method returns 0.
	 */
	private int getRatio(int hasReadPage, int totalPage) {
		int result = 0, h = hasReadPage * 100;
		try {
			result = h / totalPage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		params = (PDFParams)getIntent().getSerializableExtra("pdf_params");
		if(params != null){
			mTaskId = params.getTaskId();
			mIsFireTask = params.isFireTask();
			mPdfId = params.getPdfId();
			mUpdateRatioAble = params.isUpdateRatioAble();
			mCurrentRatio = params.getCurrentRatio();
			mShareable = params.isShareable();
			mModel = params.getModel();
			mNoticeId = params.getNoticeId();
			mCachePage = params.getSegmentPage();
			// The stored page replaces the segment page just read from params. The key, pdf id
			// plus "pdf_adress", is the same one currentPageChanged writes.
			mCachePage = Preferences.getInt(params.getPdfId() + "pdf_adress", 0);
		}
		
	    // Real name if set, otherwise account name. It is used as the watermark only when the
	    // config flag below is off.
	    String realname = Preferences.getString("real_name", "");
        String accountname = Preferences.getString("account_name", "");
        String showname = "";
        if (GeneralTools.isEmpty(realname)) {
            showname = accountname;
        } else {
            showname = realname;
        }
        
		// 水印
	    PDFWaterMark waterMark = new PDFWaterMark(this);
		// With the flag on, the mark is "account-org", trimmed to a width of 26: Chinese
		// characters count 2 and others count 1. For 30 Latin characters the count reaches 27 at
		// index 26, so the text becomes the first 26 characters plus "...".
		if(AppConfig.isMIHasWaterMark()){
		    String userName = accountname + "-" + Preferences.getString("user_org_name", "");
            int identity = 0;
            for (int i = 0; i < userName.length(); i++) {
                char c = userName.charAt(i);
                if (GeneralTools.isChinese(c))
                    identity = identity + 2;
                else
                    identity++;
                if (identity > 26) {
                    userName = userName.substring(0, i) + "...";
                    break;
                }
            }
        waterMark.setMarkText(userName);
		}else{
			waterMark.setMarkText(showname);
		}
		// The watermark is added before the share button, so the button is drawn above it.
		frameLayout.addView(waterMark);
		// The share button is a 100 by 100 view pinned to the top right. The share link is built
		// from the notice id and the model picture.
		if(mShareable){
			reportParams = new ReportParams();
			reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
			reportParams.setId(mNoticeId);
			reportParams.setToken(Preferences.getString("token", ""));
			if(mModel != null){
				mModel.setShareLink(SharedDialog.getShareLinkUrl("notice", mNoticeId, mModel.getPic()));
			}
			mShareBtn = new ImageView(this); 
			mShareBtn.setImageResource(R.drawable.share_do_red_selector);
			mShareBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			mShareBtn.setPadding(20, 20, 20, 20);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100, Gravity.RIGHT | Gravity.TOP);
			layoutParams.topMargin = 10;
			layoutParams.rightMargin = 10;
			mShareBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ignores a second tap that comes too soon, so two share dialogs are not
					// stacked.
					if (!GKUtils.isFastDoubleClick()) {
						shareDialog = new SharedDialog(MPSPDFPager.this, mModel, reportParams, "notice", null, null);
			            shareDialog.show();	
					}
				}
			});
			
			// Replaces the image set above: red for the package matching HOMEINNS_PACKAGE, blue
			// for any other.
			if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
				mShareBtn.setImageResource(R.drawable.share_do_red_selector);
			} else {
				mShareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}
			frameLayout.addView(mShareBtn, layoutParams);
		}
		
		if(mCachePage != -1) {
			getController().setCachePage(mCachePage);
		}
		

	}
	
	/**
	 * Submits only when mUpdateRatioAble is set. With open classes enabled, the ratio is first
	 * floored at mCurrentRatio. A viewer launched from course detail then posts course, section
	 * and ratio through LogicUtils and refreshes the catalog on success; any other viewer uses
	 * submitRatio().
	 */
	@Override
	protected void onPauseImpl(boolean finishing) {
		super.onPauseImpl(finishing);
		if(mUpdateRatioAble){
			if(AppConfig.isHasOpenClass()){
				if (submitRatio < mCurrentRatio) {
					submitRatio = mCurrentRatio;				
				}
				if(params != null && params.isLaunchFromSBCourseDetail()){
					LogicUtils util = LogicUtils.getInstance();
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("course", params.getCourseId());
					param.put("section_id", params.getSectionId());
					param.put("section_order", params.getSectionOrder());
					param.put("ratio", submitRatio);
					util.submitCustomRatio(param, new OnSubmitCustomRatioCallback() {
						
						@Override
						public void onSubmitSuccess() {
							OnCourseDetailRefreshListener listeners = SBCourseCatalogFragment.listeners.getListener();
							if(listeners != null) {
								listeners.onCourseDetailRefresh();
							}
						}
						
						@Override
						public void onSubmitFailed() {
						}
					});
				}else{
					if (submitRatio >= mCurrentRatio ) {
						submitRatio();
					}
				} 
			}else{
				// There is no floor on this path, so a session that read less than mCurrentRatio
				// sends nothing rather than a smaller value.
				if (submitRatio >= mCurrentRatio ) {
					submitRatio();
				}
			}
		}
	}

	/**
	 * Every change stores the zero-based page (singlePageNum - 1) in params and Preferences, so
	 * the next open restores it.
	 */
	@Override
	public void currentPageChanged(PageIndex oldIndex, PageIndex newIndex, String pageText, String bookTitle, int singlePageNum) {
		super.currentPageChanged(oldIndex, newIndex, pageText, bookTitle, singlePageNum);
		if(params != null){
			params.setSegmentPage(singlePageNum - 1);
			Preferences.putInt(params.getPdfId() + "pdf_adress", singlePageNum - 1);
		}
		// In ToPrevious mode the step from [-1:-1] to [0:0] skips the toast and ratio update, and
		// in ToNext mode the step from [-1:-1] to [2:2] does. In any other mode every change
		// proceeds.
		if(PDFConfig.currentSlideMode == PDFConfig.Direct.ToPrevious ? 
				(!oldIndex.toString().equals("[-1:-1]") ||!newIndex.toString().equals("[0:0]") 
				)
				: 
				(PDFConfig.currentSlideMode == PDFConfig.Direct.ToNext ? 
				(!oldIndex.toString().equals("[-1:-1]") ||!newIndex.toString().equals("[2:2]") 
				)
				: true)){
			if(!LengthUtils.isEmpty(pageText)){
				// pageText is read as "current/total", and only the total is taken from it.
				String[] sts = pageText.split("/");
				if(sts != null && sts.length > 0){
					totalPageNum = Integer.parseInt(sts[1]);
				}
				try {
	                caculatePDFRatio(singlePageNum, totalPageNum); //根据当前页与总页数给进度赋值
					// The text is rebuilt from singlePageNum, so the toast and mPageText show that
					// number over the parsed total.
					pageText = singlePageNum + "/" + totalPageNum;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Kept for the section-jump methods, which split it on "/" to detect the first and
				// last page.
				mPageText = pageText;
				// Reusing one toast makes fast page turns replace its text instead of queueing new
				// toasts.
				if(pageNumberToast != null){
					pageNumberToast.setText(pageText);
				}else{
					pageNumberToast = Toast.makeText(MPSPDFPager.this, pageText, Toast.LENGTH_SHORT);
				}
				pageNumberToast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
				pageNumberToast.show();
			}
		}
	}
	
	/**
	 * After the base jump, shows the last-page notice when the two halves of mPageText match, for
	 * example "12/12". The flag makes an overlapping call skip this check.
	 */
	@Override
	protected synchronized void jumpToNextSection(){
		super.jumpToNextSection();
		if(jumpToNextCompleted){
			jumpToNextCompleted = false;
			try {
				if(mPageText != null){
					try {
						
						String currentPage = mPageText.substring(0,mPageText.indexOf("/"));
						String totalPage = mPageText.substring(mPageText.indexOf("/")+1);
						if(currentPage.equals(totalPage)){
							GeneralTools.showToast(this, R.string.pdf_last_page);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			jumpToNextCompleted = true;
		}
	}
	/**
	 * True means no jump is in progress. jumpToPreviousCompleted is reset to true only after the
	 * previous segment finishes opening, or right away when there is nothing to open.
	 */
	boolean jumpToNextCompleted = true;
	boolean jumpToPreviousCompleted = true;
	@Override
	protected synchronized void jumpToPreviousSection(){
		super.jumpToPreviousSection();
		if(jumpToPreviousCompleted){
			jumpToPreviousCompleted = false;
			try {
				if(params != null){
					int currentSegmentIdx = params.getSegmentIndex();
					if(currentSegmentIdx != 0){
						PDFConfig.currentSlideMode = PDFConfig.Direct.ToPrevious;
						// Set before the reopen so that onDestroyImpl will not delete the file. It
						// is never cleared in this class.
						isDirectionChanged = true;
						clearPdf();
						params.setSegmentIndex(currentSegmentIdx - 1);
						PDFOpenHelper.openDocument(MPSPDFPager.this, params, true, MPSPDFPager.this, PDFConfig.Direct.ToPrevious, 
								new PDFOpenHelper.OpenedListener(){
							@Override
							public void opened() {
								jumpToPreviousCompleted = true;
							}
				 		});
					}else{
						GeneralTools.showToast(MPSPDFPager.this, R.string.pdf_first_page);
						jumpToPreviousCompleted = true;
					}
				}else{
					if(mPageText != null){
						try {
							String currentPage = mPageText.substring(0,mPageText.indexOf("/"));
							if("1".equals(currentPage)){
								GeneralTools.showToast(MPSPDFPager.this, R.string.pdf_first_page);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					jumpToPreviousCompleted = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void handleOpenException() {
		super.handleOpenException();
		MPSAlert2BDialog.Builder builder2 = new MPSAlert2BDialog.Builder(MPSPDFPager.this);
		builder2.setTitle(R.string.dialog_general_title);
		builder2.setMessage(R.string.pdf_open_failed);
		builder2.setOnPositiveClickListener(R.string.pdf_clear_cache, new MPSAlertInterface.PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				String PDF_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/pdf/";
				File pdfFile = new File(Environment.getExternalStorageDirectory(), PDF_SAVE_PATH);
				deleteDir(pdfFile);
				finish();
			}
		});
		
		builder2.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
		MPSAlert2BDialog dialog2 = builder2.create();
		dialog2.show();
	}
	
	@Override
	protected void handleOpenHttpException() {
		super.handleOpenHttpException();
		MPSAlert1BDialog.Builder builder1 = new MPSAlert1BDialog.Builder(MPSPDFPager.this);
		builder1.setTitle(R.string.dialog_general_title);
		builder1.setMessage(R.string.pdf_open_http_failed);
		builder1.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
		MPSAlert1BDialog dialog = builder1.create();
		dialog.show();
	}
	
	
	/**
	 * 删除指定文件夹下所有文件 
	 * @param dir 要删除的文件或文件夹
	 */
	private boolean deleteDir(File dir) {   
	    // Deletes depth-first and stops at the first child that cannot be deleted, returning
	    // false. Entries not yet reached are left in place.
	    if (dir.isDirectory()) {   
	        String[] children = dir.list();   
	        //递归删除目录中的子目录下   
	        for (int i=0; i<children.length; i++) {   
	            boolean success = deleteDir(new File(dir, children[i]));   
	            if (!success) {   
	                return false;   
	            }   
	        }   
	    }   
	    // 目录此时为空，可以删除   
	    return dir.delete(); 
	}
	

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		boolean hasTip = Preferences.getBoolean("has_tip", false);
		if(hasFocus){
			if(!hasTip) {
				MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MPSPDFPager.this);
				builder.setTitle(R.string.dialog_general_title);
				builder.setMessage(R.string.pdf_switch_page_tip);
				
				builder.setOnPositiveClickListener(R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
					
					@Override
					public void onPositiveClick(Dialog dlg) {
						dlg.dismiss();
						Preferences.putBoolean("has_tip", true);
					}
				});
				
				MPSAlert1BDialog dialog = builder.create();
				dialog.show();
			}
		}
		
	}
	
	@Override
	protected void onDestroyImpl(boolean finishing) {
		super.onDestroyImpl(finishing);
		if(params != null){
		}
		// After a previous-segment reopen was started the file is kept, because isDirectionChanged
		// never returns to false.
		if(!isDirectionChanged){
			clearPdf();
		}
	}
	
	/**
	 * 用完即清
	 */
	private void clearPdf() {
		// Deletes <external storage>/PDF_SAVE_PATH/<pdfId>.pdf if it exists. It does nothing when
		// there are no params.
		if(params != null){
			String name = params.getPdfId() + ".pdf";
			File target = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH + name);
			if (target.exists()) {
				target.delete();
			}
		}
	}
}
