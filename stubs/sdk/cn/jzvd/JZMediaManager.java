// Stand-in for the JiaoZi video player's media holder (cn.jzvd.JZMediaManager), from a customised
// fork no registry serves: the one android.media.MediaPlayer of the process, shared by the player
// views; the view that plays is JZVideoPlayer's current one. Its events reach that view on the
// main thread.
package cn.jzvd;

import android.media.MediaPlayer;
import android.view.Surface;

public class JZMediaManager {

    static MediaPlayer mediaPlayer;
    static boolean prepared;
    private static Surface surface;

    public static void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    static void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    static void seekTo(long ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) ms);
        }
    }

    static long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    static long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    static void setSurface(Surface s) {
        surface = s;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(s);
        }
    }

    /** Opens url for the player view; the view hears prepared, completion and error. */
    static void prepare(String url, final JZVideoPlayer player) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                player.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.onStateAutoComplete();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                player.onStateError();
                return true;
            }
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            player.onStateError();
        }
    }

    static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
