/*
 * Playback progress tick: reports the player's position and duration as "play", then schedules
 * mRunnable on uploadHandler again after 100 ms.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$16 implements Runnable
{
    final  GraffitiInstance instance;

    GraffitiInstance$16(GraffitiInstance graffitiInstance)
    {
        instance=graffitiInstance;
    }


    @Override
    public void run()
    {
        instance.mOnGraffitiHandleListener.onMusicOperation("play", instance.mediaPlayer.getCurrentPosition(), instance.mediaPlayer.getDuration());
        // GraffitiInstance$17 first posts this callback and GraffitiInstance$18 removes it when
        // playback ends.
        instance.uploadHandler.postDelayed(instance.mRunnable, 100L);
    }
}
