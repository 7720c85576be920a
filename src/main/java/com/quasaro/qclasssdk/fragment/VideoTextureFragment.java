/*
 * Plays one video path in a texture-based player view and retries after some playback errors.
 * onCreateView inflates the layout, reads the path from the "videopath" argument, wires up the
 * listeners and starts playback, and the rotate and switch buttons cycle the orientation and
 * aspect ratio. The error listener maps each code to a toast and, for the codes it marks as
 * reconnectable, calls sendReconnectMessage. That method posts a delayed message to a main-thread
 * Handler, which reopens the path once the network is up. mReconnectTime, reset in onPrepared,
 * caps the number of consecutive retries.
 */
package com.quasaro.qclasssdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pili.pldroid.player.widget.PLVideoView;
import com.quasaro.qclasssdk.R;

public class VideoTextureFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the "videopath" argument and null if the fragment has no arguments; every
     * reconnect reuses it.
     */
    String mVideoPath;
    PLVideoTextureView mVideoView;
    ProgressBar mLoadingView;
    Toast mToast;
    private int mRotation = 0;
    /**
     * Starts at the fit-parent constant, and onClickSwitchScreen then steps it through the values
     * 0 to 4.
     */
    private int mDisplayAspectRatio = PLVideoView.ASPECT_RATIO_FIT_PARENT;

    public LinearLayout mLlSwitch;
    private ImageButton mIbRotate, mIbSwitch;

    private static final int MESSAGE_ID_RECONNECTING = 0x01;
    /**
     * Counts reconnect attempts since the stream last opened.
     */
    private int mReconnectTime;

    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_video_texture, container, false);
        mVideoView = (PLVideoTextureView) mView.findViewById(R.id.VideoView);
        mLoadingView = (ProgressBar) mView.findViewById(R.id.LoadingView);
        mLlSwitch = (LinearLayout) mView.findViewById(R.id.ll_switch);
        mIbRotate = (ImageButton) mView.findViewById(R.id.ib_rotate);
        mIbSwitch = (ImageButton) mView.findViewById(R.id.ib_switch);

        // Handing the progress bar to the player lets the player show it while buffering. It is
        // made visible first so it shows while the stream is opening.
        mVideoView.setBufferingIndicator(mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        mIbRotate.setOnClickListener(this);
        mIbSwitch.setOnClickListener(this);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mVideoPath = bundle.getString("videopath");
        }

        // The listeners are set before setVideoPath and start, so events raised while the stream
        // opens are not missed.
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        return mView;
    }

    /**
     * Adds 90 degrees and wraps, giving 0, 90, 180, 270 and then 0 again on the fourth click.
     */
    public void onClickRotate() {
        mRotation = (mRotation + 90) % 360;
        mVideoView.setDisplayOrientation(mRotation);
    }

    public void onClickSwitchScreen() {
        // Adds one and wraps at 5, so 4 becomes 0. The toast is chosen from the value the player
        // reports back, and a value that matches no case shows no toast.
        mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
        mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
        switch (mVideoView.getDisplayAspectRatio()) {
            case PLVideoView.ASPECT_RATIO_ORIGIN:
                showToastTips("Origin mode");
                break;
            case PLVideoView.ASPECT_RATIO_FIT_PARENT:
                showToastTips("Fit parent !");
                break;
            case PLVideoView.ASPECT_RATIO_PAVED_PARENT:
                showToastTips("Paved parent !");
                break;
            case PLVideoView.ASPECT_RATIO_16_9:
                showToastTips("16 : 9 !");
                break;
            case PLVideoView.ASPECT_RATIO_4_3:
                showToastTips("4 : 3 !");
                break;
            default:
                break;
        }
    }

    final void showToastTips(final String tips) {
        // Runs on the UI thread, so callers on any thread can use it. The previous toast is
        // cancelled first so that rapid calls do not queue up messages.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer) {
            // The stream opened, so a later drop starts a fresh run of retries.
            mReconnectTime = 0;
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            showToastTips("Play Completed !");
            mLoadingView.setVisibility(View.GONE);
        }
    };

    final void sendReconnectMessage() {
        Log.e("=error=", "正在重连");
        showToastTips("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        // Clears any pending retry, so each call leaves at most one scheduled message.
        mHandler.removeCallbacksAndMessages(null);
        mReconnectTime++;
        // Calls 1 to 5 since the stream last opened each schedule a retry 500 ms later. The sixth
        // call stops retrying.
        if (mReconnectTime < 6) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mVideoView.removeAllViews();
        }
    }

    /**
     * Bound to the main looper, so each retry runs on the UI thread. With no network it calls
     * sendReconnectMessage again, which counts as another attempt. Otherwise it reopens the saved
     * path, and a successful open resets the count in onPrepared.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                if (!isNetworkAvailable(getActivity())) {
                    sendReconnectMessage();
                    return;
                }
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }
    };
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            // Only the cases that set this flag lead to a retry. The other cases only show a
            // toast, and -1 does nothing at all.
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -2:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -2003:
                    // reconnect silently
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            }
            // Returns true whatever the error code is.
            return true;
        }
    };

    /**
     * A network that is still connecting counts as available. With no active network the info is
     * null and the result is false.
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the rotate or aspect-ratio handler; any other id is ignored.
        int id = v.getId();
        if (id == R.id.ib_rotate) {
            onClickRotate();
        } else if (id == R.id.ib_switch) {
            onClickSwitchScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls start each time the fragment resumes, including right after creation, when
        // onCreateView has already called it.
        mVideoView.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Drops the toast reference, so the next showToastTips call skips the cancel and creates a
        // new toast.
        mToast = null;
        mVideoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending reconnect message before stopping playback, so no retry fires after
        // the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Resumes the current player without setting the path again, and does nothing before
     * onCreateView has found the view.
     */
    public void startVideoStream() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    /**
     * Stops playback and removes the view's children. Calling startVideoStream afterwards only
     * calls start and does not set the path again.
     */
    public void stopVideoStream() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.removeAllViews();
        }
    }
}
