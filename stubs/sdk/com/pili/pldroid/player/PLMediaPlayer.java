// Stand-in for the Pili PLDroidPlayer's media player (com.pili.pldroid.player.PLMediaPlayer), which
// no registry serves: the player that PLVideoTextureView plays through, over
// android.media.MediaPlayer, and the listener types it reports readiness, completion and errors to.
package com.pili.pldroid.player;

import android.media.MediaPlayer;

public class PLMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    /** errorCode: -2 invalid URL, -5 network IO error, -110 connection timeout, -1 unknown. */
    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    private final MediaPlayer mediaPlayer;

    public PLMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
}
