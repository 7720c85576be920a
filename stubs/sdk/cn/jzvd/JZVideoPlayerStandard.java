// Stand-in for the JiaoZi standard video player (cn.jzvd.JZVideoPlayerStandard) of a customised
// fork no registry serves: JZVideoPlayer with a thumbnail shown until playback starts, a loading
// bar while the video opens, and the fork's members: a share button and an audio/video switch
// (hidden until asked for), a hook for the screen's MPSVideoPlayListener, and a seek lock.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JZVideoPlayerStandard extends JZVideoPlayer {

    public ImageView thumbImageView;
    public ProgressBar loadingProgressBar;
    public TextView shareBtn;
    public TextView mSwitch;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(GONE);
        addView(loadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        shareBtn = textButton(context, "分享");
        shareBtn.setPadding(16, 16, 16, 16);
        shareBtn.setVisibility(GONE);
        addView(shareBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        mSwitch = textButton(context, "音频");
        mSwitch.setVisibility(GONE);
        bottomContainer.addView(mSwitch, bottomContainer.getChildCount() - 1);
    }

    /** A hook for the screen's listener; the subclasses that report to it keep it. */
    public void setListener(MPSVideoPlayListener listener) {
    }

    public void setShareBtnVisible() {
        shareBtn.setVisibility(View.VISIBLE);
    }

    /** Shows the audio/video switch; isMp3 tells what the media offers first. */
    public void setSwitchVisibily(boolean isMp3) {
        mSwitch.setVisibility(View.VISIBLE);
    }

    /** Locks seeking: the seek bar only shows the progress. */
    public void seekForbidScorll() {
        progressBar.setEnabled(false);
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        thumbImageView.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        loadingProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        thumbImageView.setVisibility(GONE);
        loadingProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        thumbImageView.setVisibility(VISIBLE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        loadingProgressBar.setVisibility(GONE);
    }
}
