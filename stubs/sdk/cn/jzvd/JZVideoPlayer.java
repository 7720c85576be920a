// Stand-in for the JiaoZi video player view (cn.jzvd.JZVideoPlayer), from a customised fork no
// registry serves: a plain player over android.media.MediaPlayer (through JZMediaManager). The
// picture is drawn into a TextureView; the start button plays, pauses and resumes; a seek bar with
// the times shows the progress; full screen moves the view over the activity's content and
// backPress() brings it back. One view plays at a time. State changes go through the onState*
// hooks that subclasses extend.
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class JZVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TextureView.SurfaceTextureListener {

    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PREPARING_CHANGING_URL = 2;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** When true, the position of each URL is kept when playback stops and resumed next time. */
    public static boolean SAVE_PROGRESS = true;
    private static final String PROGRESS_PREFS = "JZVD_PROGRESS";

    /** The view that plays now, if any. */
    static JZVideoPlayer current;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_WINDOW_NORMAL;
    public Object[] dataSourceObjects;
    public int currentUrlMapIndex;
    /** A position in ms to start from, used once by the next start. */
    public long seekToInAdvance;

    public ImageView startButton;
    public TextView fullscreenButton;
    public SeekBar progressBar;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    public LinearLayout bottomContainer;
    protected TextureView textureView;
    private Surface surface;

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                showProgress(JZMediaManager.getCurrentPosition(), JZMediaManager.getDuration());
                handler.postDelayed(this, 300);
            }
        }
    };

    public JZVideoPlayer(Context context) {
        this(context, null);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        bottomContainer.setBackgroundColor(0x99000000);
        currentTimeTextView = timeText(context);
        progressBar = new SeekBar(context);
        progressBar.setOnSeekBarChangeListener(this);
        totalTimeTextView = timeText(context);
        fullscreenButton = textButton(context, "全屏");
        bottomContainer.addView(currentTimeTextView);
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomContainer.addView(totalTimeTextView);
        bottomContainer.addView(fullscreenButton);
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** A white word on the player whose clicks reach onClick. */
    TextView textButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(12, 8, 12, 8);
        button.setOnClickListener(this);
        return button;
    }

    private static TextView timeText(Context context) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setPadding(12, 0, 12, 0);
        t.setText(formatTime(0));
        return t;
    }

    public void setUp(String url, int screen, Object... objects) {
        setUp(new Object[]{url}, 0, screen, objects);
    }

    /** dataSourceObjects[defaultUrlMapIndex] is the URL or path to play; objects[0] the title. */
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        if (current == this) {
            releaseAllVideos();
        }
        this.dataSourceObjects = dataSourceObjects;
        this.currentUrlMapIndex = defaultUrlMapIndex;
        this.currentScreen = screen;
        onStateNormal();
    }

    String getCurrentUrl() {
        Object url = dataSourceObjects == null ? null : dataSourceObjects[currentUrlMapIndex];
        return url == null ? null : url.toString();
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (currentState == CURRENT_STATE_PLAYING) {
                JZMediaManager.pause();
                onStatePause();
            } else if (currentState == CURRENT_STATE_PAUSE) {
                JZMediaManager.start();
                onStatePlaying();
            } else if (currentState != CURRENT_STATE_PREPARING && currentState != CURRENT_STATE_PREPARING_CHANGING_URL) {
                startVideo();
            }
        } else if (v == fullscreenButton) {
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                backPress();
            } else {
                startWindowFullscreen();
            }
        }
    }

    /** Reports a user's action on the player (e.g. 3: pause pressed); nothing here listens to them. */
    public void onEvent(int type) {
    }

    /** Stops any other video and opens this one. */
    public void startVideo() {
        if (current != null && current != this) {
            releaseAllVideos();
        }
        current = this;
        if (surface != null) {
            JZMediaManager.setSurface(surface);
        }
        onStatePreparing();
        JZMediaManager.prepare(getCurrentUrl(), this);
    }

    void onPrepared() {
        if (current != this) {
            return;
        }
        long start = seekToInAdvance;
        seekToInAdvance = 0;
        if (start <= 0 && SAVE_PROGRESS) {
            start = progressPrefs().getLong(getCurrentUrl(), 0);
        }
        if (start > 0) {
            JZMediaManager.seekTo(start);
        }
        JZMediaManager.start();
        onStatePlaying();
    }

    public void onStateNormal() {
        currentState = CURRENT_STATE_NORMAL;
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        handler.removeCallbacks(progressTask);
        showProgress(0, 0);
    }

    public void onStatePreparing() {
        currentState = CURRENT_STATE_PREPARING;
        startButton.setVisibility(INVISIBLE);
    }

    /** Switches to another URL of the data source, going on from seekToInAdvance ms. */
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        currentState = CURRENT_STATE_PREPARING_CHANGING_URL;
        currentUrlMapIndex = urlMapIndex;
        this.seekToInAdvance = seekToInAdvance;
        JZMediaManager.prepare(getCurrentUrl(), this);
    }

    public void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void onStatePause() {
        currentState = CURRENT_STATE_PAUSE;
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void onStateAutoComplete() {
        long duration = JZMediaManager.getDuration();
        currentState = CURRENT_STATE_AUTO_COMPLETE;
        handler.removeCallbacks(progressTask);
        showProgress(duration, duration);
        if (SAVE_PROGRESS) {
            progressPrefs().edit().remove(getCurrentUrl()).apply();
        }
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void onStateError() {
        currentState = CURRENT_STATE_ERROR;
        handler.removeCallbacks(progressTask);
        JZMediaManager.release();
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /** The position in ms while playing or paused, else 0. */
    public long getCurrentPositionWhenPlaying() {
        if (current == this && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            return JZMediaManager.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        return current == this ? JZMediaManager.getDuration() : 0;
    }

    /** Moves this view over the whole content of its activity. */
    public void startWindowFullscreen() {
        Activity activity = activityOf(getContext());
        if (activity == null || currentScreen == SCREEN_WINDOW_FULLSCREEN || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        fullscreenButton.setText("退出");
    }

    private void exitFullscreen() {
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        normalParent = null;
        currentScreen = SCREEN_WINDOW_NORMAL;
        fullscreenButton.setText("全屏");
    }

    /** Leaves full screen if a player is in it; returns whether it did. */
    public static boolean backPress() {
        if (current != null && current.currentScreen == SCREEN_WINDOW_FULLSCREEN && current.normalParent != null) {
            current.exitFullscreen();
            return true;
        }
        return false;
    }

    /** Stops playback (keeping the position when SAVE_PROGRESS) and resets the playing view. */
    public static void releaseAllVideos() {
        JZVideoPlayer player = current;
        if (player != null) {
            if (SAVE_PROGRESS && player.getCurrentUrl() != null
                    && (player.currentState == CURRENT_STATE_PLAYING || player.currentState == CURRENT_STATE_PAUSE)) {
                player.progressPrefs().edit().putLong(player.getCurrentUrl(), JZMediaManager.getCurrentPosition()).apply();
            }
            backPress();
            current = null;
            player.onStateNormal();
        }
        JZMediaManager.release();
    }

    private SharedPreferences progressPrefs() {
        return getContext().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE);
    }

    private void showProgress(long position, long duration) {
        currentTimeTextView.setText(formatTime(position));
        totalTimeTextView.setText(formatTime(duration));
        progressBar.setProgress(duration > 0 ? (int) (position * 100 / duration) : 0);
    }

    static String formatTime(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            currentTimeTextView.setText(formatTime(progress * JZMediaManager.getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (current == this && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            JZMediaManager.seekTo(seekBar.getProgress() * JZMediaManager.getDuration() / 100);
            handler.post(progressTask);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (current == this) {
            JZMediaManager.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (current == this) {
            JZMediaManager.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
