/*
 * Prepared-listener that seeks to the requested position, starts playback and starts the progress
 * updates.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.media.MediaPlayer;

class GraffitiInstance$17 implements MediaPlayer.OnPreparedListener
{
    final  GraffitiInstance instance;
    final float position;

    GraffitiInstance$17(GraffitiInstance graffitiInstance, float f)
    {
        instance=graffitiInstance;
        position=f;
    }


    @Override
    public void onPrepared(MediaPlayer paramMediaPlayer)
    {
        // The float position is truncated, so 1500.9 seeks to 1500.
        paramMediaPlayer.seekTo((int)this.position);
        paramMediaPlayer.start();
        instance.mOnGraffitiHandleListener.onMusicOperation("play", instance.mediaPlayer.getCurrentPosition(), instance.mediaPlayer.getDuration());
        // Posted with no delay, so the first progress tick follows right after the "play" report.
        instance.uploadHandler.post(instance.mRunnable);
    }
}
