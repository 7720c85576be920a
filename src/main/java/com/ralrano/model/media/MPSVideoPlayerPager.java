/*
 * Plays one course video or audio file full screen, picks which form of the address to play, and
 * reports how far the learner got. onCreate reads the launch extras, builds the player and its
 * callbacks, then either plays an MP3-only item at once or runs checkUrl. checkUrl chooses a path:
 * a local file, which may be decrypted first; a transcode lookup; or background probes for a
 * ".gkpm3u8" variant and an ".mp3" variant. Probe results come back through myHandler, and every
 * chosen path ends in callToPlay. callToPlay offers to resume from a position saved under
 * mSaveKey. Progress is turned into a percentage by updateRato, which sends it when the page
 * pauses and when playback completes.
 */
package com.ralrano.model.media;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.MPSVideoPlayListener;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.ShareModel;
import ralrano.core.utils.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that hosts a JZVideoPlayerStandard. It handles its own back-button clicks through
 * onClick and forwards the player's share, completion, watermark, audio-switch and pause/play
 * events through an anonymous MPSVideoPlayListener.
 */
public class MPSVideoPlayerPager extends AppCompatActivity implements View.OnClickListener
{
	private final String TAG = MPSVideoPlayerPager.class.getSimpleName();

	private String userTaskId;

	private JZVideoPlayerStandard jzVideoPlayerStandard;
	/**
	 * Read with a default of true, so a local file is treated as encrypted unless the launcher
	 * passes false.
	 */
	private boolean shouldEncryptVideo;
	private String videoUrl = null;
	private String playType = null;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private String noticeId;


	private ImageView goBack;
	private ImageView mMP3Icon;
	private Animation operatingAnim;
	private String taskId;
	private VolleyRequestHelper mRequestHelper;

	/**
	 * Progress percentage the task already had at launch; a smaller newly measured value is not
	 * sent over it.
	 */
	private int currentRatio;
	private boolean updateRatioAble;
	/**
	 * Value actually sent to the server: the measured ratio, or currentRatio in the open-class
	 * branch when the measurement is lower.
	 */
	private int submitRatio;
	private int updateRatio;

	private final String DEVICE_MODEL = Build.MODEL;
	/**
	 * Message codes shared by myHandler and the two probe threads; each probe sends exactly one
	 * ENABLE or DISABLE code per run.
	 */
	private final int UPDATE_RATIO = 2;

	public final int GKPM3U8_ENABLE = 3;
	public final int GKPM3U8_DISABLE = 4;
	public final int MP3_ENABLE = 5;
	public final int MP3_DISABLE = 6;

	/**
	 * Preference key for the saved play position, made of user id, domain, user task id and video
	 * URL, so each user, domain, task and video keeps its own resume point.
	 */
	private String mSaveKey = null;
	/**
	 * Address last handed to initMedia; switchVideo uses it to return from the MP3 track to the
	 * stream that was actually chosen.
	 */
	public String realPath;
	/**
	 * Saved resume position in milliseconds; set to -1 after the user picks restart in the resume
	 * dialog.
	 */
	private long mSeekToTime = 0L;
	boolean isOlnyMP3;
	boolean isOpenClass;

	private boolean shareable = false;
	private ShareModel shareModel = null;

	private Bundle bundle = null;
	private String showname;

	private boolean mIsFireTask;



	/**
	 * Created without an explicit Looper while the activity is built, so it runs on the main
	 * thread; the probe threads post here so that player calls happen on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_RATIO:
					{
						updateRato(false);
					}
					break;
				case GKPM3U8_ENABLE:
					{
						// The ".gkpm3u8" probe answered HTTP 200, so that variant is played
						// instead of the plain address.
						callToPlay(videoUrl + ".gkpm3u8");
					}
					break;
				case GKPM3U8_DISABLE:
					{
						// Probe failed, returned another status or threw, so the address is played
						// unchanged.
						callToPlay(videoUrl);
					}
					break;
				case MP3_ENABLE:
					{
                        // An ".mp3" twin exists, so the player shows its control for switching to
                        // audio.
                        jzVideoPlayerStandard.setSwitchVisibily(true);
					}
					break;
				// Nothing happens when no MP3 exists; the switch control is only ever shown by
				// MP3_ENABLE.
				case MP3_DISABLE:
					{

					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * initData must run before initUI, because initUI reads isOlnyMP3, shareable, updateRatioAble
	 * and isOpenClass. An MP3-only item is played straight from videoUrl with the rotating cover
	 * shown, with no probes and no resume dialog; anything else goes through checkUrl.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_pager);

        initData();
        initUI();

        if(isOlnyMP3) {
            jzVideoPlayerStandard.setUp(videoUrl,0,"");
            jzVideoPlayerStandard.startButton.performClick();
            jzVideoPlayerStandard.fullscreenButton.setVisibility(View.GONE);
            mMP3Icon.setVisibility(View.VISIBLE);
            mMP3Icon.startAnimation(operatingAnim);
        }else{
            checkUrl();
        }

    }

    private void initData()
    {
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		bundle = getIntent().getExtras();
		// The same extra is read again inside updateRato to decide how progress is reported.
		isOpenClass = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
		if (null != bundle) {
			videoUrl = bundle.getString("video_url");
			playType = bundle.getString("play_type");
			taskId = bundle.getString("task_id");
			mIsFireTask = bundle.getBoolean("task_is_fire");
			userTaskId = bundle.getString("user_task_id");
			currentRatio = bundle.getInt("current_ratio");
			updateRatioAble = bundle.getBoolean("update_ratio_able", false);
			shouldEncryptVideo = bundle.getBoolean("should_encrypt_video", true);
            isOlnyMP3 = bundle.getBoolean("only_mp3", false);
			shareable = bundle.getBoolean("share_able");
			noticeId = bundle.getString("notice_id");

			shareModel = (ShareModel) bundle.getSerializable("share_entity");

            String uid = Preferences.getString("u_id", "");
            String domain = AppConfig.getDomain();

			// For these two packages the encrypted-stream extension is rewritten to plain ".m3u8"
			// before the save key is built, so resume keys use the rewritten address.
			if (AppConfig.getPackage().equals(AppConfig.LZ_PACKAGE) ||
					AppConfig.getPackage().equals(AppConfig.ZJ_PACKAGE)) {
				videoUrl = videoUrl.replace(".gkpm3u8", ".m3u8");
			}

            // Built before the user task id is shortened below, so the key holds the full id as
            // received. For example, an id "a;b" gives a key containing "a;b", while requests use
            // "b".
            mSaveKey = uid + domain + userTaskId + videoUrl;

            // An id with a semicolon keeps only its second part, so "x;42" becomes "42"; an id
            // with nothing after the semicolon throws and is left as it was.
            try {
                if (!GeneralTools.isEmpty(userTaskId)) {
                    if (userTaskId.contains(";")) {
                        userTaskId = userTaskId.split(";")[1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initUI()
    {
        mFormatBuilder = new StringBuilder();
        // Shared by formatTime, which clears the builder before each use.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        goBack = (ImageView)findViewById(R.id.plan_back);
		mMP3Icon = (ImageView) findViewById(R.id.courseImg_mp3);
        if(isOlnyMP3){
            mMP3Icon.setVisibility(View.VISIBLE);
        }else {
            mMP3Icon.setVisibility(View.GONE);
        }
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.auto_rotation_play);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

        jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
        // The real name is preferred for the watermark, and the account name is used when it is
        // empty.
        String accountname = Preferences.getString("account_name", "");;
        String real = Preferences.getString("real_name", "");
        if(GeneralTools.isEmpty(real)){
            real = accountname;
        }
        showname = real;
        // With the watermark option on, the text becomes "account-organisation", cut to a width of
        // 26 units where a Chinese character counts 2 and any other counts 1. For example, 14
        // Chinese characters reach 28 at the 14th, so the first 13 are kept and "..." is appended.
        if(AppConfig.isMIHasWaterMark()){
            String text = accountname + "-" + Preferences.getString("user_org_name", "");
            int count = 0;
            for(int i = 0; i < text.length(); i++){
                char temp = text.charAt(i);
                if(GeneralTools.isChinese(temp)){
                count = count + 2;
                } else {
                    count = count + 1;
                }
                if(count > 26){
                    text = text.substring(0,i) + "...";
                    break;
                }
            }
            showname = text;
        }
        goBack.setOnClickListener(this);

        if(shareable){
            jzVideoPlayerStandard.setShareBtnVisible();
        }

        // For these three packages, seeking is blocked while progress is being tracked, the item
        // is not an open class and the task is below 100%, so a learner cannot skip ahead to
        // finish.
        if((AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE) || AppConfig.XMZ_PACKAGE.equals(AppConfig.getPackage()) ||AppConfig.SIMO_PACKAGE.equals(AppConfig.getPackage()))
                && updateRatioAble && !isOpenClass && currentRatio < 100){
            jzVideoPlayerStandard.seekForbidScorll();
        }

        MPSVideoPlayListener mListener = new MPSVideoPlayListener() {
            @Override
            public void clickShareBtn() {
                Intent intent;
                intent = new Intent(MPSVideoPlayerPager.this, VideoSharePager.class);
                // The position is stored in seconds (milliseconds divided by 1000). It is added to
                // the same bundle this page received, so the share page gets all the original
                // extras too.
                bundle.putLong("share_video_curpos",jzVideoPlayerStandard.getCurrentPositionWhenPlaying() / 1000);
                bundle.putString("share_video_url", videoUrl);
                bundle.putString("share_notice_id", noticeId);
                bundle.putSerializable("share_entity", shareModel);
                intent.putExtras(bundle);
                startActivity(intent);
                MPSVideoPlayerPager.this.finish();
            }
            @Override
            public void videoAutoComlete() {
                // Completion resets the saved position to 0, so the next open starts without the
                // resume dialog, and then reports 100%.
                Preferences.getVideoPlayPreferences().edit().putLong(mSaveKey, 0L).commit();
                updateRato(true);
            }
            @Override
            public void addUserMark() {
               // Every call adds another watermark TextView on top of the one added when the page
               // was set up.
               addNameMark();

            }
            @Override
            public void switchMP3() {
                // The audio starts 900 ms before the video position so the listener hears a little
                // overlap; it is played from videoUrl plus ".mp3", which is the address the MP3
                // probe checked.
                long mseek = jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
                JZVideoPlayerStandard.backPress();
                JZVideoPlayerStandard.releaseAllVideos();
                jzVideoPlayerStandard.setUp(videoUrl+".mp3",0,"");
                jzVideoPlayerStandard.seekToInAdvance = mseek - 900;
                jzVideoPlayerStandard.startButton.performClick();
                jzVideoPlayerStandard.fullscreenButton.setVisibility(View.GONE);
                mMP3Icon.setVisibility(View.VISIBLE);
            }

            @Override
            public void switchVideo() {
                long mseek = jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
                JZVideoPlayerStandard.backPress();
                JZVideoPlayerStandard.releaseAllVideos();
                // Goes back to realPath rather than videoUrl, so any ".gkpm3u8" or transcoded
                // address chosen earlier is kept.
                jzVideoPlayerStandard.setUp(realPath,0,"");
                jzVideoPlayerStandard.seekToInAdvance = mseek - 900;
                jzVideoPlayerStandard.startButton.performClick();
                mMP3Icon.clearAnimation();
                mMP3Icon.setVisibility(View.GONE);
                jzVideoPlayerStandard.fullscreenButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void pauseVideo() {
                // The rotating cover stops and restarts with playback only while it is visible,
                // that is, in audio mode.
                if( mMP3Icon.getVisibility() == View.VISIBLE){
                    mMP3Icon.clearAnimation();
                }
            }

            @Override
            public void playingVideo() {
                if( mMP3Icon.getVisibility() == View.VISIBLE) {
                    mMP3Icon.startAnimation(operatingAnim);
                }
            }


        };
        // The watermark is added once here, after the listener is set.
        jzVideoPlayerStandard.setListener(mListener);
        // 加水印 姓名
        addNameMark();

    }

    /**
     * Puts the name text at the right edge, vertically centred, over the whole content view. Any
     * error while building it is swallowed, so the page still plays without a watermark.
     */
    private final void addNameMark(){
        try {
            ViewGroup vp = (ViewGroup) findViewById(android.R.id.content);//获取根视图。
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设定水印使用给定的布局。
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;//设置布局的位置，右侧垂直居中。
            lp.setMargins(0, 0, GeneralTools.dip2px(this, 10), 0);//距离右边边距为10dp。
            TextView textView = new TextView(this);//新建一个显示文本的组件
            textView.setText(showname);//设置组件要显示的内容为用户名。
            textView.setTextSize(14);//设置字号大小为14sp。
            textView.setTextColor(Color.parseColor("#8003a3ff"));//设置颜色。
            vp.addView(textView, lp);//将组件对象添加到根视图上，设置组件使用的布局。
        } catch (Throwable e) {
        }
    }

    /**
     * Starts the MP3 probe for every non-empty address, then branches on playType; a playType that
     * is neither "local" nor "network" starts no playback.
     */
    private void checkUrl(){
        if ("".equals(videoUrl.toString().trim())) {
            Toast.makeText(getApplicationContext(), "视频地址错误", Toast.LENGTH_SHORT).show();
            finish();
        } else {

                isUrlAvailableMp3(videoUrl + ".mp3", myHandler);

            // Local files are decrypted in place at most once, as tracked by GeneralTools'
            // decrypted status, before playing.
            if ("local".equals(playType)) {

                Log.v("sample", "play local video");
                if (shouldEncryptVideo) {
                    if (!TextUtils.isEmpty(videoUrl)) {
                        boolean hasDecrypt = GeneralTools.hasDecrypted(MPSVideoPlayerPager.this, videoUrl);
                        if (!hasDecrypt) {
                            GeneralTools.setDecryptedStatus(MPSVideoPlayerPager.this, videoUrl, EncryptUtil.decryptVideo(videoUrl));
                        }
                    }
                }
                callToPlay(videoUrl);

            } else if ("network".equals(playType)) {

                // With no network, a one-button dialog is shown and the page closes when it is
                // confirmed, so playback is never tried.
                if (!GeneralTools.isNetworkConnected()) {
                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.common_network_disable);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();

                } else {
                    // 默认使用gkpm3u8点播视频，直播视频在播放时在判断处理
                    if (DEVICE_MODEL.equals("Lenovo K900")) {

                        // 联想K900播放gkpm4视频，需要对文件进行特殊处理
                        if (videoUrl != null && videoUrl.toLowerCase().endsWith(".mp4")) {
                            callToPlay(videoUrl + ".gkpmp4");
                        } else {
                            callToPlay(videoUrl);
                        }

                    } else {
                        // Packages of this kind first ask the server for a transcoded copy; the
                        // other packages probe for the ".gkpm3u8" variant.
                        if (AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {

                            checkVideoTranscodeStatus(videoUrl);

                        } else {

                            // This one fixed address is played as given without probing.
                            if (videoUrl.equals("http://media-bucket.example/3EE897306E36F6FD.mp4")) {
                                callToPlay(videoUrl);
                            } else {
                                isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * Asks the server's transcode-status endpoint about the URL. A reply whose detail.items has at
     * least two entries, and whose second entry's "key" and detail's "res_domain" are both
     * non-empty, is played as domain plus key. Every other outcome, including a request error,
     * falls back to the ".gkpm3u8" probe.
     */
    private void checkVideoTranscodeStatus(final String videoUrl) {
        Log.v("tbp", "check video url:" + videoUrl);

        if (GeneralTools.isEmpty(videoUrl)) {
            Toast.makeText(getApplicationContext(), "视频地址错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("tbp", "check video res:" + response);

                if (response != null && response.optJSONObject("detail") != null) {
                    JSONObject detailObj = response.optJSONObject("detail");
                    JSONArray items = detailObj.optJSONArray("items");
                    if (items != null && items.length() >= 2) {
                        // Index 1 is the second item; the first item in the list is never used.
                        JSONObject transcodeObj = items.optJSONObject(1);
                        String videoKey = transcodeObj.optString("key");
                        String videoDomain = detailObj.optString("res_domain");

                        if (!GeneralTools.isEmpty(videoKey) && !GeneralTools.isEmpty(videoDomain)) {
                            callToPlay(videoDomain + videoKey);
                        } else {
                            isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
                        }

                    } else {
                        isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
                    }

                } else {
                    isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
                }

            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {

                    }
                }

                isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
            }
        };

        // If encoding fails, encodeUrl stays null and the string "null" is appended to the query.
        String encodeUrl = null;
        try {
            encodeUrl = URLEncoder.encode(videoUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = AppConfig.getHost() + "material/transcode-status/?url=" + encodeUrl;
        mRequestHelper.getJSONObject4Get(url, 180000, true, success, error);

    }


    /**
     * Both resume checks and every playback path meet here.
     */
    private void callToPlay(String path) {
        // A probe or transcode reply can come after the user has left; a finishing page starts
        // neither playback nor the resume dialog.
        if (isFinishing()) {
            return;
        }
        try {
            // A position may have been stored as an int, and reading it as a long throws
            // ClassCastException, so it is read again as an int.
            mSeekToTime = Preferences.getVideoPlayPreferences().getLong(mSaveKey, 0L);
        } catch (java.lang.ClassCastException e) {
            mSeekToTime = Preferences.getVideoPlayPreferences().getInt(mSaveKey, 0);
        }
        // Positions under one second are treated as no progress and playback starts from zero.
        if (mSeekToTime >= 1000L) {
            showPlayPositionAlert(path);
        } else {
            initMedia(path, false);
        }
    }

    /**
     * With isSeek the player jumps to 900 ms before the saved point, for example 65000 becomes
     * 64100. Without it, playback starts at 0 and the player's SAVE_PROGRESS flag is cleared.
     */
    private void initMedia(String path, boolean isSeek) {
        realPath = path;
        jzVideoPlayerStandard.setUp(path, 0, "");
        if (isSeek) {
            jzVideoPlayerStandard.seekToInAdvance = mSeekToTime - 900;
        } else {
            jzVideoPlayerStandard.seekToInAdvance = 0L;
            jzVideoPlayerStandard.SAVE_PROGRESS = false;
        }
        jzVideoPlayerStandard.startButton.performClick();
    }

    /**
     * Both buttons dismiss the dialog and start the same path; they differ only in whether the
     * saved position is used.
     */
    public void showPlayPositionAlert(final String path) {
        final String formatTime = formatTime(mSeekToTime);

        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.continue_watch_title);
        builder.setMessage(String.format(getString(ralrano.core.R.string.continue_watch_message), formatTime));
        builder.setOnPositiveClickListener(ralrano.core.R.string.continue_watch, new MPSAlertInterface.PositiveClickListener() {
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                initMedia(path, true);
            }
        });
        builder.setOnNegativeClickListener(ralrano.core.R.string.continue_watch_restart, new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                initMedia(path, false);
                mSeekToTime = -1;
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns milliseconds into "MM:SS", or "HH:MM:SS" once there is at least an hour. For example,
     * 3725000 gives 3725 s, which shows as "01:02:05", and 125000 shows as "02:05".
     */
    private String formatTime(long time) {
        long secTotal = time / 1000;
        long seconds = secTotal % 60;
        long minutes = (secTotal / 60) % 60;
        long hours = secTotal / 3600;
        // The builder must be emptied before each call, or the formatter would append to the text
        // from the last call.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Sends submitRatio with a PUT to the user-task endpoint. Success tells the home search and
     * task listeners, when they are registered, and clears any pending ratio for this task.
     * Failure stores the ratio as pending with NetStateService. In both cases a completion call
     * closes the page only after the reply.
     */
    private void submitRatio(final boolean isComlete)
    {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ratio", String.valueOf(submitRatio));
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {

                    // The home list is refreshed even when taskId is empty.
                    OnTaskRefreshListener listener2 = MPSHomeSearchPager.listeners.getListener();
                    if (null != listener2) {
                        listener2.onTaskRefresh();
                    }

                    if (!GeneralTools.isEmpty(taskId)) {
                        OnSingleTaskChangedListener listener = MPSTaskFragment.listeners.getListener();
                        if (null != listener) {
                            if (mIsFireTask) {
                                listener.onSingleTaskConfigChanged(false, true, submitRatio, userTaskId);
                            } else {
                                listener.onSingleTaskChanged(taskId);
                            }
                        }
                    }

                    NetStateService.removePendingRatio(userTaskId);

                }


                if (isComlete) {
                    finish();
                }

            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The value is recorded under userTaskId; nothing here sends it again.
                NetStateService.putPendingRatio(userTaskId, submitRatio);
                if (isComlete)
                {
                    finish();
                }
            }
        };

        String httpUrl = AppConfig.getHost() + "notification/user-task/" + userTaskId + "/";
        mRequestHelper.getJSONObject4Put(httpUrl, params, 180000, true, success, error);
    }

    /**
     * Double taps within GKUtils' fast-click window are ignored.
     */
    @Override
    public void onClick(View v)
    {
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == goBack)
        {
            finish();
        }
    }

    /**
     * Works out progress as a percentage of the duration minus the last 10 seconds, then treats 95
     * or more as 100. For example, with a duration of 300000 and position 280000,
     * 280000*100/290000 gives 96, which becomes 100. Any exception, including division by a zero
     * duration, is caught and logged, so nothing is sent and the page stays open.
     */
    protected void updateRato(boolean isComlete)
    {
		try {
			if (isComlete) {
				updateRatio = 100;
			} else {
                // Videos shorter than 10 seconds use their whole length, because subtracting 10
                // seconds would give zero or less.
                int duration;
                if((int)jzVideoPlayerStandard.getDuration()<10*1000){
                    duration = (int)jzVideoPlayerStandard.getDuration();
                } else {
                    duration = (int)jzVideoPlayerStandard.getDuration()-10*1000;
                }

				long position = jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
                updateRatio = (int) (position * 100 / duration);
				if (updateRatio >= 95) {
					updateRatio = 100;
				}
			}
            // If progress is not tracked, only a completion call does anything, and it just closes
            // the page.
            if (updateRatioAble)
            {
				if (AppConfig.isHasOpenClass()) {

					// In the open-class branch submitRatio never drops below currentRatio, so
					// course-detail launches always send a value.
					if (updateRatio >= currentRatio) {
						submitRatio = updateRatio;
					} else {
						submitRatio = currentRatio;
					}
					int courseId = bundle.getInt("courseId", 0);
					int sectionId = bundle.getInt("sectionId", 0);
					int sectionOrder = bundle.getInt("sectionOrder", 0);
                    boolean value = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
                    // Launches from the course catalog report through LogicUtils with course,
                    // section and order ids; the catalog view is refreshed only on success, and
                    // completion closes the page either way.
                    if (value) {

						LogicUtils util = LogicUtils.getInstance();

						Map<String, Object> param = new HashMap<String, Object>();
						param.put("course", courseId);
						param.put("section_id", sectionId);
						param.put("section_order", sectionOrder);
						param.put("ratio", submitRatio);
						util.submitCustomRatio(param, new OnSubmitCustomRatioCallback() {
							@Override
							public void onSubmitSuccess() {
								OnCourseDetailRefreshListener listener = SBCourseCatalogFragment.listeners.getListener();
								if (null != listener) {
									listener.onCourseDetailRefresh();
								}

								if (isComlete) {
									finish();
								}
							}

							@Override
							public void onSubmitFailed() {
								if (isComlete) {
									finish();
								}
							}
						});
					} else {
						// Otherwise a lower measurement is not sent; completion still closes the
						// page.
						if (updateRatio >= currentRatio) {
							submitRatio = updateRatio;
							submitRatio(isComlete);
						} else if (isComlete) {
							finish();
						}
					}

				} else {
					if (updateRatio >= currentRatio) {
						submitRatio = updateRatio;
						submitRatio(isComlete);
					} else if (isComlete) {
						finish();
					}
				}
            } else if (isComlete) {
				finish();
			}

        } catch (Exception e) {
			e.printStackTrace();
		}

    }

    /**
     * Runs one HTTP request on a new thread and reports the result through the handler. Status 200
     * means GKPM3U8_ENABLE; any other status, or any exception such as a bad URL, means
     * GKPM3U8_DISABLE.
     */
    private void isUrlAvailable(final String url, final Handler handler) {
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() != 200) {
                        if (handler != null) {
                            handler.sendEmptyMessage(GKPM3U8_DISABLE);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(GKPM3U8_ENABLE);
                        }
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendEmptyMessage(GKPM3U8_DISABLE);
                    }
                }
            }
        }.start();
    }

    /**
     * The same check as isUrlAvailable, but for the ".mp3" variant, sending the MP3 codes.
     */
    private void isUrlAvailableMp3(final String url, final Handler handler) {
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() != 200) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MP3_DISABLE);
                        }
                    } else {

                        if (handler != null) {
                            handler.sendEmptyMessage(MP3_ENABLE);
                        }
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MP3_DISABLE);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // The activity handles the back press only when the player does not, for example when it
        // is not leaving full screen.
        if (!JZVideoPlayerStandard.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * The current position is saved so the resume dialog can offer it next time, progress is
     * reported without completing, and then all players are released after super.onPause.
     */
    @Override
    protected void onPause() {
        // 播放中退出，保存当前播放时间
        long _mPositionWhenPaused = (int) jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
        // A zero position, for example before playback starts, does not overwrite a saved point.
        if (_mPositionWhenPaused > 0) {
            Preferences.getVideoPlayPreferences().edit().putLong(mSaveKey, _mPositionWhenPaused).commit();
        }

        updateRato(false);

        if( mMP3Icon.getVisibility() == View.VISIBLE) {
            mMP3Icon.startAnimation(operatingAnim);
        }

        super.onPause();

        JZVideoPlayerStandard.releaseAllVideos();
    }


}
