/*
 * Lets the user edit one image page of a mobile task: view the resized picture, type a description
 * of up to 500 characters, and record, play, pause or delete one voice note. The page data arrives
 * as a parcelable bean in the launching intent, and every edit is written back into that same
 * bean, which is returned as "edit_data". A single state field, mAudioStatus, drives the recording
 * and playback buttons. A once-per-second Runnable on a Handler updates the time label while
 * mTiming is true, so every start, stop or pause of audio must also set mTiming. Leaving the page
 * goes through a save-or-discard dialog, and deleting the page returns "is_delete" instead of the
 * bean.
 */
package com.ralrano.model.mobiletask;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GKSDCardUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.RecMicToMp3;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;

import java.io.File;

/**
 * Each click goes through onClick, which dispatches on the identity of the view that was clicked.
 */
public class MobileTaskImageEditPager extends AppCompatActivity implements
		View.OnClickListener {

	private ImageView mBack, mClickIcon;
	private Button mSave;
	private ImageView mImageBig, mPlayAnim;
	private EditText mTextEdit;
	private TextView mDelete, mRecordText;
	private File mRecAudioFile;
	private File mRecAudioPath;
	private RecMicToMp3 mRecMicToMp3;
	private AnimationDrawable mRecordAnimator, mPlayAnimator;
	/**
	 * Shared by the tick task, the recorder callback, the player completion listener and the click
	 * handler; the tick task reschedules itself only while this is true.
	 */
	private boolean mTiming;
	/**
	 * Created when the activity is created and reused through reset() for each playback; stopAudio
	 * and onDestroy release it and set it to null.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Each tick adds one second to mSecond and shows it as "0M:SS", so 75 shows "01:15" and 65
	 * shows "01:05"; the minute part always gets a leading zero, so 180 shows "03:00".
	 */
	private Runnable mTimeTask = new Runnable() {

		@Override
		public void run() {
			if (mTiming) {
				mTimeHandler.postDelayed(this, 1000);
				mSecond++;

				// The seconds part gets its own leading zero only when it is below 10.
				if (mSecond % 60 < 10) {
					mRecordText.setText("0" + mSecond / 60 + ":" + "0" + mSecond % 60);
				} else {
					mRecordText.setText("0" + mSecond / 60 + ":" + mSecond % 60);
				}
				// Recording stops on its own when the counter reaches mMaxDuration (180 s). This
				// runs the same steps as a manual stop in onClick, but it only checks the
				// RECORDING state.
				if (mAudioStatus == RECORDING && mSecond == mMaxDuration) {
					mTiming = false;
					mAudioStatus = COMPLETE_RECORDING;
					stopRecord();
					stopAudioRecordAnim();
					mRecordPlayPauseBtn
							.setImageResource(R.drawable.ic_v5_record_play);
					mRecordAnim.setVisibility(View.GONE);
					mRecordDeleteBtn.setVisibility(View.VISIBLE);
					mRecordText.setText("录音文件 "
							+ mRecordText.getText().toString());

				}
			}
		}

	};
	private Handler mTimeHandler = new Handler();
	private int mSecond;
	private SDCardChildBean mBean;
	private Bitmap mBitmap;
	private RelativeLayout mRecordStartLayout, mShowRecordBtn;
	private ImageView mRecordAnim, mRecordPlayPauseBtn, mRecordDeleteBtn;
	/**
	 * State of the audio control: NONSTART, then RECORDING, then COMPLETE_RECORDING, then PLAYING
	 * and PAUSED back and forth; deleting the recording sets it back to NONSTART.
	 */
	private int mAudioStatus = NONSTART;
	private static final int PLAYING = 1, PAUSED = 2, NONSTART = 0,
			RECORDING = 3, COMPLETE_RECORDING = 4;
	/**
	 * Limit in seconds, compared against the tick counter.
	 */
	private int mMaxDuration = 180;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_img_edit_pager);

		initDatas();
	}

	/**
	 * Must run after setContentView, because it looks up every view and wires all click listeners
	 * to this activity.
	 */
	private void initDatas() {
		// Assumes the launching intent carries the bundle "image_data_bundle" with a parcelable
		// "image_data"; the bean is dereferenced with no null check.
		Bundle bundle = getIntent().getBundleExtra("image_data_bundle");
		mBean = bundle.getParcelable("image_data");
		mSave = (Button) findViewById(R.id.btn_save);

		mRecordText = (TextView) findViewById(R.id.plan_record_text);

		mSave.setOnClickListener(this);
		mSave.setBackgroundColor(AppColorConfig.MOBILE_TEXT_BG);
		mTextEdit = (EditText) this.findViewById(R.id.question_input_edit);
		mTextEdit.addTextChangedListener(tw);
		// The watcher is attached before the text is set, so a stored description longer than 500
		// characters is already cut here. The next line puts the cursor at the end.
		mTextEdit.setText(mBean.getDescription());
		mTextEdit.setSelection(mTextEdit.length());

		mBack = (ImageView) findViewById(R.id.plan_back);
		mImageBig = (ImageView) findViewById(R.id.plan_edit_item_image);
		mDelete = (TextView) findViewById(R.id.delete_page);

		mRecordStartLayout = (RelativeLayout) findViewById(R.id.plan_record_btn);
		mShowRecordBtn = (RelativeLayout) findViewById(R.id.show_record_btn);
		mRecordAnim = (ImageView) findViewById(R.id.plan_record_animator);
		mPlayAnim = (ImageView) findViewById(R.id.plan_play_animator);
		mRecordPlayPauseBtn = (ImageView) findViewById(R.id.plan_play_pause_btn);
		mRecordDeleteBtn = (ImageView) findViewById(R.id.plan_record_delete_btn);

		mRecordAnimator = (AnimationDrawable) mRecordAnim.getBackground();
		mPlayAnimator = (AnimationDrawable) mPlayAnim.getBackground();
		mClickIcon = (ImageView) findViewById(R.id.mobile_image_click);
		mClickIcon.setOnClickListener(this);

		mBack.setOnClickListener(this);
		mImageBig.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mRecordStartLayout.setOnClickListener(this);
		mShowRecordBtn.setOnClickListener(this);
		mRecordPlayPauseBtn.setOnClickListener(this);
		mRecordDeleteBtn.setOnClickListener(this);

		// Scales the file to fit a width of 1200 (with a bound of 756), then rotates it by the
		// degrees GKImageUtils reads from the file. The result goes into a local variable, not
		// into the field of the same name.
		Bitmap mBitmap = ImageResizer.resize(new File(mBean.getRealPath()), 1200,
				756, ResizeMode.FIT_TO_WIDTH);
		 int angle = GKImageUtils.getImageRoateDegree(mBean.getRealPath());
		 if (mBitmap != null && angle != 0) {
			 mBitmap = GKImageUtils.rotateImage(angle, mBitmap);
		 }

		mImageBig.setImageBitmap(mBitmap);

		// A bean that already has an audio path opens in the finished-recording state, with the
		// play and delete controls shown.
		if(!TextUtils.isEmpty(mBean.getAudioPath())){
			mShowRecordBtn.setVisibility(View.GONE);
			mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
			mRecordStartLayout.setVisibility(View.VISIBLE);
			mRecordDeleteBtn.setVisibility(View.VISIBLE);
			// Stored length in seconds, shown in the same format as the tick label; for example
			// 125 becomes "录音文件 02:05".
			int second = mBean.getAudoLenth();
			if (second % 60 < 10) {
				mRecordText.setText("录音文件 0" + second / 60 + ":" + "0" + second % 60);
			} else {
				mRecordText.setText("录音文件 0" + second / 60 + ":" + second % 60);
			}
			mAudioStatus = COMPLETE_RECORDING;
		}
	}

	// animotion
	private void startAudioRecordAnim() {
		// The view is made visible whether or not its background is an AnimationDrawable.
		mRecordAnim.setVisibility(View.VISIBLE);
		if (mRecordAnimator != null) {
			mRecordAnimator.start();
		}
	}

	private void stopAudioRecordAnim() {
		mRecordAnim.setVisibility(View.GONE);
		if (mRecordAnimator != null && mRecordAnimator.isRunning()) {
			// Going back to frame 0 before stopping makes the next start begin from the first
			// frame.
			mRecordAnimator.selectDrawable(0);
			mRecordAnimator.stop();
		}
	}

	/**
	 * The delete button is hidden while playback runs and shown again in stopAudioPlayAnim.
	 */
	private void startAudioPlayAnim() {
		mPlayAnim.setVisibility(View.VISIBLE);
		mRecordDeleteBtn.setVisibility(View.GONE);
		if (mPlayAnimator != null) {
			mPlayAnimator.start();
		}
	}

	private void stopAudioPlayAnim() {
		mPlayAnim.setVisibility(View.GONE);
		mRecordDeleteBtn.setVisibility(View.VISIBLE);
		if (mPlayAnimator != null && mPlayAnimator.isRunning()) {
			mPlayAnimator.selectDrawable(0);
			mPlayAnimator.stop();
		}
	}


	@Override
	protected void onDestroy() {
		// Recycles the field bitmap, stops an active recording and releases the player.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// If the activity is destroyed during a recording, the recorder is stopped so it does not
		// keep writing the file.
		if (mAudioStatus == RECORDING) {
			mTiming = false;
			stopRecord();
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Holds the description to 500 characters, both by truncating pasted text and by removing the
	 * last typed character once the text goes over the limit.
	 */
	TextWatcher tw = new TextWatcher() {
		private CharSequence temp;
		private int startEdit;
		private int endEdit;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// Keeps the sequence as it was before the change, so afterTextChanged can test its
			// length.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text longer than the limit is cut at index 500; for example, a 520-character paste
			// keeps the first 500 and shows a toast.
			int max = 500;
			if(s.length() > max) {
				s.delete(max,s.length());
				Toast toast = Toast.makeText(MobileTaskImageEditPager.this,
						MobileTaskImageEditPager.this
								.getString(ralrano.core.R.string.answer_subjective_tips_limit),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			try {
				startEdit = mTextEdit.getSelectionStart();
				endEdit = mTextEdit.getSelectionEnd();

				// Removes the character just before the cursor, sets the text again and puts the
				// cursor back at the old end. Any exception here, such as a bad index, is only
				// printed.
				if (temp.length() > max) {
					Toast toast = Toast.makeText(MobileTaskImageEditPager.this,
							MobileTaskImageEditPager.this
									.getString(ralrano.core.R.string.answer_subjective_tips_limit),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					s.delete(startEdit - 1, endEdit);
					int tempSelection = endEdit;
					mTextEdit.setText(s);
					mTextEdit.setSelection(tempSelection);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/*********************************************** media operator start ************************************************/
	private void startRecord() {
		try {
			// If no storage directory is available, a toast is shown and the controls go back to
			// their start layout in the NONSTART state.
			if (!initRecordAudioPath()) {
				GeneralTools.showToast(this, ralrano.core.R.string.sdcard_disable);
				mAudioStatus = NONSTART;
				setRecordView();
				return;
			}
			// Each recording gets a new uniquely named .mp3 file in the audio directory;
			// RecMicToMp3 is given that path and the value 8000.
			mRecAudioFile = File.createTempFile("audio", ".mp3", mRecAudioPath);
			mRecMicToMp3 = new RecMicToMp3(mRecAudioFile.getAbsolutePath(),
					8000);
			mRecMicToMp3.setHandle(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// RecMicToMp3 reports back through this Handler: 0 means recording has begun
					// and starts the timer, 1 means it has finished and writes the path and length
					// into the bean, and any other value stops the timer and shows an error toast.
					switch (msg.what) {
						case 0:
							mTiming = true;
							mSecond = 1;
							mTimeHandler.postDelayed(mTimeTask, 1000);
							break;

						case 1:
							if (mRecAudioFile != null)
								mBean.setAudioPath(mRecAudioFile.getAbsolutePath());
							mTiming = false;
							// The stored length is the tick counter at the moment the finish
							// message arrives.
							mBean.setAudoLenth(mSecond);
							break;

						default:
							mTiming = false;
							Toast.makeText(MobileTaskImageEditPager.this,
									ralrano.core.R.string.plantask_audiorecord_error, Toast.LENGTH_SHORT)
									.show();
							break;
					}
				}
			});

			mRecMicToMp3.start();

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the state goes back to NONSTART, so onClick does not start the record
			// animation.
			mAudioStatus = NONSTART;
			setRecordView();
		}
	}

	/**
	 * Exceptions from the recorder, including a recorder that was never created, are caught and
	 * printed.
	 */
	private void stopRecord() {
		try {
			mRecMicToMp3.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the state is COMPLETE_RECORDING, the player is reset and starts over from the bean's
	 * audio path. When it is PAUSED, playback continues from where it stopped. In either case the
	 * tick task is restarted one second later.
	 */
	private void playAudio() {

		try {
			if (mAudioStatus == COMPLETE_RECORDING) {
				mPlayer.reset();
				String audioPath = mBean.getAudioPath();
				mPlayer.setDataSource(audioPath);
				mPlayer.prepare();
				mPlayer.start();
				// When playback ends, the controls and label return to the finished-recording
				// state and the counter is set to zero.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mTiming = false;
						mRecordPlayPauseBtn
								.setImageResource(R.drawable.ic_v5_record_play);
						stopAudioPlayAnim();
						mRecordText.setText("录音文件 "
								+ mRecordText.getText().toString());
						mSecond = 0;
						mAudioStatus = COMPLETE_RECORDING;
					}
				});
			} else if (mAudioStatus == PAUSED) {
				mPlayer.start();
				mAudioStatus = PLAYING;
				mTiming = true;
			}
			mTimeHandler.removeCallbacks(mTimeTask);
			mTimeHandler.postDelayed(mTimeTask, 1000);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the player exists and is playing; an IllegalStateException from the
	 * player is printed.
	 */
	private void pauseAudio() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				mAudioStatus = PAUSED;
			}
		} catch (IllegalStateException e)

		{
			e.printStackTrace();
		}

	}

	/**
	 * Releases the player and sets it to null, so playAudio cannot be used again after this call.
	 */
	private void stopAudio() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// 初始化录音文件目录
	private boolean initRecordAudioPath() {
		boolean isAvailable = false;
		// Creates the folder under external storage when it is missing, and reports success
		// whenever GKSDCardUtils says the card is available.
		if (GKSDCardUtils.isSDCardAvailable()) {
			String autioDir = Environment.getExternalStorageDirectory()
					+ "/00gikoo/Audio/";
			mRecAudioPath = new File(autioDir);
			if (!mRecAudioPath.exists()) {
				mRecAudioPath.mkdirs();
			}
			if (null != mRecAudioPath) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	@Override
	public void onClick(View v) {
		// Clicks that GKUtils treats as a fast double click are ignored.
		if(GKUtils.isFastDoubleClick()) return;
		// The record area and the play/pause button share one handler, and the current
		// mAudioStatus decides which action runs.
		if (v == mRecordStartLayout || v == mRecordPlayPauseBtn) {
			if (mAudioStatus == NONSTART) { // 开始录音
				mAudioStatus = RECORDING;
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_fang);
				mRecordText.setText("00:00");
				startRecord();
				// startRecord may have reset the state to NONSTART; the animation starts only if
				// recording is still under way.
				if (mAudioStatus == RECORDING) {
					startAudioRecordAnim();
				}
			} else if (mAudioStatus == RECORDING) { // 停止录音
				mTiming = false;
				mAudioStatus = COMPLETE_RECORDING;
				stopRecord();
				stopAudioRecordAnim();
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_play);
				mRecordAnim.setVisibility(View.GONE);
				mRecordDeleteBtn.setVisibility(View.VISIBLE);
				mRecordText.setText("录音文件 "
						+ mRecordText.getText().toString());
			} else if (mAudioStatus == COMPLETE_RECORDING) {
				playAudio();
				// If playback did not start, the state stays COMPLETE_RECORDING and nothing else
				// on screen changes.
				if (mPlayer == null || !mPlayer.isPlaying()) {
					return;
				}
				mSecond = 1;
				mTiming = true;
				mAudioStatus = PLAYING;
				mRecordText.setText("00:00");
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_pause);
				startAudioPlayAnim();
			} else if (mAudioStatus == PLAYING) {
				// Setting mTiming to false stops the tick task from rescheduling, so the label
				// keeps the paused time.
				mTiming = false;
				pauseAudio();
				stopAudioPlayAnim();
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_play);
				mAudioStatus = PAUSED;
			} else if (mAudioStatus == PAUSED) {
				// playAudio restarts the tick task, and mTiming is set to true so that task keeps
				// rescheduling itself.
				playAudio();
				mTiming = true;

				startAudioPlayAnim();
				mAudioStatus = PLAYING;
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_pause);
			}
		} else if (v == mRecordDeleteBtn) {
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
					this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage("确定要删除本录音内容吗?");
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
					new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							// A running record animation is used as the sign that recording is
							// still active.
							if (mRecordAnimator != null
									&& mRecordAnimator.isRunning())
								stopRecord();

							pauseAudio();
							mAudioStatus = NONSTART;
							mSecond = 0;

							mTiming = false;
							// Clearing the path and length in the bean means a later save returns
							// the page with no audio.
							mBean.setAudioPath("");
							mBean.setAudoLenth(0);
							setRecordView();
						}
					});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
			builder.create().show();
		} else if (v == mBack) {

			backToHome();
		} else if (v == mShowRecordBtn) {
			// Shows the empty recording controls, with the label telling the user to tap to
			// record, up to three minutes.
			setRecordView();
			mShowRecordBtn.setVisibility(View.GONE);
			mRecordStartLayout.setVisibility(View.VISIBLE);
		} else if (v == mSave) {
			// A recording still in progress is stopped first, so the file is finished before the
			// bean is returned.
			if (mAudioStatus == RECORDING) {
				mTiming = false;
				mAudioStatus = COMPLETE_RECORDING;
				stopRecord();
				stopAudioRecordAnim();
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_play);
				mRecordAnim.setVisibility(View.GONE);
				mRecordDeleteBtn.setVisibility(View.VISIBLE);
				mRecordText.setText("录音文件 "
						+ mRecordText.getText().toString());
			}
			// The description is trimmed before it is stored; the whole bean goes back with
			// RESULT_OK.
			mBean.setDescription(mTextEdit.getText().toString().trim());
			Intent intent = new Intent();
			intent.putExtra("edit_data", mBean);
			this.setResult(RESULT_OK, intent);
			MobileTaskImageEditPager.this.finish();
		} else if (v == mDelete) {
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
					this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage("您要删除本页所有内容吗?");
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
					new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							Intent intent = new Intent();
							// The caller gets only the delete flag, not the bean.
							intent.putExtra("is_delete", true);
							MobileTaskImageEditPager.this.setResult(RESULT_OK,
									intent);
							MobileTaskImageEditPager.this.finish();
						}
					});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
			builder.create().show();
		} else if (v == mClickIcon || v == mImageBig) {
			Intent intent = new Intent(MobileTaskImageEditPager.this,
					PhotoImagePager.class);
			intent.putExtra("local_url", mBean.getRealPath());
			intent.putExtra("is_edit", true);
			// Request code 2 is the one onActivityResult checks to load the edited image.
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground pauses playback and shows the state as PAUSED, so coming back
		// shows a play button.
		if (mAudioStatus == PLAYING) {
			pauseAudio();
			stopAudioPlayAnim();
			mTiming = false;
			mRecordPlayPauseBtn
					.setImageResource(R.drawable.ic_v5_record_play);
			mAudioStatus = PAUSED;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Takes the new path from "img_path", saves it in the bean and shows the image with
			// the same resize and rotation steps used when the page opens.
			if (requestCode == 2) {
				String path = data.getStringExtra("img_path");
				mBean.setRealPath(path);
				Bitmap mBitmap = ImageResizer.resize(
						new File(mBean.getRealPath()), 1200, 756,
						ResizeMode.FIT_TO_WIDTH);
				int angle = GKImageUtils.getImageRoateDegree(mBean
						.getRealPath());
				if (mBitmap != null && angle != 0) {
					mBitmap = GKImageUtils.rotateImage(angle, mBitmap);
				}
				mImageBig.setImageBitmap(mBitmap);
			}
		}
	}

	@Override
	public void onBackPressed() {
		backToHome();
	}

	/**
	 * Shared by the back arrow and the system back key. Any recording or playback is stopped
	 * first, then the user chooses to save and return the bean, or to finish without setting a
	 * result.
	 */
	private void backToHome() {
		if (mAudioStatus == RECORDING) {
			mAudioStatus = COMPLETE_RECORDING;
			stopRecord();
			stopAudioRecordAnim();
			mRecordPlayPauseBtn
					.setImageResource(R.drawable.ic_v5_record_play);
			mRecordAnim.setVisibility(View.GONE);
			mRecordDeleteBtn.setVisibility(View.VISIBLE);
			mRecordText.setText("录音文件 "
					+ mRecordText.getText().toString());
		} else if (mAudioStatus == PLAYING) {
			// Playback is stopped and the player released here, and the state is set to NONSTART.
			stopAudio();
			stopAudioPlayAnim();
			mRecordPlayPauseBtn
					.setImageResource(R.drawable.ic_v5_record_play);
			mAudioStatus = NONSTART;
		}

		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
				this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage("您还未保存本页内容，要保存后再返回吗?");
		builder.setOnPositiveClickListener("保存",
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();

						mBean.setDescription(mTextEdit.getText()
								.toString().trim());
						Intent intent = new Intent();
						intent.putExtra("edit_data", mBean);
						MobileTaskImageEditPager.this.setResult(RESULT_OK,
								intent);
						MobileTaskImageEditPager.this.finish();
					}
				});
		// Cancel closes the page too, so no result is set.
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(android.app.Dialog dialog) {
						MobileTaskImageEditPager.this.finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Resets only the recording widgets; the caller decides which of the two layouts is visible.
	 */
	private void setRecordView() {
		mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_round);
		mRecordDeleteBtn.setVisibility(View.GONE);
		mRecordAnim.setVisibility(View.GONE);
		mPlayAnim.setVisibility(View.GONE);
		mRecordText.setText("点击开始录音，最长三分钟");
	}
}
