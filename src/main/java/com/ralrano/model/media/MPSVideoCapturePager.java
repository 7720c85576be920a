/*
 * Records one video with the device camera and returns its file path to the caller as the result.
 * The surface callback opens the camera and starts a preview. The record button alternates between
 * startRecord and stopRecord, and isRecording decides which one runs. While recording, mTicker
 * reposts itself every second to show the elapsed time. Every exit path (back, stop, a failure,
 * the surface going away) goes through release, which tears down the recorder, the output stream
 * and the camera in that order and clears each field.
 */
package com.ralrano.model.media;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.dayu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制视频：点一下开始录制，再点一下结束，视频的路径（video-path）返回给调用的界面
 */
public class MPSVideoCapturePager extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView mSurfaceView;
	private ImageView mRecordBtn;
	private ImageView mBackBtn;
	private TextView mTimeText;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private FileOutputStream mOutput;
	/**
	 * Set when a recording starts, and handed to the caller only after a successful stop.
	 */
	private String mVideoPath;
	private boolean isRecording = false;
	/**
	 * Elapsed seconds shown as mm:ss; for example, 75 becomes "01:15".
	 */
	private int mSeconds = 0;
	private Handler mHandler = new Handler();

	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			mSeconds++;
			mTimeText.setText(String.format("%02d:%02d", mSeconds / 60, mSeconds % 60));
			// Reposts itself, so it keeps ticking until stopRecord or release removes it from
			// mHandler.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_capture_pager);
		mSurfaceView = (SurfaceView) findViewById(R.id.capture_surface);
		mRecordBtn = (ImageView) findViewById(R.id.capture_record_btn);
		mBackBtn = (ImageView) findViewById(R.id.capture_back_btn);
		mTimeText = (TextView) findViewById(R.id.capture_time_tv);
		mSurfaceView.getHolder().addCallback(this);
		mRecordBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// openCamera only opens when mCamera is null, so a camera kept from earlier is reused.
			openCamera();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			// A failure here leaves no preview; tapping record still calls openCamera again
			// through startRecord.
			Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void openCamera() {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			// Frees the recorder, stream and camera before finishing with RESULT_CANCELED.
			release();
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v == mRecordBtn) {
			if (!isRecording) {
				startRecord();
			} else {
				stopRecord();
			}
		}
	}

	private void startRecord() {
		try {
			openCamera();
			// The camera must be unlocked before MediaRecorder.setCamera can take it over; release
			// locks it again.
			mCamera.unlock();
			// Each recording gets a new file in the app's external cache directory, named by the
			// current time in milliseconds.
			File file = new File(getExternalCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
			mVideoPath = file.getAbsolutePath();
			mOutput = new FileOutputStream(file);
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			// MediaRecorder needs the sources set before the output format, the encoders after it,
			// and prepare before start; any other order makes it throw.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mOutput.getFD());
			mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
			isRecording = true;
			mRecordBtn.setImageResource(R.drawable.ic_v5_record_fang);
			mSeconds = 0;
			// The counter is reset to 0 and the first tick comes one second later.
			mHandler.postDelayed(mTicker, 1000);
		} catch (Exception e) {
			// release also resets isRecording, so the next tap starts a new attempt.
			release();
			Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 结束录制，把视频路径返回
	 */
	private void stopRecord() {
		mHandler.removeCallbacks(mTicker);
		try {
			// stop throws a RuntimeException when no usable data was recorded, for example right
			// after starting; the caller then gets RESULT_CANCELED and no path.
			mRecorder.stop();
		} catch (RuntimeException e) {
			release();
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		// Reached only after a successful stop, so the returned path belongs to a recording that
		// was stopped normally.
		release();
		Intent data = new Intent();
		data.putExtra("video-path", mVideoPath);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Each step checks for null and clears its field, so calling this twice, or before anything
	 * was opened, does nothing extra. The camera is locked again before it is stopped and released
	 * because MediaRecorder had it unlocked.
	 */
	private void release() {
		mHandler.removeCallbacks(mTicker);
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mOutput != null) {
			try {
				mOutput.close();
			} catch (IOException e) {
			}
			mOutput = null;
		}
		isRecording = false;
		if (mCamera != null) {
			mCamera.lock();
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen mid-recording ends it the same way as a second tap.
		if (isRecording) {
			stopRecord();
		}
	}
}
