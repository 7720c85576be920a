/*
 * Runs a multi-step flow for writing a question or a reply. The step fragments sit in one list and
 * are swapped inside a single container. onCreate builds three or four steps from a stored
 * preference and the edit flag, reads the mode extras from the launching intent, and adds the
 * first step: index 1 for replies, otherwise 0. Fragments drive navigation and submission through
 * the callback methods, which the activity passes to the step at a fixed list index. A background
 * request records whether any mavens exist, and picked images come back through onActivityResult
 * to be resized, rotated, saved and handed to step 2.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSSendQuestionPager extends BaseActivity implements MPSSendQuestionFragment1.SendQuestionCallback{
	public static final String TAG = MPSSendQuestionPager.class.getSimpleName();
	/**
	 * Request code matched in onActivityResult; any other code is ignored there.
	 */
	public static final int ADD_IMAGE_CODE = 0;
	
	/**
	 * Index into mFragments of the visible step; getFragmentTransaction compares against it to
	 * pick the slide direction, so it must still hold the old step until a switch finishes.
	 */
	private int mCurrentStepIndex;
	private boolean mIsMavenExisted;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Path of the last picked image, later replaced by the saved copy; the thumbnail callback
	 * reads the field when it fires, so a newer pick changes what a pending callback inserts.
	 */
	private String mRealPath = null;
	
	/**
	 * Position matters: indexes 0 to 3 hold Fragment1 to Fragment4, and every callback below casts
	 * by index.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	
	private boolean mReplyMode = false;
	private int     mReply_id = -1;
	
	private boolean mEditQuestion = false;
	private JSONObject mQuestionJson = null;
	
	private boolean mEditReplay=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_content_pager);
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		mEditQuestion = getIntent().getBooleanExtra("is_edit_question", false);
		mEditReplay = getIntent().getBooleanExtra("reply_edit", false);
		// The fourth step is added only when the preference is set and an existing question is not
		// being edited.
		if(Preferences.getBoolean("ask_selectorg_permisson", false)  && !mEditQuestion) {
		mFragments.add(new MPSSendQuestionFragment1());
		mFragments.add(new MPSSendQuestionFragment2());
		mFragments.add(new MPSSendQuestionFragment3());
		mFragments.add(new MPSSendQuestionFragment4());
		}else {
			mFragments.add(new MPSSendQuestionFragment1());
			mFragments.add(new MPSSendQuestionFragment2());
			mFragments.add(new MPSSendQuestionFragment3());
		}



		mEditQuestion = getIntent().getBooleanExtra("is_edit_question", false);
		if(mEditQuestion) {
			try {
				String jsonString = getIntent().getStringExtra("question_json");
				
				// A missing or malformed extra is caught here and leaves mQuestionJson null, which
				// getQuestionJson then returns.
				mQuestionJson = new JSONObject(jsonString);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		mReplyMode = getIntent().getBooleanExtra("reply_mode", false);
		mReply_id = getIntent().getIntExtra("reply_id", -1);
		
		Fragment firstFragment = null;
		
		String keyWords = null;
		
		// Reply mode skips the title step and opens step 2 with the reply id; when editing a
		// reply, the edit id and the existing content are also passed as arguments.
		if(mReplyMode) {	// 回答
			firstFragment = mFragments.get(1);

			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("reply_mode", mReplyMode);
			if(mEditReplay){
				bundle1.putBoolean("reply_edit", mEditReplay);
				String reply_id = getIntent().getStringExtra("reply_edit_id");
				String content = getIntent().getStringExtra("reply_content");
				bundle1.putString("reply_edit_id",reply_id);
				bundle1.putString("reply_content",content);

			}

			bundle1.putInt("reply_id", mReply_id);
			firstFragment.setArguments(bundle1);
			
			mCurrentStepIndex = 1;
			
		} 
		else if(mEditQuestion){
			// No arguments are set in edit mode; the parsed question stays available through
			// getQuestionJson.
			firstFragment = mFragments.get(0);
			mCurrentStepIndex = 0;
			
		}else {
			keyWords = getIntent().getStringExtra("keywords");
			firstFragment = mFragments.get(0);

			Bundle bundle0 = new Bundle();
			bundle0.putString("keywords", keyWords);
			firstFragment.setArguments(bundle0);
			
			mCurrentStepIndex = 0;
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.create_content_frame, firstFragment);
		ft.commit();

		// Started after the first step is committed, so the response can arrive before or after
		// steps 2 and 4 are added; hence the isAdded checks in the listener.
		judgeMavenExisted();
	}
	
	
	/**
	 * 判断当前网校是否有专家存在
	 */
	private void judgeMavenExisted() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(response != null) {
					JSONArray jsonArr = response.optJSONArray("results");
					// Any non-empty results array counts as mavens existing; an empty or missing
					// array leaves the flag false.
					if(jsonArr != null && jsonArr.length() > 0) {
						mIsMavenExisted = true;
						
						MPSSendQuestionFragment2 fragment2 = (MPSSendQuestionFragment2)mFragments.get(1);
						if(fragment2 != null && fragment2.isAdded()) {
							fragment2.changeMavenStatus();
						}
						
						if(mFragments.size() > 3) {
							MPSSendQuestionFragment4 fragment4 = (MPSSendQuestionFragment4)mFragments.get(3);
							if(fragment4 != null && fragment4.isAdded()) {
								fragment4.changeMavenStatus();
							}
						}
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures with no network response are dropped; only HTTP 401 or 403 trigger the
				// expired-token alert.
				if(null == error || null == error.networkResponse) {
					return;
				}

				int statusCode = error.networkResponse.statusCode;
				if(statusCode == 401 || statusCode == 403) {
					LogicUtils.getInstance().showAlertAfterTokenExpired(MPSSendQuestionPager.this);
				}
			}
		};

		String url = AppConfig.getHostV2()+"social/plane/subject/"+
				"?count=1";
		
		mRequestHelper.getJSONObject4Get(url, 3 * 60000, true, listener, errorListener);
	}
	
	
	
	/**
	 * 切换到指定下标(从0开始)的Fragment
	 */
	private void switchToFragment(int fragmentIndex) {
		
		Fragment showFragment = mFragments.get(fragmentIndex);
		
		FragmentTransaction ft = getFragmentTransaction(fragmentIndex);
		
		// Pause the current fragment.
		mFragments.get(mCurrentStepIndex).onPause();
		
		if(showFragment.isAdded()) {
			showFragment.onResume();
		}else{
			ft.add(R.id.create_content_frame, showFragment);
		}
		
		// Show the new fragment
		showFragment(fragmentIndex);
		
		ft.commit();
	}
	
	
	/**
	 * 显示切换的Fragment
	 */
	private void showFragment(int fragmentIndex) {
		
		// Each fragment is shown or hidden in its own transaction, so exactly one step in the list
		// stays visible.
		for(int i = 0; i < mFragments.size(); i ++) {
			Fragment fragment = mFragments.get(i);
			
			FragmentTransaction ft = getFragmentTransaction(fragmentIndex);
			if(fragmentIndex == i) {
				ft.show(fragment);
			}else{
				ft.hide(fragment);
			}
			
			ft.commit();
		}
		
		// Updated only after the loop, so every transaction above uses the same direction.
		mCurrentStepIndex = fragmentIndex;
	}
	
	
	/**
	 * 获取Fragment操作管理器
	 */
	private FragmentTransaction getFragmentTransaction(int fragmentIndex) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Example: moving from step 0 to step 2 slides in from the right; moving back, or to the
		// same index, slides from the left.
		if(fragmentIndex > mCurrentStepIndex) { // Right
			ft.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
		}else{	// Left
			ft.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
		}
		return ft;
	}
	
	
	/**
	 * 退出
	 */
	private void exitSendQuestionPager(boolean isSuccessful) {
		
		// Only success sets RESULT_OK; otherwise no result is set and the caller gets
		// RESULT_CANCELED.
		if(isSuccessful) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
			
		finish();
		// Called right after finish so the exit uses the zoom and bottom-out animations instead of
		// the default.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_bottom_out_3s);
	}
	
	
	@Override
	public void onBackPressed() {
		exitSendQuestionPager(false);
	}
	
	

	@Override
	public void onSendCanceled() {
		exitSendQuestionPager(false);
	}

	
	@Override
	public void onSendCompleted() {
		exitSendQuestionPager(true);
	}

	
	@Override
	public void onFragmentSwitch(int fragmentIndex) {
		switchToFragment(fragmentIndex);
	}


	@Override
	public boolean isMavenExisted() {
		return mIsMavenExisted;
	}


	@Override
	public List<JSONObject> getSelectedMavens() {
		// Returns null until step 3 has been added, so callers must handle null.
		MPSSendQuestionFragment3 fragment3 = (MPSSendQuestionFragment3)mFragments.get(2);
		
		if(fragment3 != null && fragment3.isAdded() ) {
			return fragment3.getSelectedMavens();
		}else {
			return null;
		}
		
	}
	
	
	@Override
	public List<JSONObject> getSelectedGroups() {
		MPSSendQuestionFragment4 fragment4 = (MPSSendQuestionFragment4)mFragments.get(3);
		
		if(fragment4 != null && fragment4.isAdded() ) {
			return fragment4.getSelectedGroups();
		}else {
			return null;
		}
	}
	
	
	@Override
	public JSONObject getQuestionJson() {
		return mQuestionJson;
	}


	@Override
	public void submitQuestionOrReply() {
		// Submission is done by step 2; if it has not been added, the call does nothing.
		MPSSendQuestionFragment2 fragment2 = (MPSSendQuestionFragment2)mFragments.get(1);
		if(fragment2 != null && fragment2.isAdded() ) {
			fragment2.submitQuestionOrReply();
		}

	}

	@Override
	public boolean isEditQuestion() {
		return mEditQuestion;
	}


	@Override
	public String getQuestionTitle() {
		MPSSendQuestionFragment1 fragment1 = (MPSSendQuestionFragment1)mFragments.get(0);
		
		if(fragment1 != null && fragment1.isAdded() ) {
			return fragment1.getQuestionTitle();
		}else {
			return null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_IMAGE_CODE:
			if (resultCode == RESULT_OK) {
				try {
					Uri imgUri = data.getData();
					if (imgUri != null) {
						mRealPath = null;
						// Content URIs are resolved through a query; file URIs just lose their
						// scheme; any other scheme leaves the path null and shows the
						// missing-picture toast.
						if (imgUri.toString().startsWith("content://")) 
						{
							mRealPath = getImageRealPath(imgUri);
						}
						else if (imgUri.toString().startsWith("file://")) 
						{
							mRealPath = imgUri.toString().replace("file://", "");
						}

						if (mRealPath == null) {
							GeneralTools.showToast(this, ralrano.core.R.string.mps_qa_pic_not_exist);
							return;
						}

						//验证图片文件格式
						String format = mRealPath.substring(mRealPath.lastIndexOf(".") + 1);
						// The extension is the text after the last dot, so "/sdcard/a.JPG" passes,
						// while a name with no dot is compared as the whole path and rejected.
						if (!format.equalsIgnoreCase("jpg") && 
							!format.equalsIgnoreCase("png") && 
							!format.equalsIgnoreCase("jpeg"))
						{
							GeneralTools.showToast(this, getString(ralrano.core.R.string.super_send_question_not_picture));
							return;
						}

						if (mRealPath != null)
						{
							File file = new File(mRealPath);
							if (!file.exists()) {
								GeneralTools.showToast(this, ralrano.core.R.string.mps_qa_pic_not_exist);
								return;
							}

							int viewWidth = GeneralTools.getScreenWidth(this);
							int viewHeight = GeneralTools.getScreenHeight(this);

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							// Bounds-only decoding fills outWidth and outHeight without loading
							// pixels.
							BitmapFactory.decodeFile(mRealPath, options);

							int imgwidth = options.outWidth;
							int imgheight = options.outHeight;

							// Example: a 4000x3000 image on a 1080x1920 screen gives fitToW 3.70
							// and fitToH 1.56, so width dominates and FIT_TO_WIDTH is used.
							double fitToW = (double) imgwidth / viewWidth;
							double fitToH = (double) imgheight / viewHeight;

							Bitmap bitmap = null;

							if (fitToW > fitToH)
							{
								bitmap = ImageResizer.resize(file, viewWidth, viewHeight, ResizeMode.FIT_TO_WIDTH);
							}
							else
							{
								bitmap = ImageResizer.resize(file, viewWidth, viewHeight, ResizeMode.FIT_TO_HEIGHT);
							}

							// The rotation is read from the original file, not the resized bitmap,
							// then applied to the bitmap before saving.
							int rotateDegree = GKImageUtils.getImageRoateDegree(mRealPath);

							if (bitmap != null)
							{
								if (rotateDegree != 0)
									bitmap = GKImageUtils.rotateImage(rotateDegree, bitmap);

								// The copy keeps the original file name in the private images
								// folder, and mRealPath now points to it.
								mRealPath = GKImageUtils.saveBitmap(bitmap,
																	Constants.GIKOO_PRIVATE_DIR + "images/",
																	file.getName());

								// Flag 1 marks a saved resized copy; if resizing returns null, the
								// original path is passed with flag 0.
								if (!GeneralTools.isEmpty(mRealPath)) {
									setImageDescription(1);
								}

							}
							else
								setImageDescription(0);
						}
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Registers the image with step 2, then asks for a 480x320 thumbnail; it is inserted into the
	 * editor either by the callback or right away when returned directly.
	 */
	private void setImageDescription(int isThumbnail){
		MPSSendQuestionFragment2 frg = (MPSSendQuestionFragment2)mFragments.get(1);
		if (frg != null) {
			frg.addNewSelectedImage(mRealPath, isThumbnail,null);
		}

		// 当前图片的缩放图
		Bitmap thumbnail = ThumbnailTools.getInstance().loadImageThumbnail(
				ThumbnailTools.ThumbnailType.Image, mRealPath, 480, 320,
				new ThumbnailTools.LoadThumbnailCallBack(){
					@Override
					public void onLoad(Bitmap bitmap, String path) {
						MPSSendQuestionFragment2 fragment = 
								(MPSSendQuestionFragment2) mFragments.get(1);
						if (fragment != null) {
							fragment.insertIntoEditText(bitmap, mRealPath);
						}
					}
				}
			);
		
		if (thumbnail != null)
		{
			MPSSendQuestionFragment2 fragment = 
					(MPSSendQuestionFragment2) mFragments.get(1);
			if (fragment != null) {
				fragment.insertIntoEditText(thumbnail, mRealPath);
			}
		}
	}
	
	/**
	 * 获取图片的原始路径
	 */
	private String getImageRealPath(Uri uri) {
		// 获取游标
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);

		String path = null;

		// Only the first row's "_data" column is read; a null cursor, no rows or a missing column
		// all yield null.
		if (cursor != null && cursor.getCount() > 0) 
		{
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			int column_index = cursor.getColumnIndex("_data");
			if (column_index >= 0) {
				path = cursor.getString(column_index);
			}
		}

		// Closed on every path that returns normally, whether or not a path was found.
		if (cursor != null) {
			cursor.close();
		}

		return path;
	}
}
