package com.obnelor.talklive.easylive.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;

public class VideoViewFactory {
    /** A view the engine renders a video stream into. */
    public static SurfaceView CreateRendererView(Context context) {
        return RtcEngine.CreateRendererView(context);
    }
}
