/*
 * Routes a media item to the screen that shows it. Video and audio go to the same player activity
 * with different extras, images go to a gesture image pager, and documents go to a PDF image
 * helper. A shared singleton keeps the request helper from its first creation, and the wait dialog
 * and activity from the latest calls. The network callbacks read those fields when they fire, not
 * when the request starts. For online documents the code first looks for a cached .manlist
 * descriptor, then downloads one, and falls back to a .gkp descriptor opened in an image pager
 * when that fails.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.media.MPSGestureImagePager;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFImageOpenHelper;
import com.ralrano.model.media.PDFManlist;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.media.PDFParams;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import org.ebookdroid.ui.viewer.PDFConfig;
import org.json.JSONObject;

public class ExamOrSurveyOpenMedia {

	private static ExamOrSurveyOpenMedia mInstance = null;
	/**
	 * Set by each openMedia call and read by the document methods and the network callbacks.
	 * Several of those paths check for null or a finishing activity before using it.
	 */
	private Activity mContext = null;
	/**
	 * Shown before the .manlist request and dismissed by whichever callback ends the flow. It is
	 * replaced on every getInstance call.
	 */
	private MPSWaitDialog mDialog = null;
	private VolleyRequestHelper mRequestHelper = null;

	/**
	 * 单例模式 
	 * 构造函数
	 * @param dialog
	 * @param requestHelper
	 */
	private ExamOrSurveyOpenMedia(MPSWaitDialog dialog, VolleyRequestHelper requestHelper){
		this.mDialog = dialog;
		this.mRequestHelper = requestHelper;
	}
	
	/**
	 * 获取类的单例对象
	 */
	public static ExamOrSurveyOpenMedia getInstance(MPSWaitDialog dialog, VolleyRequestHelper requestHelper){
		
		// The first call's request helper is kept for the life of the process, while the dialog
		// is replaced by the one passed on each call. The second null check inside the lock stops
		// two threads that both saw null from each creating an instance.
		if(null == mInstance){
			synchronized (ExamOrSurveyOpenMedia.class) {
				if(null == mInstance){
					mInstance = new ExamOrSurveyOpenMedia(dialog, requestHelper);
				}
			}
		}
		mInstance.mDialog = dialog;
	
		return mInstance;
	}
	
	/**
	 * 打开媒体类文档（视频，音频，图片，文档）
	 * @param category(2:音频 1:视频 3:图片 4:文档)
	 * @param docPath 文档路径
	 */
	public void openMedia(final Activity context, int category, String imageId, String docPath){
		
		// The context is stored before the check, so a null or finishing activity still replaces
		// the one that pending document callbacks will use.
		this.mContext = context;
		
		if(null == mContext || mContext.isFinishing()){
			return;
		}
		
		// Category values: 1 is video streamed with play_type network, 2 is audio through the same
		// player with audio-only flags, 4 is a document and 3 is an image. Any other value opens
		// nothing.
		if(1 == category){
			Intent mIntent=new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("video_url", docPath);
			mBundle.putString("play_type", "network");
			mIntent.putExtras(mBundle);
			mIntent.setClass(mContext, MPSVideoPlayerPager.class);
			mContext.startActivity(mIntent);
		}else if(2 == category){
			Intent mIntent=new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("video_url", docPath);
			mBundle.putBoolean("update_ratio_able", false);
			mBundle.putBoolean("save_history_play", false); // 音频播放不保存最近播放
			mBundle.putBoolean("only_mp3", true); // 仅音频播放
			mIntent.putExtras(mBundle);
			mIntent.setClass(mContext, MPSVideoPlayerPager.class);
			mContext.startActivity(mIntent);
		}else if(4 == category){
			PDFImageOpenHelper.openIMGDocument(mContext, mDialog, mRequestHelper, "",false, imageId, docPath, 0, false);
		}else if(3 == category){
			Intent intent = new Intent(mContext, MPSGestureImagePager.class);
			intent.putExtra("image_path", docPath);
			intent.putExtra("image_type", 1);
			mContext.startActivity(intent);
		}
	}
	
	
	/**
	 * 打开在线gbup的PDF、PPT、DOC
	 * @param pdfId 文档id
	 * @param baseUrl  文档访问base地址
	 */
	private void openPDFDocument(final String pdfId,final String baseUrl) {
		
		// Returns silently when openMedia has not supplied a usable activity.
		if(null == mContext || mContext.isFinishing()){
			return;
		}
		
		if(GeneralTools.isAnyEmpty(baseUrl, pdfId)){
			PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
		}else{
			// 先查询本地缓存的文件配置内容信息
			final String manlistContent = PDFOpenHelper.getManlistContent(mContext, pdfId);
			// An empty cache means a network round trip. With no connection the user gets a
			// message and no request is made.
			if(GeneralTools.isEmpty(manlistContent)){// 本地缓存没有，则下载
				if(!GeneralTools.isNetworkConnected()){//没有网络
					PDFOpenHelper.showDialog(mContext,R.string.common_network_disable);
				}else{
					// The dialog stays up until a callback here or in download dismisses it. Each
					// branch below either dismisses it or hands off to download, whose listeners
					// dismiss it.
					mDialog.show();
					// 先下载manlist文件，失败时再下载gkp文件
					Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A non-null descriptor is cached under pdfId before parsing, so a
							// later call for the same id skips the request and takes the cached
							// branch.
							if(null != response){// manlist文件下载成功，缓存后打开文档
								ExamOrSurveyOpenMedia.this.mDialog.dismiss();
								PDFOpenHelper.saveManlistContent(ExamOrSurveyOpenMedia.this.mContext, pdfId, response.toString());
								GeneralTools.dazhi("pdf配置内容---》" + response.toString());
								PDFManlist manlist = GeneralTools.convertJsonToObject(response.toString(), PDFManlist.class);
								PDFParams params = new PDFParams(baseUrl, manlist, null, false, pdfId, false, false);
								PDFOpenHelper.openDocument(mContext, params, false, null, PDFConfig.Direct.None);
							}else{
								download(baseUrl);
							}
						}
					};
					
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Only an HTTP status of 401 or 403 stops the flow with the
							// expired-token alert. Any other status, or an error with no HTTP
							// response such as a timeout, falls back to the .gkp download.
							if(null != error && error.networkResponse != null){
								ExamOrSurveyOpenMedia.this.mDialog.dismiss();
								int errorCode = error.networkResponse.statusCode;
								if(errorCode == 401 || errorCode == 403){
									LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
									return;
								}else{
									download(baseUrl);
								}
							}else{
								download(baseUrl);
							}
						}
					};
					
					// The URL is baseUrl with the suffix appended: a base ending in doc1 requests
					// doc1.manlist. The third argument is true here and false for the .gkp
					// request.
					this.mRequestHelper.getJSONObject4Get(baseUrl+ ".manlist", 180*1000, true, success, errorListener);
				}
			}else{
				// The cached path builds the same PDFParams as the download path, so both open
				// alike once a descriptor is in hand.
				GeneralTools.dazhi("保存的pdf配置内容---》"+manlistContent);
				PDFManlist manlist = GeneralTools.convertJsonToObject(manlistContent, PDFManlist.class);
				PDFParams params = new PDFParams(baseUrl, manlist, null, false, pdfId, false, false);
				PDFOpenHelper.openDocument(mContext, params, false, null, PDFConfig.Direct.None);
			}
		}
	}
	
	/**
	 * Second-stage fetch, reached from openPDFDocument's callbacks after the .manlist request
	 * fails or returns null. Both listeners dismiss the dialog, ending the flow.
	 */
	protected void download(final String baseUrl) {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
	
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed before the context check so the dialog does not stay up after the
				// activity has gone away.
				ExamOrSurveyOpenMedia.this.mDialog.dismiss();
				if(null == mContext || mContext.isFinishing()){
					return;
				}
				// A null response only dismisses the dialog and shows nothing else.
				if(null != response){
					try {
						// A parse failure is caught, logged and reported to the user. A null result opens nothing.
						PDFGkp pdfGkp = GeneralTools.convertJsonToObject(response.toString(), PDFGkp.class);
						if(null != pdfGkp){
							Intent intent = new Intent(mContext,MPSPDFImgPager.class);
							intent.putExtra("pdf_gkp", pdfGkp);
							intent.putExtra("pdf_update_ratio_flag", false);
							mContext.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						PDFOpenHelper.showDialog(mContext, R.string.invalid_url);
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ExamOrSurveyOpenMedia.this.mDialog.dismiss();
				
				if(null == mContext || mContext.isFinishing()){
					return;
				}
				
				// A 401 or 403 shows the expired-token alert and a 404 shows the
				// missing-parameters message. Every other failure, including errors without an
				// HTTP response, ends at the invalid-URL message below.
				if(null != error && error.networkResponse != null){
					int errorCode = error.networkResponse.statusCode;
					if(errorCode == 401 || errorCode == 403){
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}else if(errorCode == 404){
						PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
						return;
					}
				}
				
				PDFOpenHelper.showDialog(mContext, R.string.invalid_url);
			}
		};
		// Uses the same suffix scheme as the .manlist request, so a base ending in doc1 requests
		// doc1.gkp.
		this.mRequestHelper.getJSONObject4Get(baseUrl+ ".gkp", 180*1000, false, success, errorListener);
	}
}
