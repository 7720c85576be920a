/*
 * Completion listener that releases the player and, if its fileKey is still in instance.map,
 * removes it, stops progress callbacks and reports "stop" with 0, 0.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.media.MediaPlayer;

class GraffitiInstance$18 implements MediaPlayer.OnCompletionListener
{
    final  GraffitiInstance instance;
    final  String fileKey;

    GraffitiInstance$18(GraffitiInstance graffitiInstance, String s)
    {
        instance=graffitiInstance;
        fileKey=s;
    }


    @Override
    public void onCompletion(MediaPlayer paramMediaPlayer)
    {
        paramMediaPlayer.release();
        // If the key was already removed, only the release happens and no "stop" is reported.
        if (instance.map.containsKey(this.fileKey))
        {
            instance.map.remove(this.fileKey);
            instance.uploadHandler.removeCallbacks(instance.mRunnable);
            instance.mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
        }
    }
}
