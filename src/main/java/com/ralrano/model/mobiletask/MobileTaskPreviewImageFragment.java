/*
 * Shows one page of a task preview: an image, loaded from a URL or decoded and rotated from a
 * local file, its description, and an optional voice recording with play/pause, an animated
 * indicator and a seconds counter. onCreate inflates the layout once and fills it from the
 * "data_bean" and "isFromNet" arguments, and onCreateView returns that same view tree each time.
 * Clicks drive a three-state player held in mAudioStatus, and mTiming gates a self-reposting
 * one-second Handler task that updates the label. Hiding the page or pausing the fragment pauses
 * playback, and onDestroy recycles the bitmap and releases the player.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;

import java.io.File;
import java.io.IOException;

public class MobileTaskPreviewImageFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mRootLayout;
    private TextView mTextEdit;
    private TextView mRecordText;
    private ImageView mImageBig;
    private SDCardChildBean mBean;
    private boolean mIsFromNet;
    private RelativeLayout mRecordStartLayout;
    /**
     * Created with the fragment and reused across plays through reset in playAudio; stopAudio
     * releases it and nulls the field.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    private ImageView mPlayAnim;
    private AnimationDrawable mPlayAnimator;
    /**
     * While true, each run of mTimeTask reposts itself; clearing it ends the chain at the next
     * tick.
     */
    private boolean mTiming;
    //播放状态
    private static final int NONSTART = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    /**
     * Holds NONSTART, PLAYING or PAUSED; starting at NONSTART means the first click loads the
     * file.
     */
    private int mAudioStatus = 0;
    /**
     * Seconds shown in the counter label; set to 1 on a fresh start and reset to 0 when playback
     * completes.
     */
    private int mSecond = 0;
    private Handler mTimeHandler = new Handler();
    private ImageView mRecordPlayPauseBtn;
    private ImageView mClickIcon;
    /**
     * Only set for local files; recycled in onDestroy.
     */
    private Bitmap mBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so the same tree can be returned by onCreateView each time the
        // fragment's view is recreated.
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.plan_task_pre_image_pager, null);
        Bundle args = getArguments();
        if (args != null) {
            // initDatas reads mBean without a null check, so the arguments must carry "data_bean".
            mBean = args.getParcelable("data_bean");
            mIsFromNet = args.getBoolean("isFromNet");
        }
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the cached root from a previous container, because adding a view that still has
        // a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    private void initDatas() {
        mRecordText = (TextView) mRootLayout.findViewById(R.id.plan_record_text);
        mTextEdit = (TextView) mRootLayout.findViewById(R.id.tv_description);
        if (!TextUtils.isEmpty(mBean.getDescription())) {
            mTextEdit.setText(mBean.getDescription());
        }
        mImageBig = (ImageView) mRootLayout.findViewById(R.id.plan_edit_item_image);
        mRecordStartLayout = (RelativeLayout) mRootLayout.findViewById(R.id.plan_record_btn);
        mClickIcon = (ImageView) mRootLayout.findViewById(R.id.mobile_image_click);
        mPlayAnim = (ImageView) mRootLayout.findViewById(R.id.plan_play_animator);
        mRecordPlayPauseBtn = (ImageView) mRootLayout.findViewById(R.id.plan_play_pause_btn);
        // The cast requires the indicator's background to be an AnimationDrawable.
        mPlayAnimator = (AnimationDrawable) mPlayAnim.getBackground();
        mImageBig.setOnClickListener(this);
        mRecordStartLayout.setOnClickListener(this);
        mRecordPlayPauseBtn.setOnClickListener(this);
        mClickIcon.setOnClickListener(this);
        if (mIsFromNet) {
            MPSImageLoader.showHttpImage(mBean.getRealPath(), mImageBig);
        } else {
            // Local images are decoded through ImageResizer against a 1200 by 756 target in
            // fit-to-width mode; the angle read for the same path is applied afterwards only when
            // decoding returned a bitmap and the angle is non-zero.
            mBitmap = ImageResizer.resize(new File(mBean.getRealPath()), 1200, 756, ResizeMode.FIT_TO_WIDTH);
            int angle = GKImageUtils.getImageRoateDegree(mBean.getRealPath());
            if (mBitmap != null && angle != 0) {
                mBitmap = GKImageUtils.rotateImage(angle, mBitmap);
            }
            mImageBig.setImageBitmap(mBitmap);
        }
        if (!TextUtils.isEmpty(mBean.getAudioPath())) {
            mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
            mRecordStartLayout.setVisibility(View.VISIBLE);
            // A stored length of 0 means the length is probed from the file itself; otherwise the
            // stored seconds are formatted.
            int second = mBean.getAudoLenth();
            if (second == 0) {
                mRecordText.setText("录音文件" + "" + " " + getAudoLenth(mBean.getAudioPath()));
            } else {
                mRecordText.setText("录音文件" + "" + " " + GeneralTools.formatMediaTime(second));
            }
            // The indicator stays hidden until playback starts.
            mPlayAnim.setVisibility(View.GONE);
        } else {
            mRecordStartLayout.setVisibility(View.GONE);
        }
    }


    private void startAudioPlayAnim() {
        mPlayAnim.setVisibility(View.VISIBLE);
        if (mPlayAnimator != null) {
            mPlayAnimator.start();
        }
    }

    private void stopAudioPlayAnim() {
        mPlayAnim.setVisibility(View.GONE);
        if (mPlayAnimator != null && mPlayAnimator.isRunning()) {
            // Resets to the first frame before stopping so the next start begins from frame 0.
            mPlayAnimator.selectDrawable(0);
            mPlayAnimator.stop();
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (mAudioStatus == PLAYING) {
                pauseAudio();
                stopAudioPlayAnim();
                mTiming = false;
                mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
                mAudioStatus = PAUSED;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same pause sequence as hiding the page, leaving PAUSED so the next click resumes instead
        // of reloading.
        if (mAudioStatus == PLAYING) {
            pauseAudio();
            stopAudioPlayAnim();
            mTiming = false;
            mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
            mAudioStatus = PAUSED;
        }
    }

    private String getAudoLenth(String path) {
        // A separate player from the field, used only to read the duration and released before
        // returning.
        MediaPlayer mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a duration of 83500 ms is cast to int and integer-divided to 83, which is
        // passed to GeneralTools.formatMediaTime.
        double timel = mPlayer.getDuration();
        GeneralTools.dazhi("视频频时长------" + timel);
        mPlayer.release();
        return GeneralTools.formatMediaTime((int) timel / 1000);
    }


    /**
     * Only NONSTART and PAUSED do anything. NONSTART loads the audio path into the reset player,
     * and PAUSED resumes it. On a fresh start, this sets mAudioStatus once playback begins, and
     * onClick sets mTiming after this returns.
     */
    private void playAudio() {
        try {
            if (mAudioStatus == NONSTART) {
                mPlayer.reset();
                String audioPath = mBean.getAudioPath();
                mPlayer.setDataSource(audioPath);
                mPlayer.prepare();
                mPlayer.start();
                // PLAYING is set only after prepare and start return, so onClick can detect a
                // failed load by the status still being NONSTART.
                mAudioStatus = PLAYING;
                // On completion the UI returns to the play icon, the counter stops and resets, and
                // the status goes back to NONSTART so the next click reloads from the file.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
                        stopAudioPlayAnim();
                        mRecordText.setText("录音文件 " + mRecordText.getText().toString());
                        mTiming = false;
                        mSecond = 0;
                        mAudioStatus = NONSTART;
                    }
                });
            } else if (mAudioStatus == PAUSED) {
                mPlayer.start();
                mAudioStatus = PLAYING;
                mTiming = true;
            }
            // Removing first keeps a single tick chain; without it, resuming while an earlier tick
            // is still pending would count two seconds per second.
            mTimeHandler.removeCallbacks(mTimeTask);
            // The first tick runs a second later, by which time onClick has set mTiming on a fresh
            // start.
            mTimeHandler.postDelayed(mTimeTask, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseAudio() {
        try {
            // The status changes only when a pause actually happened.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                mAudioStatus = PAUSED;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    private void stopAudio() {
        try {
            if (mPlayer != null) {
                // Nulling the field after release keeps pauseAudio from calling a released player.
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A network image leaves mBitmap null, so only a decoded local image is recycled.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        stopAudio();
        super.onDestroy();
    }

    private Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mTiming) {
                // Reposts itself before counting so the chain runs once a second while mTiming
                // stays true; a run after mTiming is cleared posts nothing and the chain stops.
                mTimeHandler.postDelayed(this, 1000);
                mSecond++;
                // Formats minutes and zero-padded seconds, e.g. mSecond 65 gives 01:05 and 75
                // gives 01:15.
                if (mSecond % 60 < 10) {
                    mRecordText.setText("0" + mSecond / 60 + ":0" + mSecond % 60);
                } else {
                    mRecordText.setText("0" + mSecond / 60 + ":" + mSecond % 60);
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        // The record row and the play/pause icon share one toggle.
        if (v == mRecordStartLayout || v == mRecordPlayPauseBtn) {
            if (mAudioStatus == NONSTART) {
                playAudio();
                // playAudio catches load failures and leaves NONSTART, so the UI is not switched
                // to playing.
                if (mAudioStatus != PLAYING) {
                    return;
                }
                // The label starts at 00:01, and the first tick one second later advances mSecond
                // to 2.
                mSecond = 1;
                mTiming = true;
                mAudioStatus = PLAYING;
                mRecordText.setText("00:01");
                mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_pause);
                startAudioPlayAnim();
            } else if (mAudioStatus == PAUSED) {
                mTiming = true;
                playAudio();
                startAudioPlayAnim();
                mAudioStatus = PLAYING;
                mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_pause);
            } else if (mAudioStatus == PLAYING) {
                pauseAudio();
                stopAudioPlayAnim();
                mTiming = false;
                mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
                mAudioStatus = PAUSED;
            }
        } else if (v == mClickIcon || v == mImageBig) {
            // Opens PhotoImagePager with the path under "net_url" or "local_url", matching how the
            // image was loaded here.
            Intent intent = new Intent(getActivity(), PhotoImagePager.class);
            if (mIsFromNet) {
                intent.putExtra("net_url", mBean.getRealPath());
            } else {
                intent.putExtra("local_url", mBean.getRealPath());
            }
            startActivity(intent);
        }
    }
}
