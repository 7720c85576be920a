/*
 * Shows one open-ended question and collects an answer made of typed text plus optional images,
 * one video and one voice recording, or shows a saved answer read-only. onCreate parses the
 * question JSON from the fragment arguments into a QuestionEntity, then init binds the views and
 * setAnswerData picks the mode from the type argument: types 0 and 1 accept input, type 2 shows
 * the graded answer with score and comment, and type 3 shows a stored survey answer. Media comes
 * back from camera, gallery, crop, capture or recorder flows into onActivityResult or the recorder
 * handler; getUploadToken then fetches a token, uploadExamResouce uploads the file, and
 * uploadImage, uploadVideo or uploadMP3 store the returned URL on the entity. When the host
 * activity implements ExamOrSurveyActionListener, its countdown is paused during these detours for
 * type 0 and it is told of answer changes for type 1. getAnswerObject turns the entity into a JSON
 * object holding the text and a materials array.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.TestTopicAdapter;
import com.ralrano.model.media.MPSImagesShowPager;
import com.ralrano.model.media.MPSVideoCapturePager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.QuestionEntity;
import com.ralrano.utils.RecMicToMp3;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSExamOpenFragment extends Fragment implements
		View.OnClickListener
{
	public static final String TAG = MPSExamOpenFragment.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: camera
	 * photo, captured video, picked video, gallery pick and image-viewer refresh; PHOTORESOULT
	 * below is the crop result.
	 */
	public static final int TYPE_IMAGE = 6;
	public static final int TYPE_VIDEO = 7;
	/**
	 * Bundle key under which the video or recording URL is handed to MPSVideoPlayerPager.
	 */
	public static final String VIDEO_STRING_URL = "video_url";
	public static final int CHOSE_VIDEO = 8;
	public static final int PHOTOZOOM = 9;
	public static final int IMAGE_FRESH = 4;

	private TextView mTitle;
	private GridView mTitleGridView;

	private MPSWaitDialog mDialog;
	private MPSProgressDialog mProgressDialog;
	private ImageButton mImageUpload;

	/**
	 * Read only in the graded view (type 2), where it decides whether the reference answer text is
	 * visible.
	 */
	private boolean mIsShowAnswer;

	// video upload
	private ImageButton mVideoUpload;
	private ImageView mVideoShow;
	private RoundedImageView mImageShow;
	private ImageButton mRecordUpload;
	private TextView mRecordTime;
	private TextView mCountDownTv;

	private ImageView mPlayAnim;
	private RelativeLayout mRootLayout;
	private RelativeLayout mUploadLayout;
	private ImageView mVideoPlay;

	private TextView mImgNum;
	private String mImageName; // 存贮名称
	private ImageView mRecordingIcon;
	private ImageView mVideoDeleteBtn;
	private ImageView mRecordDeleteBtn;

	private EditText mEditText;

	/**
	 * Host activity captured in onCreate and used as the context for dialogs, toasts and
	 * inflation.
	 */
	private Activity mContent;
	private QuestionEntity mQuestionEntity = null;

	/**
	 * Picker view inside the chooser dialog; its two buttons serve both images and video, and
	 * mIsChoseImge records which upload button opened it so onClick knows which flow to start.
	 */
	private View mImageChoseView;
	private boolean mIsChoseImge = false;
	private Button mFromCamera;
	private Button mFromGallery;
	/**
	 * Images attached to the current answer, handed to the entity after each change; onClick
	 * refuses a new image once it holds more than seven.
	 */
	private List<QuestionEntity.imageUrl> mImageList;
	private final String IMAGE_UNSPECIFIED = "image/*";
	private MPSCustom1BDialog mCustomDialog;

	// ----------录制语音-----------
	private String recordFilePath;
	/**
	 * Records the microphone to recordFilePath and reports start, stop and failure through the
	 * handler set in initRecord.
	 */
	private RecMicToMp3 mRecMicToMp3;

	/**
	 * The raw question JSON; the graded view reads my_answer, my_score, answer, comment_words and
	 * my_answer_material from it.
	 */
	private JSONObject mJsonObject;
	/**
	 * mSecond drives the countdown against mMaxDuration and mTiming keeps mTimeTask rescheduling
	 * itself; both are reset when the recorder reports it has started.
	 */
	private int mSecond;
	private boolean mTiming;

	private TextView mLessText;

	/**
	 * Seconds recorded, counted by mTimeTask and saved with the uploaded recording.
	 */
	private int recordCountTime = 0;
	private int mMaxDuration = 120; // 单位为秒

	/**
	 * Runs mTimeTask on the main thread once a second while recording.
	 */
	private Handler mTimeHandler = new Handler();
	/**
	 * Makes the recorder's stop message show the cancel toast instead of uploading.
	 */
	private boolean mIsCancelRecord = false;
	private AnimationDrawable mRecordAnimator;
	private AnimationDrawable mPlayAnimator;

	private RelativeLayout mAnswerLayout;
	private TextView mAnswerTv;
	private TextView mRightAnswerTv;
	private ImageView mAnswerIcon;

	private int mType; // 解析类型 0 做题 2 回顾 3 调研问卷
	/**
	 * True while playRecord's player is playing, so a second tap does not restart playback;
	 * cleared on completion or delete.
	 */
	private boolean mIsPlayRecord = false;
	private static final int PHOTORESOULT = 10;
	private MediaPlayer mPlayer;

	/**
	 * Stays null when the host activity does not implement the interface, so every call on it is
	 * guarded.
	 */
	private ExamOrSurveyActionListener mListener;
	private JSONObject surveyAnswerObject;
	/**
	 * Set while the record button is held after a long press; onClick then only shows a toast so
	 * no other flow starts during recording.
	 */
	private boolean mIsLongClickRecord;

	/**
	 * Output file of the crop activity, set in startPhotoZoom and read back when the crop result
	 * arrives.
	 */
	private String IMAGE_FILE_LOCATION;

	private VolleyRequestHelper mRequestHelper;
	/**
	 * Character limit enforced by the text watcher; raised to 1000 for one package in
	 * setAnswerData before the hint is built.
	 */
	int mMaxInput = 512;
	/**
	 * Minimum answer length taken from the question; zero turns the check in getQuestionLessEdit
	 * off.
	 */
	public int mMinLenth = 0;

	/**
	 * Keeps the host as the listener only when it implements ExamOrSurveyActionListener; otherwise
	 * mListener stays null and the fragment works without countdown or change callbacks.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		try
		{
			if (activity != null
					&& activity instanceof ExamOrSurveyActionListener)
			{
				mListener = (ExamOrSurveyActionListener) activity;
			}
		} catch (Exception e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement ExamOrSurveyActionListener");
		}

		super.onAttach(activity);
	}

	/**
	 * Parses the question first because init and setAnswerData both read mQuestionEntity. The root
	 * layout is inflated here rather than in onCreateView, so the bound views and their state last
	 * as long as the fragment. A parse error is only printed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContent = getActivity();

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			String questionSting = bundle.getString("question");
			mType = bundle.getInt("type");
			mIsShowAnswer = bundle.getBoolean("isShowAnswer");
			try
			{
				mJsonObject = new JSONObject(questionSting);
				mQuestionEntity = GeneralTools.getJsontoQuestionEntity(mJsonObject);

				// For type 3 the saved survey answer, if any, is merged into the entity; an empty
				// or missing string marks the question as not done.
				if (mType == 3)
				{
					// 看调研的题
					String surveyAnswerString = bundle.getString("survey_answer");
					if (!TextUtils.isEmpty(surveyAnswerString))
					{
						surveyAnswerObject = new JSONObject(surveyAnswerString);
						putSurveyAnswerToQuestion();
					} else
					{
						// 未做过
						mQuestionEntity.setIfHasDo(false);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		mRootLayout = (RelativeLayout) LayoutInflater.from(mContent).inflate(
				R.layout.v4_exam_open_fragment, null);

		init();

		setAnswerData();
	}

	/**
	 * 把调研答案放进题目中
	 */
	private void putSurveyAnswerToQuestion()
	{
		try
		{
			mQuestionEntity.setIfHasDo(true);
			JSONArray answerJsonList = surveyAnswerObject.optJSONArray("answers");
			for (int j = 0; j < answerJsonList.length(); j++)
			{
				JSONObject answerJson = answerJsonList.optJSONObject(j);
				String jsonId = answerJson.optString("question_id");
				if (mQuestionEntity.get_QuesitonID().equals(jsonId))
				{
					mQuestionEntity.setOpenAnswer(answerJson.optString("answers"));
					// 设置素材
					JSONArray materisls = answerJson.optJSONArray("materials");
					if (materisls != null && materisls.length() > 0)
					{
						for (int k = 0; k < materisls.length(); k++)
						{
							int category = materisls.optJSONObject(k).optInt(
									"category");
							String url = materisls.optJSONObject(k).optString("url");
							int recordTime = materisls.optJSONObject(k).optInt(
									"duration");
							switch (category)
							{
							case 1:
								mQuestionEntity.setVideoUrl(url);
								break;
							case 2:
								mQuestionEntity.setRecordUrl(url);
								mQuestionEntity.setRecordTime(recordTime);
								break;
							case 3:
								if (mQuestionEntity.getImageUrls() == null)
								{
									mQuestionEntity
											.setImageUrls(new ArrayList<QuestionEntity.imageUrl>());
								}
								mQuestionEntity.getImageUrls().add(
										mQuestionEntity.new imageUrl(url));
								break;
							default:
								break;
							}
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		// The chooser dialog is dismissed on pause; showChoseDialog shows the same instance again
		// later.
		if (mCustomDialog != null && mCustomDialog.isShowing())
		{
			mCustomDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Frees the playback player; playRecord creates a new one when needed.
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Returns the view inflated once in onCreate. A view can have only one parent, so it is
		// detached from the container of any earlier onCreateView before being handed back.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null)
		{
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}

	private void init()
	{
		// Binds every view from the root layout and the chooser layout, so it must run after the
		// root is inflated and before setAnswerData adds listeners. The wait dialog's cancel
		// aborts the pending request through the shared request helper and, for type 0, resumes
		// the countdown the upload paused.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(mContent, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener()
				{
					@Override
					public void onCancel()
					{
						mRequestHelper.cancelRequest();
						mProgressDialog.dismiss();
						if (mListener != null && mType == 0)
						{
							mListener.resumeCountDown();
						}
					}
				});
		mProgressDialog = new MPSProgressDialog(mContent, false, null);
		mImageList = new ArrayList<QuestionEntity.imageUrl>();
		mRecordingIcon = (ImageView) mRootLayout.findViewById(R.id.up_to_send_img);
		mRecordAnimator = (AnimationDrawable) mRecordingIcon.getBackground();
		mCountDownTv = (TextView) mRootLayout.findViewById(R.id.record_countdown_tv);
		mTitle = (TextView) mRootLayout.findViewById(R.id.topic_content_open);
		mTitleGridView = (GridView) mRootLayout.findViewById(R.id.topic_imgs_open);
		mEditText = (EditText) mRootLayout.findViewById(R.id.answer_content);
		mEditText.setLongClickable(false);
		mImageUpload = (ImageButton) mRootLayout.findViewById(R.id.image_upload);
		mImgNum = (TextView) mRootLayout.findViewById(R.id.uploaded_img_num);
		mImageShow = (RoundedImageView) mRootLayout.findViewById(R.id.image_show);
		mVideoUpload = (ImageButton) mRootLayout.findViewById(R.id.video_upload);
		mVideoShow = (ImageView) mRootLayout.findViewById(R.id.video_short);
		mVideoPlay = (ImageView) mRootLayout.findViewById(R.id.play_video_btn);
		mVideoDeleteBtn = (ImageView) mRootLayout
				.findViewById(R.id.delete_video_btn);
		mRecordUpload = (ImageButton) mRootLayout
				.findViewById(R.id.record_upload);
		mRecordTime = (TextView) mRootLayout.findViewById(R.id.record_duration);
		mPlayAnim = (ImageView) mRootLayout.findViewById(R.id.plan_play_animator);
		mPlayAnimator = (AnimationDrawable) mPlayAnim.getBackground();
		mRecordDeleteBtn = (ImageView) mRootLayout.findViewById(R.id.delete_record_btn);
		mImageChoseView = LayoutInflater.from(mContent).inflate(
				R.layout.head_dialog, null);
		mLessText = (TextView) mRootLayout.findViewById(R.id.text_less);
		mFromGallery = (Button) mImageChoseView.findViewById(R.id.from_gallery);
		mFromCamera = (Button) mImageChoseView.findViewById(R.id.from_camare);
		mFromGallery.setOnClickListener(this);
		mFromCamera.setOnClickListener(this);

		// Question images, if any, fill the grid; tapping one opens it by its category through
		// ExamOrSurveyOpenMedia with the shared wait dialog and request helper.
		List<QuestionEntity.QuestionImage> questionImages = mQuestionEntity.getQuestionImages();
		if (questionImages != null && questionImages.size() > 0)
		{
			TestTopicAdapter adapter = new TestTopicAdapter(mContent,
					questionImages);
			mTitleGridView.setAdapter(adapter);
			mTitleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id)
				{
					QuestionEntity.QuestionImage entity = (QuestionEntity.QuestionImage) parent
							.getItemAtPosition(position);
					ExamOrSurveyOpenMedia mOpenTools = ExamOrSurveyOpenMedia
							.getInstance(mDialog, mRequestHelper);
					mOpenTools.openMedia(mContent, entity.getImageCategory(),
							entity.getImageID(), entity.getImageUrl());
				}
			});
		}

		// Types 1 and 3 show the title with one prefix; every other type uses another prefix and
		// appends the score formatted into the answer_single string.
		if (mType == 1 || mType == 3)
		{
			mTitle.setText(mContent
					.getString(ralrano.core.R.string.answer_subjective_other2)
					+ " "
					+ mQuestionEntity.get_Title());

		} else
		{
			mTitle.setText(mContent
					.getString(ralrano.core.R.string.answer_subjective_other)
					+ " "
					+ mQuestionEntity.get_Title()
					+ String.format(
							mContent.getString(ralrano.core.R.string.answer_single),
							mQuestionEntity.get_Score()));
		}

		mUploadLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.upload_layout);
		mAnswerLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.exam_answer_layout);
		mAnswerTv = (TextView) mRootLayout.findViewById(R.id.exam_answer_tv);
		mRightAnswerTv = (TextView) mRootLayout
				.findViewById(R.id.exam_right_answer_tv);
		mAnswerIcon = (ImageView) mRootLayout.findViewById(R.id.exam_answer_img);

		// Recordings always go to this one fixed file on external storage, which the recorder
		// overwrites each time and playRecord reads back.
		recordFilePath = Environment.getExternalStorageDirectory()
				+ "/gikoo_exam_record.mp3";
		mRecMicToMp3 = new RecMicToMp3(recordFilePath, 8000);
		initRecord();

	}

	private void playRecord()
	{
		// Plays the local recording file, not the uploaded URL. The player is created on first use
		// and reset afterwards so a new data source can be set; prepare runs synchronously before
		// start. The completion listener clears the flag and rewinds the animation to its first
		// frame; any failure is printed and leaves the flag false.
		if (!mIsPlayRecord)
		{
			if (mPlayer == null)
			{
				mPlayer = new MediaPlayer();
			} else
			{
				mPlayer.reset();
			}

			try
			{
				if (mPlayAnimator != null)
				{
					mPlayAnimator.start();
				}

				mPlayer.setDataSource(Environment.getExternalStorageDirectory()
						+ "/gikoo_exam_record.mp3");
				mPlayer.prepare();
				mPlayer.start();
				mIsPlayRecord = true;

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mIsPlayRecord = false;
						mPlayAnimator.selectDrawable(0);
						mPlayAnimator.stop();
					}
				});

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	private void setAnswerData()
	{
		// Wires the answer controls, then fills them by type: text entry with a watcher for types
		// 0 and 1, the stored graded answer for type 2, and the stored survey answer for type 3.
		// The recording's time, animation and delete button start hidden and appear only after an
		// upload or in the read-only views.
		mImageShow.setOnClickListener(this);
		mImageUpload.setOnClickListener(this);
		mVideoDeleteBtn.setOnClickListener(this);
		mVideoShow.setOnClickListener(this);
		mVideoUpload.setOnClickListener(this);
		mRecordTime.setOnClickListener(this);

		mRecordTime.setVisibility(View.GONE);
		mPlayAnim.setVisibility(View.GONE);
		mRecordDeleteBtn.setVisibility(View.GONE);
		mRecordDeleteBtn.setOnClickListener(this);
		
		// When GeneralTools.isZh is false the English record button images are used, here and on
		// every press and release.
		if(!GeneralTools.isZh(mContent)){
			mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_en);
		}

		// A long press starts recording: it shows the recording icon, tells the host, sets the
		// flag that blocks other clicks, pauses the countdown for type 0 and starts the animation.
		// Returning true keeps the press from also being handled as a click.
		mRecordUpload.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				mRecordingIcon.setVisibility(View.VISIBLE);
				if (mListener != null)
					mListener.isLongClickRecord(true);
				mIsLongClickRecord = true;
				mRecMicToMp3.start();
				if (mListener != null && mType == 0)
				{
					mListener.pauseCountDown();
				}
				startAudioRecordAnim();
				mIsCancelRecord = false;
				return true;
			}
		});

		// Touch handling finishes what the long press began: ACTION_DOWN clears the entity's
		// record time and stops parents from taking the gesture, ACTION_UP stops the recorder and
		// resets the flags and images. Returning false on single-finger events lets long-press
		// detection still run.
		mRecordUpload.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getPointerCount() == 1)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						mQuestionEntity.setRecordTime(0);
						mRecordUpload.getParent()
								.requestDisallowInterceptTouchEvent(true);
						if(!GeneralTools.isZh(mContent)){
							mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_en_pre);
						}else{
							mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_cn_pre);
						}
						break;
					case MotionEvent.ACTION_UP:

						mRecordUpload.getParent()
								.requestDisallowInterceptTouchEvent(false);
						mRecordingIcon.setVisibility(View.GONE);
						mIsCancelRecord = false;
						mIsLongClickRecord = false;
						// Stop is called on every release, whether or not the press lasted long
						// enough for the long press to start recording.
						mRecMicToMp3.stop();
						if (mListener != null)
							mListener.isLongClickRecord(false);

						stopAudioRecordAnim();
						
						if(!GeneralTools.isZh(mContent)){
							mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_en);
						}else{
							mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_cn);
						}

						break;
					default:

						break;
					}
					return false;
				}
				// 多指触摸时拦截事件
				return true;
			}
		});

		// The minimum length is read before the hints below are built from it.
		mMinLenth = mQuestionEntity.get_EditLenth();
		TextWatcher mTextWatcher = new TextWatcher()
		{
			// temp keeps the text as passed to beforeTextChanged; the selection bounds are read
			// after each change.
			private CharSequence temp;
			private int startEdit;
			private int endEdit;

			// 变化前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				temp = s;
			}

			// 变化时
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			// 变化后
			@Override
			public void afterTextChanged(Editable s)
			{
				// First limit: text longer than mMaxInput is cut back to exactly mMaxInput
				// characters. With the default 512, a paste that makes a 500-character answer 530
				// long deletes the characters from index 512 to 529 and shows the limit toast.
				if (s.length() > mMaxInput)
				{
					s.delete(mMaxInput, s.length());
					Toast limitToast = Toast.makeText(mContent, mContent.getString(
							ralrano.core.R.string.answer_subjective_tips_limit),
							Toast.LENGTH_SHORT);
					limitToast.setGravity(Gravity.CENTER, 0, 0);
					limitToast.show();
				}

				try
				{
					startEdit = mEditText.getSelectionStart();
					endEdit = mEditText.getSelectionEnd();
					// Second limit, on the text seen before the change: if it was over the limit,
					// the span from one before the selection start to the selection end is removed
					// and the text set again with the cursor put back.
					if (temp.length() > mMaxInput)
					{
						Toast toast = Toast.makeText(mContent, mContent.getString(
								ralrano.core.R.string.answer_subjective_tips_limit),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						s.delete(startEdit - 1, endEdit);
						int tempSelection = endEdit;
						mEditText.setText(s);
						mEditText.setSelection(tempSelection);
					}

					// Each edit stores the trimmed text on the entity and shows the characters
					// left; 500 characters under the 512 limit shows 12. Failures in this block
					// are printed, and the host is notified in every case.
					mQuestionEntity.setSubAnswer(s.toString().trim());
					mLessText.setText((mMaxInput - s.length()) + "");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				notifyAnswerStatusChanged();
			}
		};
		// Only types 0 and 1 get the watcher, so in the other types typed text is not stored on
		// the entity.
		if (mType == 0 || mType == 1)
		{
			mEditText.addTextChangedListener(mTextWatcher);
			// For this one package the remaining-count label is shown and the limit becomes 1000;
			// the hint is built afterwards, so it shows the raised limit.
			if (AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE))
			{
				mLessText.setVisibility(View.VISIBLE);
				mLessText.setText("1000");
				mMaxInput = 1000;
			}

			// The hint names both limits when a minimum is set, otherwise only the maximum.
			if (mMinLenth > 0)
				mEditText.setHint(getString(ralrano.core.R.string.exam_input_less2, mMaxInput, mMinLenth));
			else
				mEditText.setHint(getString(ralrano.core.R.string.exam_input_less, mMaxInput));
		}

		try
		{

			if (mType == 2)
			{
				// Type 2 shows the graded answer read-only: the upload row is hidden, the text box
				// is filled and disabled, and the score line is coloured by whether my_score is
				// above zero.
				mAnswerLayout.setVisibility(View.VISIBLE);
				mUploadLayout.setVisibility(View.GONE);
				mEditText.setText(mJsonObject.optString("my_answer"));
				mEditText.setEnabled(false);

				// A score of zero or less, including a missing my_score, shows the error icon and
				// the score 0.
				int myScore = mJsonObject.optInt("my_score");
				if (myScore > 0)
				{
					mAnswerIcon
							.setImageResource(R.drawable.ic_v4_exam_answer_right);
					mAnswerTv.setTextColor(Color.parseColor("#1ca7c6"));
					mAnswerTv.setText(getString(ralrano.core.R.string.task_exam_socre_new, myScore));
				} else
				{
					mAnswerIcon
							.setImageResource(R.drawable.ic_v4_exam_answer_error);
					mAnswerTv.setTextColor(Color.parseColor("#E70834"));
					mAnswerTv.setText(getString(ralrano.core.R.string.task_exam_socre_new, 0));
				}

				if (mIsShowAnswer)
				{
					mRightAnswerTv.setVisibility(View.VISIBLE);
				} else
				{
					mRightAnswerTv.setVisibility(View.INVISIBLE);
				}
				// A comment that is empty or holds the text null is left out; otherwise it follows
				// the reference answer after a blank line.
				String comment = mJsonObject.optString("comment_words");
				if (!TextUtils.isEmpty(comment) && !"null".equals(comment))
				{
					mRightAnswerTv
							.setText(getString(ralrano.core.R.string.exam_the__open_right_answer)
									+ mJsonObject.optString("answer")
									+ "\n\n评语：" + comment);
				} else
				{
					mRightAnswerTv
							.setText(getString(ralrano.core.R.string.exam_the__open_right_answer)
									+ mJsonObject.optString("answer"));
				}

				// Each saved material is shown by category: 1 is the video with its thumbnail and
				// play icon, 2 the recording with its duration, 3 an image collected into
				// mImageList. No delete buttons are shown here.
				JSONArray mArray = mJsonObject
						.optJSONArray("my_answer_material");
				mImageList.clear();
				for (int i = 0; i < mArray.length(); i++)
				{
					int category = mArray.getJSONObject(i).optInt("category");
					String urlString = mArray.getJSONObject(i).optString("url");
					if (category == 1)
					{// 视频
						mQuestionEntity.setVideoUrl(urlString);
						MPSImageLoader.showHttpImage(urlString + "?vframe/jpg/offset/1/w/75/h/75", mVideoShow);
						mVideoShow.setVisibility(View.VISIBLE);
						mVideoPlay.setVisibility(View.VISIBLE);
					} else if (category == 2)
					{// 语音
						int duration = mArray.getJSONObject(i).optInt("duration");
						mRecordTime.setVisibility(View.VISIBLE);
						mPlayAnim.setVisibility(View.VISIBLE);

						mRecordTime.setText(duration + " \"");
						mPlayAnim.setVisibility(View.VISIBLE);

						mQuestionEntity.setRecordUrl(urlString);

						mQuestionEntity.setRecordTime(duration);

					} else if (category == 3)
					{
						QuestionEntity questionEntity = new QuestionEntity();
						// imageUrl is a non-static inner class, so a throwaway QuestionEntity is
						// made to create one.
						QuestionEntity.imageUrl couImageUrl = questionEntity.new imageUrl();
						couImageUrl.setImageUrl(urlString);
						mImageList.add(couImageUrl);
					}
				}

				// The first saved image becomes the preview and the badge shows how many there
				// are.
				if (mImageList.size() > 0)
				{
					mQuestionEntity.setImageUrls(mImageList); // 设置问题的图片列表
					MPSImageLoader.showHttpImage((mImageList.get(0).getImageUrl()), mImageShow);
					mImgNum.setVisibility(View.VISIBLE);
					mImgNum.setText(mImageList.size() + "");
					mImageShow.setVisibility(View.VISIBLE);
				}

			} else if (mType == 3)
			{
				// Type 3 shows the survey answer merged in onCreate the same way, reading the
				// entity instead of the raw JSON, with the text box disabled and the upload row
				// hidden.
				mUploadLayout.setVisibility(View.GONE);
				mEditText.setText(mQuestionEntity.getOpenAnswer());
				mEditText.setEnabled(false);
				
				if (!TextUtils.isEmpty(mQuestionEntity.getVideoUrl()))
				{
					MPSImageLoader.showHttpImage(
							(mQuestionEntity.getVideoUrl() + "?vframe/jpg/offset/1/w/75/h/75"),
							mVideoShow);
					mVideoShow.setVisibility(View.VISIBLE);
					mVideoPlay.setVisibility(View.VISIBLE);
				}
				
				if (!TextUtils.isEmpty(mQuestionEntity.getRecordUrl()))
				{
					mRecordTime.setVisibility(View.VISIBLE);
					mPlayAnim.setVisibility(View.VISIBLE);
					mRecordTime.setText(mQuestionEntity.getRecordTime() + " \"");
				}
				
				if (mQuestionEntity.getImageUrls() != null && mQuestionEntity.getImageUrls().size() > 0)
				{
					// mImageList is still empty here because setAnswerData runs right after init
					// created it.
					mImageList.addAll(mQuestionEntity.getImageUrls());
					MPSImageLoader.showHttpImage((mImageList.get(0).getImageUrl()), mImageShow);
					mImgNum.setVisibility(View.VISIBLE);
					mImgNum.setText(mImageList.size() + "");
					mImageShow.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 是否回答过
	public boolean getQuestionHasDo()
	{
		// Counts as answered when the text, video URL or recording URL is non-empty, or when an
		// image list exists at all; the image-refresh result sets the entity's list to null when
		// its last image is removed, so an emptied list does not count.
		return mQuestionEntity != null
				&& (!TextUtils.isEmpty(mQuestionEntity.getSubAnswer())
						|| !TextUtils.isEmpty(mQuestionEntity.getVideoUrl())
						|| !TextUtils.isEmpty(mQuestionEntity.getRecordUrl()) || mQuestionEntity.getImageUrls() != null);
	}
	
	// 判断问答题是达到输入字数大小
	public boolean getQuestionLessEdit()
	{
		// True when no minimum is set; otherwise the stored, trimmed answer must have at least
		// mMinLenth characters. With a minimum of 10, the answer abc gives false, and a null
		// answer also gives false.
		boolean ret = true;
		if (mMinLenth != 0)
		{
			if (mQuestionEntity != null && mQuestionEntity.getSubAnswer() != null)
			{
				if (mQuestionEntity.getSubAnswer().length() < mMinLenth)
					ret = false;
			} else
				ret = false;
		}
			
		return ret;
	}

	private void notifyAnswerStatusChanged()
	{
		// Only type 1 reports answer changes to the host.
		if (mType == 1 && mListener != null)
		{
			mListener.questionAnswerChanged();
		}
	}

	public JSONObject getAnswerObject(JSONObject jsonObject)
	{
		// Builds the answer JSON: question holds the question ID, answers the text or an empty
		// string, and materials one entry per attachment. Video is written as type 2 category 1,
		// the recording as type 6 category 2 with its duration, and each image as type 7 category
		// 3, so text plus two images gives two type 7 entries. If no entity was parsed yet, the
		// given question JSON is parsed first; a JSON error is printed and the partly filled
		// object is still returned.
		JSONObject object = new JSONObject();
		try
		{
			if (mQuestionEntity == null)
			{
				mQuestionEntity = GeneralTools.getJsontoQuestionEntity(jsonObject);
			}
			object.put("question", mQuestionEntity.get_QuesitonID());
			if (TextUtils.isEmpty(mQuestionEntity.getSubAnswer()))
			{
				object.put("answers", "");
			} else
			{
				object.put("answers", mQuestionEntity.getSubAnswer());
			}

			JSONArray materJsonArray = new JSONArray();
			if (!TextUtils.isEmpty(mQuestionEntity.getVideoUrl()))
			{
				JSONObject videoObject = new JSONObject();
				videoObject.put("type", 2);
				videoObject.put("category", 1);
				videoObject.put("url", mQuestionEntity.getVideoUrl());
				materJsonArray.put(videoObject);
			}

			if (!TextUtils.isEmpty(mQuestionEntity.getRecordUrl()))
			{
				JSONObject recordObject = new JSONObject();
				recordObject.put("type", 6);
				recordObject.put("category", 2);
				recordObject.put("url", mQuestionEntity.getRecordUrl());
				recordObject.put("duration", mQuestionEntity.getRecordTime());
				materJsonArray.put(recordObject);
			}

			if (mQuestionEntity.getImageUrls() != null)
			{
				List<QuestionEntity.imageUrl> urls = mQuestionEntity.getImageUrls();
				for (int j = 0; j < urls.size(); j++)
				{
					JSONObject imagejObject = new JSONObject();
					imagejObject.put("type", 7);
					imagejObject.put("category", 3);
					imagejObject.put("url", urls.get(j).getImageUrl());
					materJsonArray.put(imagejObject);
				}
			}

			object.put("materials", materJsonArray);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return object;
	}

	private String reduceImage(String path)
	{
		// Scales a camera photo to the screen and returns the saved copy's path, or an empty
		// string when the file is missing or the resize gives no bitmap. The side that overflows
		// the screen most picks the mode: a 4000 by 3000 photo on a 1080 by 1920 screen has ratios
		// 3.70 and 1.56, so it is fitted to the width. The copy keeps the file name under the
		// private images folder and is rotated first when getImageRoateDegree reports a non-zero
		// angle.
		String mRealPath = "";
		File file = new File(path);
		if (!file.exists())
		{
			GeneralTools.showToast(getActivity(),
					ralrano.core.R.string.mps_qa_pic_not_exist);
		} else
		{
			// 根据屏幕大小来获取
			int reqWidth = GeneralTools.getScreenWidth(getActivity());
			int reqHeight = GeneralTools.getScreenHeight(getActivity());

			// 获取bitmap大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decoding reads the pixel size without allocating the bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;
			double num1 = ((double) imgWidth) / ((double) reqWidth);
			double num2 = ((double) imgHeight) / ((double) reqHeight);
			Bitmap scaledBm = null;
			if (num1 > num2)
			{
				scaledBm = ImageResizer.resize(file, reqWidth, reqHeight,
						ResizeMode.FIT_TO_WIDTH);
			} else
			{
				scaledBm = ImageResizer.resize(file, reqWidth, reqHeight,
						ResizeMode.FIT_TO_HEIGHT);
			}
			// 获取旋转角度
			int angle = GKImageUtils.getImageRoateDegree(path);
			if (scaledBm != null)
			{
				if (angle != 0)
				{
					scaledBm = GKImageUtils.rotateImage(angle, scaledBm);
				}
				mRealPath = GKImageUtils.saveBitmap(scaledBm, Constants.GIKOO_PRIVATE_DIR
						+ "images/", file.getName());
			}
		}
		return mRealPath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results skip every branch below and only resume the countdown.
		if (resultCode != Activity.RESULT_CANCELED)
		{// resultCode 返回情况
			switch (requestCode)
			{
			// The image viewer returns the edited entity; its list replaces mImageList and the
			// preview switches to the last image, while an emptied list hides the preview and
			// badge.
			case IMAGE_FRESH:
			{
				QuestionEntity entity = new QuestionEntity();
				entity = (QuestionEntity) data
						.getSerializableExtra("image_refresh_data");
				mImageList.clear();
				mImageList.addAll(entity.getImageUrls());
				mQuestionEntity.setImageUrls(mImageList);

				mImgNum.setText(mImageList.size() + "");
				if (mImageList.size() == 0)
				{

					mImgNum.setVisibility(View.INVISIBLE);
					mImageShow.setVisibility(View.INVISIBLE);
					mQuestionEntity.setImageUrls(null);
				} else
				{
					MPSImageLoader.showHttpImage((mImageList
							.get(mImageList.size() - 1).getImageUrl()), mImageShow);

				}
				notifyAnswerStatusChanged();
				if (mListener != null && mType == 0)
				{
					mListener.resumeCountDown();
				}
				break;
			}

			// A gallery pick is passed on to the crop activity, whose result arrives as
			// PHOTORESOULT.
			case PHOTOZOOM:// 相册
				startPhotoZoom(data.getData());
				break;

			case PHOTORESOULT:
				// The cropped file is uploaded as an image as it is, without reduceImage; if the
				// crop wrote no file nothing more happens.
				File file = new File(IMAGE_FILE_LOCATION);
				if (file.exists())
				{
					mProgressDialog.show();
					mProgressDialog.setMax(100);
					mProgressDialog.setProgress(0);
					getUploadToken(IMAGE_FILE_LOCATION, 0);
				}
				break;

			case TYPE_IMAGE: // 如果拍照成功，加载图片并更新缓存数据和SD卡路径
				// mImageName was set when the camera was started, so the photo is at external
				// storage plus that name. An empty path from reduceImage means nothing to upload,
				// so the countdown is resumed here.
				String path = reduceImage(Environment.getExternalStorageDirectory()
						+ mImageName);
				if (!TextUtils.isEmpty(path))
				{
					mProgressDialog.show();
					mProgressDialog.setMax(100);
					mProgressDialog.setProgress(0);
					mProgressDialog.setProgressTip("0%");
					getUploadToken(path, 0);
				} else if (mListener != null && mType == 0)
				{
					mListener.resumeCountDown();
				}
				break;

			case TYPE_VIDEO: // 如果拍摄视频
			{ // 如果是视频视频,从这里获取路径
				// The capture screen returns the file path under video-path; it is uploaded as
				// type 1.
				String urlString = data.getStringExtra("video-path");
				if (!TextUtils.isEmpty(urlString))
				{
					mProgressDialog.show();
					mProgressDialog.setMax(100);
					mProgressDialog.setProgress(0);
					mProgressDialog.setProgressTip("0%");
					getUploadToken(urlString, 1);
				}

				if (mListener != null && mType == 0)
				{
					mListener.resumeCountDown();
				}
				notifyAnswerStatusChanged();
				break;
			}

			case CHOSE_VIDEO:
			{
				// The local resource picker returns an SDCardChildBean whose real path is uploaded
				// as a video.
				SDCardChildBean bean = (SDCardChildBean) data
						.getParcelableExtra("video");
				if (bean != null)
				{
					mProgressDialog.show();
					mProgressDialog.setMax(100);
					mProgressDialog.setProgress(0);
					mProgressDialog.setProgressTip("0%");
					if (mListener != null && mType == 0)
					{
						mListener.pauseCountDown();
					}
					getUploadToken(bean.getRealPath(), 1);
				}
				break;
			}

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else if (mListener != null && mType == 0)
		{
			mListener.resumeCountDown();
		}
	}

	private String dealImage(String mRealPath)
	{
		// Scales an image to fit a 256 pixel width, rotates it when getImageRoateDegree reports an
		// angle and saves it under the private images folder; it returns the new path, or the
		// given path when the file is missing, the resize gives no bitmap or an error is caught.
		try
		{
			File file = new File(mRealPath);
			if (!file.exists())
			{
				GeneralTools.showToast(getActivity(),
						ralrano.core.R.string.mps_qa_pic_not_exist);
			} else
			{
				// 宽高缩放到256
				int reqWidth = 256;
				int reqHeight = 256;

				Bitmap scaledBm = ImageResizer.resize(file, reqWidth, reqHeight,
						ResizeMode.FIT_TO_WIDTH);
				// 获取旋转角度
				int angle = GKImageUtils.getImageRoateDegree(mRealPath);
				if (scaledBm != null)
				{
					if (angle != 0)
					{
						scaledBm = GKImageUtils.rotateImage(angle, scaledBm);
					}

					mRealPath = GKImageUtils.saveBitmap(scaledBm, Constants.GIKOO_PRIVATE_DIR
							+ "images/", file.getName());
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return mRealPath;
	}

	private void getUploadToken(final String localPath, final int type)
	{
		// First step of every upload: pauses the type 0 countdown, shows the wait dialog and
		// requests an upload token from util/uptoken/ on the app host. A response with
		// detail.token passes the token, path and upload type (0 image, 1 video, 2 recording) to
		// uploadExamResouce; a missing token or a network error resumes the countdown, closes both
		// dialogs and shows the failure toast. After a good token the progress dialog opened by
		// the caller stays up for the upload to drive.
		if (mListener != null && mType == 0)
		{
			mListener.pauseCountDown();
		}
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				mDialog.dismiss();
				if (response != null && response.optJSONObject("detail") != null)
				{
					String token = response.optJSONObject("detail").optString("token");
					uploadExamResouce(token, localPath, type);
				} else
				{
					if (mListener != null && mType == 0)
					{
						mListener.resumeCountDown();
					}
					mProgressDialog.dismiss();
					GeneralTools.showToast(getActivity(),
							ralrano.core.R.string.super_get_upload_failed);
				}

			}
		};

		Response.ErrorListener error = new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (mListener != null && mType == 0)
				{
					mListener.resumeCountDown();
				}
				mDialog.dismiss();
				mProgressDialog.dismiss();
				GeneralTools.showToast(getActivity(),
						ralrano.core.R.string.super_get_upload_failed);
			}
		};

		mRequestHelper.getJSONObject4Get(AppConfig.getHost()
				+ "util/uptoken/",
				180000, true, success, error);
	}

	private void uploadExamResouce(String token, String localPath,
			final int type)
	{

		// The upload key is the MD5 of the app token and the time plus the local file's extension
		// (the time keeps a second image from replacing the first). For example,
		// "/sdcard/gikoo_exam_record.mp3" gives the hash followed by ".mp3". The path must contain
		// a dot, since the extension is cut from the last one.
		String key = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis())
				+ localPath.substring(localPath.lastIndexOf("."));
		// Upload progress drives the progress dialog; error and cancel close it, resume the type 0
		// countdown and show the video failure toast whatever the file type, and completion hands
		// the returned URL to the handler for the upload type.
		QiNiuUploadHelper mUploadHelper = QiNiuUploadHelper.getInstance();
		mUploadHelper.upload(localPath, key, token,
				new QiNiuUploadHelper.UploadCallback()
				{
					@Override
					public void onStart()
					{
					}

					@Override
					public void onProgress(int process)
					{
						// 设置进度条的进度
						mProgressDialog.setProgress(process);
						int current = process;
						// 这里设置进度条上的百分比
						int percent = Math.round(1.0F * current * 100.0F / 100.0F);
						mProgressDialog.setProgressTip(percent + "%");
					}

					@Override
					public void onError()
					{
						mProgressDialog.dismiss();
						if (mListener != null && mType == 0)
						{
							mListener.resumeCountDown();
						}
						Toast.makeText(mContent, ralrano.core.R.string.upload_video_failed,
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onCancelled()
					{
						mProgressDialog.dismiss();
						if (mListener != null && mType == 0)
						{
							mListener.resumeCountDown();
						}
						Toast.makeText(mContent, ralrano.core.R.string.upload_video_failed,
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onCompletion(String refUrl)
					{
						mProgressDialog.dismiss();
						if (mListener != null && mType == 0)
						{
							mListener.resumeCountDown();
						}
						// A type other than 0, 1 or 2 uploads without the URL being stored
						// anywhere.
						if (type == 0)
						{
							uploadImage(refUrl);
						} else if (type == 1)
						{
							uploadVideo(refUrl);
						} else if (type == 2)
						{
							uploadMP3(refUrl);
						}
					}
				});
	}

	private void uploadImage(String refUrl)
	{
		GeneralTools.dazhi("图片返回地址--->" + refUrl);
		// Appends the uploaded image URL to mImageList, hands the list to the entity and shows the
		// new image as the preview with the updated count.
		QuestionEntity.imageUrl imageUrl = new QuestionEntity().new imageUrl();
		imageUrl.setImageUrl(refUrl);
		mImageList.add(imageUrl);
		mQuestionEntity.setImageUrls(mImageList); // 设置问题的图片列表
		MPSImageLoader.showHttpImage(refUrl, mImageShow);
		mImgNum.setVisibility(View.VISIBLE);
		mImgNum.setText(mImageList.size() + "");
		mImageShow.setVisibility(View.VISIBLE);
		notifyAnswerStatusChanged();
	}

	private void uploadVideo(String refUrl)
	{
		// Stores the single video URL, replacing any earlier one, and shows its thumbnail with
		// play and delete buttons.
		mQuestionEntity.setVideoUrl(refUrl);
		MPSImageLoader.showHttpImage((refUrl + "?vframe/jpg/offset/1/w/75/h/75"), mVideoShow);
		mVideoShow.setVisibility(View.VISIBLE);
		mVideoDeleteBtn.setVisibility(View.VISIBLE);
		mVideoPlay.setVisibility(View.VISIBLE);

		notifyAnswerStatusChanged();
	}

	private void uploadMP3(String refUrl)
	{
		// Shows the uploaded recording with its length in seconds and stores URL and length on the
		// entity. A recording stopped before the first timer tick has a count of 0 and is shown
		// and saved as 1 second.
		mRecordTime.setVisibility(View.VISIBLE);
		mPlayAnim.setVisibility(View.VISIBLE);
		mRecordDeleteBtn.setVisibility(View.VISIBLE);
		if (recordCountTime == 0)
		{
			recordCountTime = 1;
		}
		if (mListener != null && mType == 0)
		{
			mListener.resumeCountDown();
		}
		mRecordTime.setText(recordCountTime + " \"");
		mQuestionEntity.setRecordUrl(refUrl);

		mQuestionEntity.setRecordTime(recordCountTime);
		notifyAnswerStatusChanged();
	}

	private void initRecord()
	{
		// Turns the recorder's messages into UI on the main thread: what 0 means recording
		// started, so the counters reset and mTimeTask is scheduled one second later; what 1 means
		// stopped, which uploads the file as type 2 unless the cancel flag is set; any other value
		// is a failure. Stop and failure both end timing and hide the countdown.
		mRecMicToMp3.setHandle(new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
				{
					Toast.makeText(mContent, ralrano.core.R.string.record_start_record,
							Toast.LENGTH_SHORT).show();
					recordCountTime = 0;
					mTiming = true;
					mSecond = 0;
					mTimeHandler.postDelayed(mTimeTask, 1000);
					break;
				}
				case 1:
				{
					if (mIsCancelRecord)
					{
						Toast.makeText(mContent, ralrano.core.R.string.record_cancel_record,
								Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(mContent, ralrano.core.R.string.record_stop_record,
								Toast.LENGTH_SHORT).show();
						mProgressDialog.show();
						mProgressDialog.setMax(100);
						getUploadToken(recordFilePath, 2);
					}
					mTiming = false;
					mCountDownTv.setVisibility(View.GONE);
					mCountDownTv.setText(null);
					break;
				}

				default:
				{
					Toast.makeText(mContent, ralrano.core.R.string.record_failed,
							Toast.LENGTH_SHORT).show();
					mTiming = false;
					mCountDownTv.setVisibility(View.GONE);
					mCountDownTv.setText(null);
					break;
				}
				}
			}
		});
	}

	private Runnable mTimeTask = new Runnable()
	{
		// Ticks once per second while mTiming is set, rescheduling itself first so the ticks
		// continue. From 10 seconds before the limit the recording icon gives way to a countdown:
		// with the 120 second limit, second 110 shows 10 and second 119 shows 1. At exactly second
		// 120 the recorder is stopped and the animation and countdown cleared.
		public void run()
		{
			if (mTiming)
			{
				mTimeHandler.postDelayed(this, 1000);
				mSecond++;
				recordCountTime += 1;
				if (mSecond >= (mMaxDuration - 10))
				{
					mRecordingIcon.setVisibility(View.GONE);
					mCountDownTv.setVisibility(View.VISIBLE);
					mCountDownTv.setText((mMaxDuration - mSecond) + "");
				}
				if (mSecond == mMaxDuration)
				{
					mRecMicToMp3.stop();
					stopAudioRecordAnim();
					mCountDownTv.setVisibility(View.GONE);
					mCountDownTv.setText(null);
				}
			}
		}
	};

	protected void showChoseDialog()
	{
		// Builds the chooser dialog once around mImageChoseView and then toggles it: a showing
		// dialog is dismissed, a hidden one shown. Its single button only dismisses it.
		if (mCustomDialog == null)
		{
			MPSCustom1BDialog.Builder mBuilder = new MPSCustom1BDialog.Builder(
					mContent);
			mBuilder.setCustomView(mImageChoseView);
			mBuilder.setOnPositiveClickListener(ralrano.core.R.string.edit_user_photo_cancel,
					new MPSAlertInterface.PositiveClickListener()
					{

						@Override
						public void onPositiveClick(Dialog dialog)
						{
							dialog.dismiss();
						}
					});
			mCustomDialog = mBuilder.create();
			mCustomDialog.show();
		} else if (mCustomDialog.isShowing())
		{
			mCustomDialog.dismiss();
		} else
		{
			mCustomDialog.show();
		}
	}

	public void startPhotoZoom(Uri uri)
	{
		// Sends the picked image to the crop action for a square 256 by 256 JPEG. return-data is
		// false and EXTRA_OUTPUT points at gikoo_temp.jpg, so the result is read from that file
		// rather than the Intent; the path stays in IMAGE_FILE_LOCATION for the PHOTORESOULT case.
		IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/gikoo_temp.jpg";
		File temp = new File(IMAGE_FILE_LOCATION);
		Uri uri2 = Uri.fromFile(temp);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches clicks from the answer controls and the chooser's buttons. Fast repeats and
		// clicks after the fragment left its activity are dropped, and while a long-press
		// recording runs every click only shows the recording toast.
		if (GKUtils.isFastDoubleClick())
			return;
		if (getActivity() == null || getActivity().isFinishing() || !isAdded())
			return;
		if (mIsLongClickRecord)
		{
			Toast.makeText(getActivity(),
					ralrano.core.R.string.exam_is_recording,
					Toast.LENGTH_SHORT).show();
		} else if (v == mImageShow)
		{
			Intent intent = new Intent();
			intent.putExtra("question_entity", mQuestionEntity);
			intent.setClass(mContent, MPSImagesShowPager.class);
			// In the read-only types the viewer opens in preview mode.
			if (mType == 2 || mType == 3)
			{
				intent.putExtra("isPreview", true);
				intent.putExtra("isCheckAnswer", true);
			}
			// The viewer's result comes back as IMAGE_FRESH with the possibly edited entity.
			startActivityForResult(intent, IMAGE_FRESH);

		} else if (v == mImageUpload)
		{
			// At most eight images: with seven attached another may be added, with eight the limit
			// toast shows.
			if (mImageList.size() > 7)
				Toast.makeText(mContent,
						mContent.getString(ralrano.core.R.string.super_course_pictures_max),
						Toast.LENGTH_SHORT).show();
			else
			{
				mIsChoseImge = true;
				mFromCamera.setText(ralrano.core.R.string.edit_user_photo_camera);
				showChoseDialog();
			}

		} else if (v == mVideoUpload)
		{
			// Video also goes through the chooser, with the camera button relabelled for video.
			mIsChoseImge = false;
			mFromCamera.setText(ralrano.core.R.string.image_video);
			showChoseDialog();
		} else if (v == mVideoShow)
		{
			if (!TextUtils.isEmpty(mQuestionEntity.getVideoUrl()))
			{
				Intent intent = new Intent(); // 启动播放界面
				Bundle mBundle = new Bundle();
				mBundle.putString(VIDEO_STRING_URL, mQuestionEntity.getVideoUrl());
				mBundle.putString("play_type", "network");
				mBundle.putBoolean("update_ratio_able", false);
				intent.putExtras(mBundle);
				intent.setClass(mContent, MPSVideoPlayerPager.class);
				startActivity(intent);
			}
		} else if (v == mVideoDeleteBtn)
		{
			// Deleting sets the URL to an empty string, which getAnswerObject and getQuestionHasDo
			// treat as no video.
			mVideoShow.setVisibility(View.INVISIBLE);
			mVideoPlay.setVisibility(View.INVISIBLE);
			mVideoDeleteBtn.setVisibility(View.INVISIBLE);
			mQuestionEntity.setVideoUrl("");
			notifyAnswerStatusChanged();
		} else if (v == mRecordTime)
		{// 播放录音和回顾的时候的播放
			// While answering, the local file is played in place; in types 2 and 3 the stored URL
			// is opened in the player screen as audio only.
			if (mType != 2 && mType != 3)
			{
				playRecord();
			} else
			{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString(VIDEO_STRING_URL, mQuestionEntity.getRecordUrl());
				mBundle.putBoolean("update_ratio_able", false);
				mBundle.putBoolean("save_history_play", false);
				mBundle.putBoolean("only_mp3", true);
				intent.putExtras(mBundle);
				intent.setClass(getActivity(), MPSVideoPlayerPager.class);
				startActivity(intent);
			}
		} else if (v == mRecordDeleteBtn)
		{
			// Deleting stops playback, rewinds the play animation and sets the recording URL to an
			// empty string.
			if (mPlayer != null)
				if (mPlayer.isPlaying())
					mPlayer.stop();
			mIsPlayRecord = false;
			mPlayAnimator.selectDrawable(0);
			mPlayAnimator.stop();
			mRecordTime.setVisibility(View.GONE);
			mPlayAnim.setVisibility(View.GONE);
			mRecordDeleteBtn.setVisibility(View.GONE);
			mQuestionEntity.setRecordUrl("");
			notifyAnswerStatusChanged();
		} else if (v == mFromCamera)
		{
			// The camera button starts a photo capture into a time-stamped file when images were
			// chosen, otherwise the video capture screen; both pause the type 0 countdown.
			if (mIsChoseImge)
			{
				// The name is kept in mImageName because the TYPE_IMAGE result reads the photo
				// back through it.
				mImageName = "/" + getStringToday() + ".jpg";
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 根据图片文件来创建一个uri
				Uri uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), mImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, TYPE_IMAGE);
				if (mListener != null && mType == 0)
				{
					mListener.pauseCountDown();
				}
			} else
			{
				if (mListener != null && mType == 0)
				{
					mListener.pauseCountDown();
				}
				Intent intent = new Intent(mContent,
						MPSVideoCapturePager.class);
				startActivityForResult(intent, TYPE_VIDEO);
			}
		} else if (v == mFromGallery)
		{
			// The gallery button picks an image for cropping, or opens the local resource picker
			// in video mode; for video the countdown is paused later, in the CHOSE_VIDEO result.
			if (mIsChoseImge)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
				if (mListener != null && mType == 0)
				{
					mListener.pauseCountDown();
				}

			} else
			{
				Intent intent = new Intent(mContent,
						MPSSelectLocalResourcePager.class);
				intent.putExtra("isVideo", true);
				startActivityForResult(intent, CHOSE_VIDEO);
			}
		}
	}

	private void startAudioRecordAnim()
	{
		if (mRecordAnimator != null)
		{
			mRecordAnimator.start();
		}
	}

	private void stopAudioRecordAnim()
	{
		// Puts the recording animation back on its first frame and stops it, only if it is
		// running.
		if (mRecordAnimator != null && mRecordAnimator.isRunning())
		{
			mRecordAnimator.selectDrawable(0);
			mRecordAnimator.stop();
		}
	}

	/**
	 * Time stamp used as the captured photo's file name.
	 */
	public String getStringToday()
	{
		// HH is the 24-hour clock, so a name comes up again only within the same second.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		return sDateFormat.format(new Date());
	}
}
