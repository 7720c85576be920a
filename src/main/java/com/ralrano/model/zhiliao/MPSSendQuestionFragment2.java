/*
 * Runs the second step of writing a question or a reply: an editor in which each picked image is
 * shown by an ImageSpan laid over placeholder text, that text being the image's local path or
 * remote URL. The host activity must implement SendQuestionCallback. It supplies the title, the
 * selected experts and groups, and the edit state, and it handles switching fragments and
 * finishing. On submit, caculateSelectedList finds the images that have no remote URL yet.
 * getUploadImagesToken then fetches a token, uploadImages sends the images one after another, and
 * getDescription swaps each placeholder for an <img> tag before the question or reply is posted or
 * put. When editing, the existing content is split into pieces and rebuilt in order by a Handler
 * chain, which downloads each image on a worker thread; mImageSelectedList is the state that all
 * of these steps share.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.model.zhiliao.MPSSendQuestionFragment1.SendQuestionCallback;
import com.ralrano.modules.LocalImageSelectEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.QiNiuUploadHelper.UploadCallback;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.utils.EncryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSSendQuestionFragment2 extends Fragment implements
		OnClickListener {

	public final static String TAG = MPSSendQuestionFragment2.class
			.getSimpleName();

	/**
	 * Pairs an image that still has to be uploaded with its position in mImageSelectedList, so the
	 * upload completion can write the remote URL into the right entity. The index stays valid only
	 * while the list is not pruned or reordered.
	 */
	class ImageBean {
		private int selectedIndex;
		private String localPath;

		public ImageBean(int index, String path) {
			selectedIndex = index;
			localPath = path;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public String getLocalPath() {
			return localPath;
		}
	}

	private RelativeLayout mRootLayout;
	private TextView mAddImageBtn; // 添加图片
	private TextView mTitleLeftBtn, mTitleCenterText, mTitleRightBtn;
	private EditText mInputEdit;
	/**
	 * One entry for each image in the editor. Its local path, or its remote URL when it has no
	 * local path, is the placeholder text kept in the editor, and caculateSelectedList and
	 * getDescription search the text for it.
	 */
	private List<LocalImageSelectEntity> mImageSelectedList = new ArrayList<LocalImageSelectEntity>();// 本地图片本化列表
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	private MPSProgressDialog mProgressDialog;

	private InputMethodManager mInputManager;
	/**
	 * Retries used for the current image in uploadImages; it goes back to zero only when the
	 * upload moves on to the next image.
	 */
	private int mReUploadCount = 0; // 上传失败后的重新上次次数
	boolean mIsEditQuestion;

	private SendQuestionCallback mSendCallback;

	private boolean mReplyMode = false; // 回复模式
	/**
	 * Sent as the "plane" parameter of a reply; it stays -1 when the argument is missing.
	 */
	private int mReply_id = -1;
	/**
	 * Decides, together with mSelectOrgPermisson, both the label of the right title button and
	 * which screen that button opens.
	 */
	private boolean mMavenExisted;
	boolean mIsEditReplay;
	private boolean mSelectOrgPermisson;
	/**
	 * Becomes part of the PUT URL in submitEditReply when an existing reply is being edited.
	 */
	private String mRelayEditID;
	private String mReplayContent;

	@Override
	public void onAttach(Activity activity) {

		// Casting here fails at once with a clear message if the host does not implement the
		// callback; onCreate and the click handlers use mSendCallback from then on.
		try {
			mSendCallback = (SendQuestionCallback) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SendQuestionCallback");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated once here, not in onCreateView, so the prefill below can write
		// into mInputEdit before the view is attached, and the same view is handed back when the
		// view is recreated.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.v4_send_question_frg2, null);
		mInputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mReplyMode = bundle.getBoolean("reply_mode", false);
			mIsEditReplay = bundle.getBoolean("reply_edit", false);
			mReply_id = bundle.getInt("reply_id", -1);
			if (mIsEditReplay) {
				mRelayEditID = bundle.getString("reply_edit_id");
				mReplayContent = bundle.getString("reply_content");
			}
		}
		mIsEditQuestion = mSendCallback.isEditQuestion();
		if (null != mSendCallback) {
			mMavenExisted = mSendCallback.isMavenExisted();
		}
		initViews();
		// A question being edited takes its text from the callback's question JSON; a reply being
		// edited takes it from the "reply_content" argument.
		if (mIsEditQuestion) {
			JSONObject json = mSendCallback.getQuestionJson();
			String content = json.optString("content");
			if (!TextUtils.isEmpty(content)) {// 如果问题描述含有图片的情况,重新设置图片
				if (content.contains("<img")) {
					// Splitting at newlines and at "<br" puts each image tag, which getDescription
					// wrote on its own line, into a separate piece. For example "Hi\n<img
					// src=\"u\"/>\nBye" becomes three pieces that the handler renders in order,
					// starting from arg1 = 0.
					contentList = content.split("\n|<br");
					Message mess = new Message();
					mess.what = 1;
					mess.arg1 = 0;
					mHandler.sendMessage(mess);
				} else {
					// Text without images needs no handler pass; it is set directly and the cursor
					// is moved to the end.
					mInputEdit.setText(content);
					mInputEdit.setSelection(mInputEdit.length());
				}
			}
		} else if (mIsEditReplay) {
			if (!TextUtils.isEmpty(mReplayContent)) {
				if (mReplayContent.contains("<img")) {
					contentList = mReplayContent.split("\n|<br");
					Message mess = new Message();
					mess.what = 1;
					mess.arg1 = 0;
					mHandler.sendMessage(mess);
				} else {
					mInputEdit.setText(mReplayContent);
					mInputEdit.setSelection(mInputEdit.length());
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 解决Fragment本身的ui控件无法复用
		ViewGroup rootView = (ViewGroup) mRootLayout.getParent();
		// A view kept from an earlier onCreateView may still be attached to its old container;
		// adding a view that already has a parent throws, so it is detached first.
		if (rootView != null) {
			rootView.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mProgressDialog = new MPSProgressDialog(getActivity(), false, null);
		// Cancelling the wait dialog also cancels the pending request of the request helper, so no
		// callback arrives for a request the user gave up on.
		mDialog = new MPSWaitDialog(getActivity(),
				ralrano.core.R.string.aq_wait_msg, true,
				new OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}

				});
		mTitleLeftBtn = (TextView) mRootLayout.findViewById(R.id.titlebar_left_btn); // 返回
		mTitleLeftBtn.setTextColor(AppColorConfig.TEXT_COLOR);
		mTitleCenterText = (TextView) mRootLayout
				.findViewById(R.id.titlebar_center_text);
		mTitleRightBtn = (TextView) mRootLayout
				.findViewById(R.id.titlebar_right_btn);
		mSelectOrgPermisson = Preferences.getBoolean("ask_selectorg_permisson",
				false);
		// The right button reads "submit" when there is nothing more to choose (reply mode, or no
		// experts and no org-selection permission) and "next" otherwise; onClick takes the same
		// branches.
		if (mReplyMode) {
			mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
		} else {
			if (!mMavenExisted && !mSelectOrgPermisson) {
				mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
			} else {
				mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
			}
		}
		mAddImageBtn = (TextView) mRootLayout.findViewById(R.id.create_add_file_btn);
		mInputEdit = (EditText) mRootLayout.findViewById(R.id.create_input_edit);
		// Long press is off. ACTION_DOWN clears focusability and ACTION_MOVE or ACTION_UP restores
		// it and takes focus. Returning false still lets the
		// EditText handle every event.
		mInputEdit.setLongClickable(false);
		mInputEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mInputEdit.setFocusable(false);
					mInputEdit.setFocusableInTouchMode(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					mInputEdit.setFocusable(true);
					mInputEdit.setFocusableInTouchMode(true);
					mInputEdit.requestFocus();
					break;
				default:
					break;
				}
				return false;
			}

		});

		if (mReplyMode) {
			mTitleCenterText.setText(ralrano.core.R.string.zhiliao_add_reply);
			mInputEdit.setHint("");
		}
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mAddImageBtn.setOnClickListener(this);

		// Drives the prefill one piece at a time. what = 1 renders contentList[arg1], what = 2
		// inserts a downloaded image, and both then post what = 1 with arg1 + 1, so the pieces
		// appear in order and the chain stops once arg1 reaches contentList.length.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					if (msg.arg1 < contentList.length) {
						if (contentList[msg.arg1].contains("<img")) {
							// Only the first URL found in an image piece is fetched. returnBitmap
							// always answers with what = 2, even when the download fails, so the
							// chain keeps going.
							ArrayList<String> urlList = GeneralTools
									.getCompleteUrl(contentList[msg.arg1]);
							if (urlList != null && urlList.size() != 0) {
								returnBitmap(urlList.get(0), msg.arg1);
							} else {
								// An image piece that yields no URL is skipped, and the chain
								// moves straight to the next piece.
								Message mess = new Message();
								mess.what = 1;
								mess.arg1 = msg.arg1 + 1;
								mHandler.sendMessage(mess);
							}
						} else { // 如果处理的是文本。
							String data = contentList[msg.arg1];
							// Splitting removed the newline between two text pieces, so it is put
							// back here. After an image piece none is added, because
							// insertIntoEditText already ends each image with a newline. For
							// example the pieces ["a", "b"] give "a\nb".
							if (msg.arg1 > 0 && !contentList[msg.arg1 - 1].contains("<img")) {
								data = "\n" + data;
							}
							if (!TextUtils.isEmpty(data)) {
								// Piece 0 replaces whatever the editor holds; later pieces are
								// inserted at the cursor, which each step leaves at the end.
								if (msg.arg1 == 0) {
									mInputEdit.setText(data);
								} else {
									Editable et = mInputEdit.getText();
									int start = mInputEdit.getSelectionStart();
									et.insert(start, data);
									mInputEdit.setText(et);
								}
								mInputEdit.setSelection(mInputEdit.length());
							}
							Message mess = new Message();
							mess.what = 1;
							mess.arg1 = msg.arg1 + 1;
							mHandler.sendMessage(mess);
						}
					}
					break;

				case 2:

					// A downloaded image is recorded with no local path and its URL as the remote
					// URL. The URL itself is therefore the placeholder text, and
					// caculateSelectedList will not upload it again.
					if (mBitmap != null) {
						addNewSelectedImage(null, 0, (String) msg.obj);
						insertIntoEditText(mBitmap, (String) msg.obj);
					}
					// The chain advances whether or not the image could be shown.
					Message mess = new Message();
					mess.what = 1;
					mess.arg1 = msg.arg1 + 1;
					mHandler.sendMessage(mess);
					break;

				default:
					break;

				}
			}

		};

	}

	@Override
	public void onResume() {
		super.onResume();
		// The keyboard is raised on every resume, including a return from the image picker.
		showKeyboard();
	}

	/**
	 * Called once experts become available. From then on, outside reply mode, the right button
	 * leads to the next screen, which matches the mMavenExisted branch in onClick.
	 */
	public void changeMavenStatus() {
		mMavenExisted = true;
		if (mReplyMode) {
			mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
		} else {
			mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
		}
	}

	/**
	 * Pieces of the content being prefilled, read by the handler at the index carried in arg1.
	 */
	String[] contentList;

	Handler mHandler;

	/**
	 * Written by the download thread and read by the what = 2 case on the main thread. It is
	 * cleared at the start of each download and set to null on failure, so a failed image is
	 * skipped rather than showing the previous one.
	 */
	private Bitmap mBitmap = null;

	private void returnBitmap(final String url, final int index) {

		// The network read runs on a new thread. The result goes back to the handler as a what = 2
		// message carrying the same index and URL.
		new Thread() {
			@Override
			public void run() {
				super.run();
				URL fileUrl = null;
				if (mBitmap != null) {
					mBitmap = null;
				}

				try {
					fileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				try {
					HttpURLConnection conn = (HttpURLConnection) fileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					mBitmap = BitmapFactory.decodeStream(is);
					is.close();
					// A stream that is not an image decodes to null; throwing sends it down the
					// same failure path as a network error.
					if (mBitmap == null) {
						throw new IOException("Bitmap decode returned null");
					}

					int width = mBitmap.getWidth();
					int height = mBitmap.getHeight();
					// Both sides are scaled to exactly 480 x 320 with separate factors, so the
					// aspect ratio is not kept. For example, a 960 x 960 image gets factors 0.5
					// and 0.333.
					int newWidth = 480;
					int newHeight = 320;
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
							matrix, true);
					Message mess = new Message();
					mess.what = 2;
					mess.arg1 = index;
					mess.obj = url;
					mHandler.sendMessage(mess);
				} catch (IOException e) {
					e.printStackTrace();
					mBitmap = null;
					Message mess = new Message();
					mess.what = 2;
					mess.arg1 = index;
					mess.obj = url;
					mHandler.sendMessage(mess);
				}

			}

		}.start();
	}

	/**
	 * Raises the divisor one step at a time until the width fits, then keeps raising it until the
	 * height fits as well, using integer division. For example, 1000 x 600 against 480 x 320 gives
	 * 1000/2 = 500 > 480 and 1000/3 = 333, then 600/3 = 200 <= 320, so the result is 3.
	 */
	public static int calculateInSampleSize(Options options, int reqWidth,
			int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		while (width / inSampleSize > reqWidth) {

			inSampleSize++;
		}

		while (height / inSampleSize > reqHeight) {

			inSampleSize++;
		}

		return inSampleSize;
	}

	private void showKeyboard() {
		// Returns quietly when called before onCreate has set up the editor and the input manager.
		if (mInputEdit == null || mInputManager == null)
			return;
		mInputEdit.requestFocus();
		mInputManager.showSoftInput(mInputEdit,
				InputMethodManager.SHOW_FORCED);
	}

	private void hiddleKeyboard() {
		if (mInputEdit == null || mInputManager == null)
			return;
		mInputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		// isFastDoubleClick filters out repeated taps, so a quick double tap cannot submit twice
		// or open the picker twice.
		if (!GKUtils.isFastDoubleClick()) {
			if (v == mTitleLeftBtn) {
				// In reply mode, back closes the activity; otherwise the host is asked to switch
				// to fragment 0.
				if (mReplyMode) {
					getActivity().finish();
					getActivity().overridePendingTransition(
							R.anim.v4_anim_zoomin_100p_3s,
							R.anim.v4_anim_bottom_out_3s);

				} else {
					if (null != mSendCallback) {
						mSendCallback.onFragmentSwitch(0);
					}
				}

			} else if (v == mTitleRightBtn) {
				// Follows the label chosen in initViews. It submits directly when there is nothing
				// more to choose; otherwise it switches to fragment 2 when experts exist and to
				// fragment 3 when only the org-selection permission is set.
				hiddleKeyboard();
				if (mReplyMode) {
					if (null != mSendCallback) {
						mSendCallback.submitQuestionOrReply();
					}
				} else {
					if (!mMavenExisted && !mSelectOrgPermisson) {
						if (null != mSendCallback) {
							mSendCallback.submitQuestionOrReply();
						}
					} else {
						if (mMavenExisted) {
							if (null != mSendCallback) {
								mSendCallback.onFragmentSwitch(2);
							}
						} else {
							if (null != mSendCallback) {
								mSendCallback.onFragmentSwitch(3);
							}
						}
					}
				}
			} else if (v == mAddImageBtn) {
				// caculateSelectedList also prunes deleted images, and it returns only images
				// without a remote URL. The limit of 8 therefore counts newly picked images, not
				// those downloaded from the server.
				List<ImageBean> list = caculateSelectedList();
				if (null != list && list.size() >= 8) {
					MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
							getActivity());
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					builder.setMessage(ralrano.core.R.string.super_course_pictures_max);
					builder.setOnPositiveClickListener(
							ralrano.core.R.string.dialog_btn_confirm, null);
					builder.create().show();
				} else {
					hiddleKeyboard();
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					// The picker is started on the activity, so the activity's onActivityResult
					// receives request code 0; the chosen image comes back into this fragment from
					// there.
					getActivity().startActivityForResult(intent, 0);
				}
			}
		}

	}

	/**
	 * 提交新的问题或者回复，有图片时先上传图片到七牛
	 */
	public void submitQuestionOrReply() {
		// When any image still needs uploading, the final request is sent from the last upload
		// completion in uploadImages instead of here. The upload starts after 300 ms on a new
		// Handler.
		final List<ImageBean> list = caculateSelectedList();
		if (null != list && list.size() > 0) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getUploadImagesToken(list);
				}
			}, 300);
		} else {
			if (mReplyMode) {

				Map<String, Object> params = new HashMap<String, Object>();
				String descrip = getDescription();
				// An empty reply, after placeholders are turned into tags, is refused with a toast
				// and nothing is sent.
				if (TextUtils.isEmpty(descrip)) {
					Toast.makeText(getActivity(), "请填写回答内容",
							Toast.LENGTH_SHORT).show();
				} else {
					params.put("content", descrip);
					params.put("plane", mReply_id);
					if (mIsEditReplay) {
						submitEditReply(params);
					} else {
						submitReply(params);
					}
				}
			} else {
				// A question sends its title, sends content only when it is not empty, and sends
				// the expert ids as a "subjects" JSON array only when at least one expert is
				// selected.
				Map<String, Object> params = new HashMap<String, Object>();
				if (null != mSendCallback) {
					params.put("title", mSendCallback.getQuestionTitle());
				}
				if (!GeneralTools.isEmpty(getDescription())) {
					params.put("content", getDescription());
				}
				JSONArray mavens = new JSONArray();
				if (null != mSendCallback) {
					List<JSONObject> selectMavens = mSendCallback
							.getSelectedMavens();
					if (null != selectMavens && selectMavens.size() > 0) {
						for (JSONObject json : selectMavens) {
							mavens.put(json.optInt("id"));
						}
					}
				}
				if (mavens.length() > 0) {
					params.put("subjects", mavens);
				}

				// Groups are sent only when the permission preference is set; the preference is
				// read again here rather than taken from mSelectOrgPermisson.
				if (Preferences.getBoolean("ask_selectorg_permisson", false)) {
					JSONArray groups = new JSONArray();
					if (null != mSendCallback) {
						List<JSONObject> selectGroups = mSendCallback
								.getSelectedGroups();
						if (null != selectGroups && selectGroups.size() > 0) {
							for (JSONObject json : selectGroups) {
								groups.put(json.optInt("id"));
							}
						}
					}
					if (groups.length() > 0) {
						params.put("groups", groups);
					}
				}
				submitQuestion(params);
			}

		}
	}

	/**
	 * 将输入文件的文字和选择的图片合并为string后返回
	 */
	private String getDescription() {
		// Each entity's placeholder (local path, else remote URL) is matched as literal text
		// through Pattern.quote and replaced everywhere by an <img> tag that holds the remote URL.
		// For example, "Look\n/sdcard/a.jpg\n" with remote URL R becomes "Look\n<img src=\"R\"
		// width=\"100%\"/>\n".
		String description = mInputEdit.getText().toString();
		if (mImageSelectedList != null && mImageSelectedList.size() > 0) {
			for (int i = 0; i < mImageSelectedList.size(); i++) {
				String url = mImageSelectedList.get(i).getLocalImageUrl();
				if (TextUtils.isEmpty(url)) {
					url = mImageSelectedList.get(i).getRemoteImageUrl();
				}
				Pattern pattern = Pattern.compile(Pattern.quote(url));
				Matcher matcher = pattern.matcher(description);
				while (matcher.find()) {
					description = description.replace(url,
							"<img src=\""
									+ mImageSelectedList.get(i)
											.getRemoteImageUrl()
									+ "\" width=\"100%\"/>");
				}
			}
		}

		return description;
	}

	/**
	 * realPath is null for images already on the server, and url is null for newly picked ones.
	 * isThumbile = 1 marks a generated thumbnail file that is deleted after upload or removal.
	 * Each call must be matched by insertIntoEditText with the same placeholder text.
	 */
	public void addNewSelectedImage(final String realPath,
			final int isThumbile, final String url) {

		LocalImageSelectEntity entity = new LocalImageSelectEntity();
		entity.setLocalImageUrl(realPath);
		entity.setRemoteImageUrl(url);
		entity.setIsThumbnail(isThumbile);
		mImageSelectedList.add(entity);
	}

	public void insertIntoEditText(Bitmap bitmap, String realPath) {

		// The span only hides the placeholder, so the editable still contains the path or URL that
		// the later lookups search for.
		SpannableString ss = new SpannableString(realPath);// 用图片路径作为占位文字
		ImageSpan span = new ImageSpan(getActivity(), bitmap); // 要让图片替代指定的文字就要用这个类
		ss.setSpan(span, 0, realPath.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 括号中第一个参数是要替代的图片，第二个参数代表开始位置，第三个参数代表结束位置，第四个表示标识符
		Editable et = mInputEdit.getText();
		int start = mInputEdit.getSelectionStart();
		CharSequence lineGap = "\n";

		// In a non-empty editor the image is framed by newlines at the cursor; in an empty one it
		// gets only a trailing newline. Either way it sits on its own line, the form the prefill
		// split expects. For example, "ab" with the cursor at 2 becomes "ab\n<path>\n".
		if (et.length() > 0) {
			et.insert(start, lineGap);
			et.insert(start + lineGap.length(), ss);
			et.insert(start + lineGap.length() + ss.length(), lineGap);

			mInputEdit.setText(et);
			mInputEdit.setSelection(mInputEdit.length());
		} else {
			et.insert(start, ss);
			et.insert(start + ss.length(), lineGap);

			mInputEdit.setText(et);
			mInputEdit.setSelection(mInputEdit.length());
		}
	}

	private List<ImageBean> caculateSelectedList() {

		// Does two jobs. It first removes the entities whose placeholder no longer appears in the
		// text, because the user deleted the image, and deletes their thumbnail files. It then
		// returns the entities that are left without a remote URL, each with its index after
		// pruning.
		String content = mInputEdit.getText().toString();
		List<ImageBean> rslt = new ArrayList<ImageBean>();
		try {
			if (null != mImageSelectedList) {

				List<Integer> indexs = new ArrayList<Integer>();

				for (int i = 0; i < mImageSelectedList.size(); i++) {

					String imgurl = mImageSelectedList.get(i)
							.getLocalImageUrl();
					if (TextUtils.isEmpty(imgurl)) {
						imgurl = mImageSelectedList.get(i).getRemoteImageUrl();
					}
					Pattern pattern = Pattern.compile(Pattern.quote(imgurl));
					Matcher matcher = pattern.matcher(content);

					if (!matcher.find()) {
						indexs.add(i);
						String path = mImageSelectedList.get(i)
								.getLocalImageUrl();
						if (mImageSelectedList.get(i).getIsThumbnail() == 1) {
							ThumbnailTools.getInstance().deleteFile(path);
						}
					}
				}
				// 从后往前删除，避免前面的删除使后面的下标错位
				for (int i = indexs.size() - 1; i >= 0; i--) {
					// intValue() makes this remove(int), removing by position; passing the Integer
					// would call remove(Object) and match nothing.
					mImageSelectedList.remove(indexs.get(i).intValue());
				}

				// Indices are taken after pruning, so they match mImageSelectedList when the
				// uploads finish, as long as the list is not changed in the meantime.
				for (int i = 0; i < mImageSelectedList.size(); i++) {
					LocalImageSelectEntity entity = mImageSelectedList.get(i);
					if (GeneralTools.isEmpty(entity.getRemoteImageUrl())) {
						ImageBean bean = new ImageBean(i,
								entity.getLocalImageUrl());
						rslt.add(bean);
					}
				}
			}
		} catch (Exception e) {
			// Any exception leaves whatever result was built so far, which may be empty, so the
			// submit goes ahead without those uploads.
			e.printStackTrace();
		}

		return rslt;

	}

	/**
	 * 获取上传图片到七牛之前的toke
	 * 
	 * @param images
	 *            : 将要上传的图片处理后的数据列表
	 */
	private void getUploadImagesToken(final List<ImageBean> images) {

		mDialog.show();
		Listener<JSONObject> success = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (null != response && null != response.optJSONObject("detail")) {
					JSONObject json = response.optJSONObject("detail");
					String token = json.optString("token");
					mProgressDialog.show();
					// The maximum is 100 for each image, so each image fills its own band of the
					// bar; onProgress adds the image's percent to index * 100.
					mProgressDialog.setMax(images.size() * 100);
					mProgressDialog.setProgress(0);
					mProgressDialog.setProgressTip("0% [1/" + images.size()
							+ "]");
					// Uploads always start at index 0; uploadImages continues the chain by itself.
					uploadImages(token, images, 0);
				} else {
					GeneralTools.showToast(getActivity(),
							ralrano.core.R.string.super_get_upload_failed);
				}
			}

		};

		ErrorListener error = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				GeneralTools.showToast(getActivity(),
						ralrano.core.R.string.super_get_upload_failed);
			}
		};

		mRequestHelper.getJSONObject4Get(AppConfig.getHost()
				+ "util/uptoken/", 3 * 60 * 1000, true, success, error);

	}

	private void uploadImages(final String token,
			final List<ImageBean> images, final int index) {

		// Uploads images[index]. Completion calls this method again with index + 1, so uploads run
		// strictly one at a time and the last completion submits.
		final int selectedIndex = images.get(index).getSelectedIndex();
		final String localPath = images.get(index).getLocalPath();

		// 用token、时间和序号的MD5生成文件名
		String keyName = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis() + index)
				+ localPath.substring(localPath.lastIndexOf("."));

		QiNiuUploadHelper uploadHelper = QiNiuUploadHelper.getInstance();
		uploadHelper.upload(localPath, keyName, token,
				new UploadCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onProgress(int percent) {
						// The overall position is index * 100 + percent, and the tip shows it as a
						// share of the whole. For example, the second of three images at 50% gives
						// 150 of 300, shown as "50% [2/3]".
						int rslt = percent + index * 100;
						mProgressDialog.setProgress(rslt);
						percent = Math
								.round(100f * (rslt * 1.0f) / (images.size() * 100));
						mProgressDialog.setProgressTip(percent + "% ["
								+ (index + 1) + "/" + images.size() + "]");
					}

					@Override
					public void onError() {

						// The same image is tried at most twice more. After that the dialog
						// closes, nothing is submitted, and images already uploaded keep their
						// remote URLs for the next attempt.
						if (mReUploadCount < 2) {
							mReUploadCount++;
							uploadImages(token, images, index);
						} else { // 重传超过设置的阀值
							GeneralTools.showToast(getActivity(),
									ralrano.core.R.string.super_pic_upload_error);
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onCompletion(String refUrl) {

						// The remote URL is written back through selectedIndex so getDescription
						// can build the <img> tag. The thumbnail file is no longer needed once it
						// has been uploaded.
						LocalImageSelectEntity entity = mImageSelectedList
								.get(selectedIndex);
						entity.setRemoteImageUrl(refUrl);
						if (entity.getIsThumbnail() == 1) {
							ThumbnailTools.getInstance().deleteFile(
									entity.getLocalImageUrl()); // 删除缩略图
						}

						if (index < images.size() - 1) {
							int nextIdx = index + 1;
							// The retry counter is reset so each later image gets its own retries.
							mReUploadCount = 0;
							uploadImages(token, images, nextIdx);
						} else {
							// The final submission repeats the no-image branch of
							// submitQuestionOrReply, except that groups are read whenever the
							// callback returns a non-null list.
							mProgressDialog.dismiss();
							// 全部结束后，提交到服务器
							if (mReplyMode) { // 回复问题
								Map<String, Object> params = new HashMap<String, Object>();
								String descrip = getDescription();
								if (TextUtils.isEmpty(descrip)) {
									Toast.makeText(getActivity(), "请填写回答内容",
											Toast.LENGTH_SHORT).show();
								} else {
									params.put("content", descrip);
									params.put("plane", mReply_id);
									if (mIsEditReplay) {
										submitEditReply(params);
									} else {
										submitReply(params);
									}
								}
							} else {
								Map<String, Object> params = new HashMap<String, Object>();
								if (null != mSendCallback) {
									params.put("title",
											mSendCallback.getQuestionTitle());
								}
								if (!GeneralTools.isEmpty(getDescription())) {
									params.put("content", getDescription());
								}
								JSONArray mavens = new JSONArray();
								if (null != mSendCallback) {
									List<JSONObject> selectMavens = mSendCallback
											.getSelectedMavens();
									if (null != selectMavens
											&& selectMavens.size() > 0) {
										for (JSONObject json : selectMavens) {
											mavens.put(json.optInt("id"));
											GeneralTools
													.dazhi("gaoshou------"
															+ json.optInt("id"));
										}
									}
								}
								if (mavens.length() > 0) {
									params.put("subjects", mavens);
								}
								// the groups, as without pictures
								if (Preferences.getBoolean("ask_selectorg_permisson", false) && null != mSendCallback
										&& null != mSendCallback.getSelectedGroups()) {
									JSONArray groups = new JSONArray();
									for (JSONObject json : mSendCallback.getSelectedGroups()) {
										groups.put(json.optInt("id"));
									}
									if (groups.length() > 0) {
										params.put("groups", groups);
									}
								}
								submitQuestion(params);
							}

						}
					}
				});
	}

	private void submitReply(final Map<String, Object> params) {
		// Posts a new reply. A response code of "40201" shows the input-error alert; any other
		// code, or a null response, shows the success dialog.
		mDialog.show();
		Listener<JSONObject> success = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();

				if (null != response) {
					String code = response.optString("code");
					if ("40201".equals(code)) {
						MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
								getActivity());
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(ralrano.core.R.string.send_question_input_error2);
						builder.setOnPositiveClickListener(
								ralrano.core.R.string.dialog_btn_confirm, null);
						builder.create().show();
					} else {
						showDialogWhenReplySubmitSuccessed();
					}
				} else {
					showDialogWhenReplySubmitSuccessed();
				}
			}

		};

		ErrorListener error = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// A 401 or 403 shows the token-expired alert and offers no retry; every other
				// failure offers to resend the same params.
				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;
					if (status == 401 || status == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					}
				}
				showDialogWhenReplySubmitFailed(params);
			}
		};
		String url = AppConfig.getHostV2()
				+ "social/plane/discuss/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 3 * 60
				* 1000, true, success, error);
	}

	/**
	 * Same flow as submitReply, but a PUT to the URL of the reply given by mRelayEditID.
	 */
	private void submitEditReply(final Map<String, Object> params) {
		mDialog.show();
		Listener<JSONObject> success = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (null != response) {
					String code = response.optString("code");
					if ("40201".equals(code)) {
						MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
								getActivity());
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(ralrano.core.R.string.send_question_input_error2);
						builder.setOnPositiveClickListener(
								ralrano.core.R.string.dialog_btn_confirm, null);
						builder.create().show();
					} else {
						showDialogWhenReplySubmitSuccessed();
					}
				} else {
					showDialogWhenReplySubmitSuccessed();
				}
			}

		};

		ErrorListener error = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;
					if (status == 401 || status == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					}
				}
				showDialogWhenReplySubmitFailed(params);
			}
		};
		String url = AppConfig.getHostV2()
				+ "social/plane/owner/discuss/" + mRelayEditID + "/";
		mRequestHelper.getJSONObject4Put(url, params, 3 * 60 * 1000, true,
				success, error);
	}

	/**
	 * 当回复提交到服务器是成功的时候的弹出框
	 */
	private void showDialogWhenReplySubmitSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.mps_reply_question_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,

		new PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dlg) {

				// After an edit, the rebuilt description is sent back as the "description" extra
				// so the caller can update the reply it shows; getDescription rebuilds it from the
				// current editor text.
				if (mIsEditReplay) {
					Intent intent = new Intent();
					intent.putExtra("description", getDescription());
					getActivity().setResult(Activity.RESULT_OK, intent);
				} else {
					getActivity().setResult(Activity.RESULT_OK);
				}
				dlg.dismiss();
				getActivity().finish();
				getActivity().overridePendingTransition(
						R.anim.v4_anim_zoomin_100p_3s,
						R.anim.v4_anim_bottom_out_3s);
			}

		});
		builder.create().show();
	}

	/**
	 * 当回复提交到服务器是失败的时候的弹出框
	 */
	private void showDialogWhenReplySubmitFailed(final Map<String, Object> params) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.mps_reply_question_failed);
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.mps_send_question_again,
				new PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// Retry resends the params map built earlier instead of reading the editor
						// again.
						if (mIsEditReplay) {
							submitEditReply(params);
						} else {
							submitReply(params);
						}
					}

				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				null);
		builder.create().show();
	}

	/**
	 * 提交问题（新建问题和编辑问题共用该方法）
	 * 
	 * @param params
	 */
	private void submitQuestion(final Map<String, Object> params) {
		mDialog.show();
		Listener<JSONObject> success = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// The "40201" check applies only to new questions; an edit counts as a success
				// whatever code comes back.
				if (!mIsEditQuestion) { // 如果是提交问题题目的，必须判断是否含有敏感字，含有敏感次的时候弹出提示框
					if (null != response) {
						String code = response.optString("code");
						if ("40201".equals(code)) {
							MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
									getActivity());
							builder.setTitle(ralrano.core.R.string.dialog_general_title);
							builder.setMessage(ralrano.core.R.string.send_question_input_error2);
							builder.setOnPositiveClickListener(
									ralrano.core.R.string.dialog_btn_confirm, null);
							builder.create().show();
						} else {
							showDialogWhenQuesSubmitSuccessed();
						}
					} else {
						showDialogWhenQuesSubmitSuccessed();
					}
				} else {
					showDialogWhenQuesSubmitSuccessed();
				}

			}

		};

		ErrorListener error = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;
					if (status == 401 || status == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					}
				}
				showDialogWhenQuesSubmitFailed(params);
			}
		};

		String url = AppConfig.getHostV2() + "social/plane/";
		// Editing puts to social/plane/<id>/ using the id from the callback's question JSON; a new
		// question is posted to social/plane/.
		if (mIsEditQuestion) { // 编辑问题
			url = url + mSendCallback.getQuestionJson().optString("id") + "/";
			mRequestHelper.getJSONObject4Put(url, params, 3 * 60 * 1000, true,
					success, error);
		} else { // 新建问题
			mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
					3 * 60 * 1000, true, success, error);
		}

	}

	/**
	 * 当问题提交到服务器是成功的时候的弹出框
	 */
	private void showDialogWhenQuesSubmitSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		if (mIsEditQuestion) {
			builder.setMessage(ralrano.core.R.string.mps_edit_question_success);
		} else {
			builder.setMessage(ralrano.core.R.string.mps_send_question_success);
		}
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,

		new PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dlg) {

				// What happens after a successful question is left to the host's onSendCompleted;
				// the fragment itself does not finish the activity.
				dlg.dismiss();
				if (null != mSendCallback) {
					mSendCallback.onSendCompleted();
				}
			}

		});
		builder.create().show();
	}

	/**
	 * 当问题提交到服务器是失败的时候的弹出框
	 */
	private void showDialogWhenQuesSubmitFailed(final Map<String, Object> params) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		if (mIsEditQuestion) {
			builder.setMessage(ralrano.core.R.string.mps_edit_question_failed);
		} else {
			builder.setMessage(ralrano.core.R.string.mps_send_question_failed);
		}
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.mps_send_question_again,
				new PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// Retry resubmits the same params with the same edit or create choice,
						// because mIsEditQuestion is read again inside submitQuestion.
						submitQuestion(params);
					}

				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				null);
		builder.create().show();
	}

}
