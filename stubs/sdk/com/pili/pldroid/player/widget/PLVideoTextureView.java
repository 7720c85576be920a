// Stand-in for the Pili PLDroidPlayer's texture video view
// (com.pili.pldroid.player.widget.PLVideoTextureView), which no registry serves: a FrameLayout
// holding a TextureView that android.media.MediaPlayer draws into. It shows the buffering
// indicator while the stream opens, rotates and scales the picture as asked, and reports readiness,
// completion and errors through the PLMediaPlayer listener types.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;

/**
 * Plays through the platform's android.media.MediaPlayer rather than Pili's own player, so the
 * device's platform player decides which formats and streams open and when buffering events
 * arrive. setVideoPath drops any earlier player but keeps a start() wish made before it. The
 * picture starts only after the asynchronous prepare finishes and start() has been asked for, in
 * either order.
 */
public class PLVideoTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private PLMediaPlayer player;
    private boolean prepared;
    private boolean startWanted;
    private View bufferingIndicator;
    private PLMediaPlayer.OnPreparedListener onPreparedListener;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;
    private int aspectRatio = PLVideoView.ASPECT_RATIO_FIT_PARENT;
    private int videoWidth;
    private int videoHeight;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Opens the stream or file at path; playback begins once it is ready and start() was called. */
    public void setVideoPath(String path) {
        boolean wanted = startWanted;
        release();
        startWanted = wanted;
        if (textureView.getParent() == null) {
            addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mediaPlayer = new MediaPlayer();
        player = new PLMediaPlayer(mediaPlayer);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                showBuffering(false);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (startWanted) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyAspectRatio();
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    showBuffering(false);
                }
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Pili's player reports its own error codes, but here they are derived from the
                // platform player's extra value: a timeout gives -110, an IO error -5, and a
                // malformed or unsupported stream -2. Any other platform failure, including one
                // whose extra is 0, comes out as -1.
                int code = extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? -110
                        : extra == MediaPlayer.MEDIA_ERROR_IO ? -5
                        : extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED ? -2
                        : -1;
                return reportError(code);
            }
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        if (path == null || path.length() == 0) {
            reportError(-2);
            return;
        }
        showBuffering(true);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            reportError(-5);
        } catch (RuntimeException e) {
            reportError(-2);
        }
    }

    public void start() {
        startWanted = true;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        startWanted = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        release();
        showBuffering(false);
    }

    /** Rotates the picture by degrees (0, 90, 180, 270). */
    public void setDisplayOrientation(int degrees) {
        textureView.setRotation(degrees);
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        applyAspectRatio();
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyAspectRatio();
            }
        });
    }

    /** Sizes the picture in this view by the aspect-ratio mode and the video's size. */
    private void applyAspectRatio() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float ratio = aspectRatio == PLVideoView.ASPECT_RATIO_16_9 ? 16f / 9
                : aspectRatio == PLVideoView.ASPECT_RATIO_4_3 ? 4f / 3
                : (float) videoWidth / videoHeight;
        int width;
        int height;
        if (aspectRatio == PLVideoView.ASPECT_RATIO_ORIGIN) {
            width = videoWidth;
            height = videoHeight;
        } else if ((aspectRatio == PLVideoView.ASPECT_RATIO_PAVED_PARENT) == (w > h * ratio)) {
            width = w;
            height = Math.round(w / ratio);
        } else {
            height = h;
            width = Math.round(h * ratio);
        }
        textureView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    private boolean reportError(int code) {
        showBuffering(false);
        prepared = false;
        return onErrorListener != null && onErrorListener.onError(player, code);
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWanted = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
