/*
 * Extends the standard JZ video player so a page can be told when playback starts, through a
 * VideoPlayListener set with setListener.
 */
package com.ralrano.model.mobiletask;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

public class MoblieTaskJZVideoPlayerStandard extends JZVideoPlayerStandard {
    private VideoPlayListener mListener;

    public MoblieTaskJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MoblieTaskJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(VideoPlayListener listener){
        mListener = listener;
    }

    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
    }
    @Override
    public void startVideo() {
        // The listener runs after super.startVideo and only if one was set; without one nothing
        // extra happens.
        super.startVideo();
        if(mListener != null){
            mListener.startVideoPlay();
        }

    }
}
