/*
 * Drives a live classroom screen built on three helpers: GraffitiInstance for the shared
 * whiteboard and web courseware, IMHelper for group membership, chat and relayed commands, and
 * EasyLiveHelper for audio and video. onCreate reads the room agreement and may check a room
 * password. enterRoom then runs initData, initListener and toolsMenu in that order, because the
 * menu is built from the role fields that initData fills. Helper callbacks arrive through the
 * listener interfaces implemented here and switch to the UI thread before touching views. Local
 * clicks and remote commands both change shared fields: the member list, per-user operation flags,
 * current file and page, and the chat list.
 */
package com.quasaro.qclasssdk.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.ClockBean;
import com.obnelor.graffitiview.command.RaiseHandCommand;
import com.obnelor.graffitiview.graffitiHandleInterface.OnCheckFileHashListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetTextBookStateListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGraffitiHandleListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnUpLoadTextBookListener;
import com.obnelor.graffitiview.graffitiViewDraw.GraffitiInstance;
import com.obnelor.graffitiview.interfaces.OnWBModeChangedListener;
import com.obnelor.graffitiview.interfaces.OnWebClickListener;
import com.obnelor.graffitiview.view.DrawableWebView;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.obnelor.talklive.easylive.interfaces.OnDragFrameLayoutClickListener;
import com.obnelor.talklive.easylive.interfaces.OnListHandlerListener;
import com.obnelor.talklive.easylive.view.DragFrameLayout;
import com.obnelor.talklive.imsdk.base.IMHelper;
import com.obnelor.talklive.imsdk.bean.ChatMsgBean;
import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;
import com.obnelor.talklive.imsdk.bean.FileInfo;
import com.obnelor.talklive.imsdk.interfaces.OnIMCommandListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMHistoryListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMListener;
import com.quasaro.qclasssdk.Constants;
import com.quasaro.qclasssdk.PromotedActionsLibrary;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.adapter.CatalogListAdapter;
import com.quasaro.qclasssdk.adapter.ChatHistoryAdapter;
import com.quasaro.qclasssdk.adapter.EmojiAdapter;
import com.quasaro.qclasssdk.adapter.OperationMenuAdapter;
import com.quasaro.qclasssdk.adapter.QuickAnswersAdapter;
import com.quasaro.qclasssdk.adapter.SortMemberAdapter;
import com.quasaro.qclasssdk.bean.ChatMsgBodybean;
import com.obnelor.talklive.imsdk.bean.MemberInfo;
import com.quasaro.qclasssdk.bean.OperationMenuBean;
import com.quasaro.qclasssdk.bean.ShareScreenInfoBean;
import com.obnelor.talklive.imsdk.bean.ReconnectIMBean;
import com.quasaro.qclasssdk.bean.SortMemberBean;
import com.quasaro.qclasssdk.bean.UploadFileReultBean;
import com.quasaro.qclasssdk.bean.RemarksInfoBean;
import com.quasaro.qclasssdk.fragment.VideoTextureFragment;
import com.quasaro.qclasssdk.interfaces.OnLikeListener;
import com.quasaro.qclasssdk.utils.DensityUtil;
import com.quasaro.qclasssdk.utils.FileUtil;
import com.quasaro.qclasssdk.utils.LogUtil;
import com.quasaro.qclasssdk.utils.SpUtils;
import com.quasaro.qclasssdk.utils.sort.CharacterParser;
import com.quasaro.qclasssdk.utils.sort.PinyinComparator;
import com.quasaro.qclasssdk.utils.sort.SortUtils;
import com.quasaro.qclasssdk.view.ClearEditText;
import com.quasaro.qclasssdk.view.ShaderProgressBar;
import com.quasaro.qclasssdk.view.TimerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 课堂
 */

public class ClassroomActivity extends AppCompatActivity implements View.OnClickListener, OnGraffitiHandleListener, OnWBModeChangedListener, OnListHandlerListener, OnIMListener, OnLikeListener {

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    /**
     * Room agreement string. It is the launching intent's data URI as text, or else its
     * "agreement" extra. It is handed to IMHelper, EasyLiveHelper and GraffitiInstance at init and
     * is also used to look up the room password.
     */
    private String agreement;
    /**
     * Host-only account-lock toggle from the settings dialog. Each flip is sent through
     * IMHelper.lockUserAccount as 1 (locked) or 0.
     */
    boolean isAccountLocked;
    /**
     * Id of the user whose operation menu was opened last. onIMUserLeaveGroup compares it with a
     * leaving user's id to close a menu aimed at someone who is gone.
     */
    private String mOperatedUserId;

    private LinearLayout mLlView;
    private RelativeLayout mRlMember;
    private RelativeLayout mRlDialogue;
    private ImageView mIvEmoji;
    private Button mBtnSend;
    LinearLayout mLlVideoIndicator;
    TextView mTvNameIndicator;
    private LinearLayout mLlDivide;
    private FrameLayout mLlWhiteboard;
    private LinearLayout mLlBelowVideo;
    private FrameLayout mImageWhiteBoard;
    private RelativeLayout mGrffitiLayout;
    private LinearLayout mTextLayout;
    private View mViewMember;
    private View mViewDialogue;
    private RelativeLayout mRlVideoIndicator;
    private ListView mLvMember;
    TextView mTvMemberNumber;
    private LinearLayout mDmLayout;
    private ClearEditText mFilterEdit;
    private FrameLayout mDm;
    TimerView mTimerView;
    ListView mLvChatMember;

    Dialog dialog;
    private TextView mTvMessage;
    ImageView mIvMessage;
    /**
     * While true, timerHandler stops rescheduling its one-second tick. setTimerDate clears it
     * whenever it restarts the tick.
     */
    private boolean isPaused;

    /**
     * Elapsed class time in seconds. updateView adds one per timer tick and formats the result.
     */
    long timeusedinsec;
    int mMemberNumber;
    int mUserID;
    int mHostID;
    /**
     * Uid of the last remote stream that onFirstRemoteVideoDecoded bound to the large container.
     */
    int mRemoteStreamUid;
    private String mGroupId;
    Gson mGson;
    /**
     * Id of the current anchor. It starts as mHostID in initData and moves with "changehost"
     * commands. Member-list adapters copy it so they can mark the anchor row.
     */
    int mAnchorID;
    boolean mAnchor;
    /**
     * Toggled by multiVideoWindowsChange. When true, the local video container fills the screen
     * and the whiteboard and remote panes are hidden.
     */
    private boolean localMainViewFlag;
    private LinearLayout mAllView;

    /**
     * Whether the timer bar is on screen. setAnimatorSet flips it only when its slide animation
     * ends, so during an animation it still holds the old state.
     */
    boolean isTimerShow = true;

    /**
     * Ids of members of type 2, with the local user's id moved to index 0 when present. It backs
     * the video indicator rows, and mCurrentMultiVideoNum indexes into it to pick which stream
     * goes into the local container.
     */
    ArrayList<String> mUserIdLists;
    private boolean mVideoStreamShow;
    private boolean mVideofullscreenflag;
    FrameLayout mFlRemoteVideoViewContainer;
    /**
     * Width of every small video pane, set once in initView. Heights derive from it at 3:4, so a
     * 480 px width gives 360 px panes.
     */
    private int mRemoteVideoContainerWidth;
    LinearLayout mLlRemoteVideoContainer;

    /**
     * Time of the last tap on the remote video pane, used to spot a second tap within 300 ms.
     */
    private long mRemoteClickLastTime;

    /**
     * True while the timer-bar animation runs. setAnimatorSet refuses to start a second one until
     * the listener clears it.
     */
    boolean isAnimatorPlay;
    /**
     * Set by "limittalk"/"allowtalk" commands that target this user or everyone (-1). While set,
     * sendChatMsg rejects messages from every user type except 4.
     */
    boolean isLimitTalk;
    boolean isMultiVideoSwitch;
    boolean isTimeStart;
    long mAnchorLeaveChannelTime;
    FrameLayout mContainer;
    /**
     * Index into mUserIdLists of the stream shown in the local container and highlighted in the
     * indicator list. It is lowered when an earlier entry leaves and clamped at 0 before use in
     * onFirstRemoteVideoDecoded.
     */
    int mCurrentMultiVideoNum;
    /**
     * Current page, file id and page count of the whiteboard document. They are updated from
     * GraffitiInstance callbacks and read by the arrows, the page-jump dialog and the music
     * controls.
     */
    int mCurrentPage;
    int mFileId;
    int mPageNums;
    FrameLayout mFlLocalVideoViewContainer;
    private DragFrameLayout mFlVideoStreamShow;
    private FragmentManager mFragmentManager;
    GraffitiInstance mGraffitiInstance;
    ImageView mIvGif;
    private LinearLayout mLayoutInput;
    LinearLayout mLlLocalVideoContainer;
    String mMusicFileName;
    /**
     * Per-user flags for lock, talk, mic and video, one entry per user id. hasOperationMenu
     * prevents duplicates. Remote commands and the operation menu both update it.
     */
    List<OperationMenuBean> mOperationMenuBeanList;
    private ImageView mRaiseHand;
    private CourseRoomInfo mRoomInfo;
    String mRoomName;
    int mRoomType;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Members shown in the member tab. Type 4 members are excluded, except the local user's own
     * entry when the local user is type 4. Type 1 members and the host go at the front.
     */
    List<MemberInfo.ListBean> mUserInfoList;
    private String mUserName;
    int mUserType;
    VideoTextureFragment mVideoTextureFragment;
    DrawableWebView mWebView;
    EditText mEtBody;
    /**
     * For user type 4, the first chat message needs a confirmation dialog. Confirming clears this
     * flag, and later messages go straight out.
     */
    boolean isInspectorFirstSendMsg = true;
    /**
     * Local audio-only versus video mode. The host also rebroadcasts audio mode to each newly
     * joined member when this is false.
     */
    boolean isVideoMode = true;
    /**
     * Which camera is active. The settings dialog calls switchCarema only when the chosen side
     * differs from this value.
     */
    boolean isFrontCamera = true;

    /**
     * Launch helper. It passes the agreement as an extra, which onCreate uses only when the intent
     * carries no data URI.
     */
    public static void jumpToClassroomActivity(Context context, String agreement) {
        Intent intent = new Intent(context, ClassroomActivity.class);
        intent.putExtra("agreement", agreement);
        context.startActivity(intent);
    }

    /**
     * Window flags are set before setContentView, and views are bound before any helper starts.
     * Entering the room waits for the password dialog when the room has a password. Without a
     * password it happens at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Full-screen and keep-screen-on stay in effect for the whole class.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // A data URI, for example from a link that opens the app, takes precedence over the extra.
        Uri data = intent.getData();
        if (data != null) {
            agreement = data.toString();
        } else {
            agreement = getIntent().getStringExtra("agreement");
        }
        LogUtil.e("tabDevices", isTabDevice() ? "Pad" : "Phone");
        // Tablets get a separate layout. initView and initListener bind the tablet-only views
        // (common words, refresh, remarks) only when isTabDevice is true.
        setContentView(isTabDevice() ? R.layout.activity_course_pad : R.layout.activity_course_channel);
        initView();
        mContext = this;
        // The permission request is asynchronous. Room entry below does not wait for the user's
        // answer.
        getPermission();

        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new PinyinComparator();
        // IMHelper derives the room password from the agreement. An empty result means the room is
        // open.
        String password = IMHelper.getPassword(agreement);
        if (!TextUtils.isEmpty(password)) {
            showPasswordDialog(password);
        } else {
            enterRoom();
        }
    }

    /**
     * Modal password prompt. A matching trimmed entry dismisses it and calls enterRoom. A wrong
     * entry shows a toast and finishes the activity, so the user gets one attempt. Cancel also
     * finishes.
     */
    private void showPasswordDialog(String password) {
        final View passwordView = View.inflate(ClassroomActivity.this, R.layout.dialog_input_pwd, null);
        final EditText pwdEdt = (EditText) passwordView.findViewById(R.id.edt_pwd);
        View sureText = passwordView.findViewById(R.id.tv_input_sure);
        View cancelText = passwordView.findViewById(R.id.tv_input_cancel);

        sureText.setOnClickListener(v -> {
            String pwd = pwdEdt.getText().toString().trim();
            // The comparison is exact after trimming the input, so letter case matters.
            if (password.equals(pwd)) {
                mPwdAlertDialog.dismiss();
                enterRoom();
            } else {
                Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_input_pwd_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        cancelText.setOnClickListener(v -> {
            mPwdAlertDialog.dismiss();
            finish();
        });
        mPwdAlertDialog = new AlertDialog.Builder(ClassroomActivity.this).setView(passwordView).show();
        mPwdAlertDialog.setCanceledOnTouchOutside(false);
        mPwdAlertDialog.setCancelable(false);
        // Consumes every key except HOME, so BACK cannot bypass the prompt. Cancel on touch
        // outside is also off.
        mPwdAlertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_HOME)
                return false;
            return true;
        });
    }

    /**
     * Builds the helpers, wires listeners and builds the tools menu, in that order. The menu reads
     * mUserID, mHostID, mUserType and mRoomType, which initData sets. It then chooses whether the
     * menu container starts visible and enabled for this role.
     */
    final void enterRoom() {
        initData();
        initListener();
        toolsMenu();
        // Five seconds after entry, the runnable slides the timer bar up if it is still showing.
        timerHandler.postDelayed(runnable, 5 * 1000);
        // showOrHideMenu(false) shows and enables the menu. For example, a type 2 user sees it in
        // room types 1 and 2 but not in room type 3, and a type 3 user sees it everywhere except
        // room type 1.
        if (mUserID == mHostID) {
            showOrHideMenu(false);
            mContainer.setVisibility(View.VISIBLE);
        } else if (mUserType == 3 && mRoomType != 1) {
            showOrHideMenu(false);
            mContainer.setVisibility(View.VISIBLE);
        } else if (mUserType == 2 && mRoomType != 3) {
            showOrHideMenu(false);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            mContainer.setVisibility(View.GONE);
            showOrHideMenu(true);
        }
    }

    /**
     * Treats SCREENLAYOUT_SIZE_LARGE and larger as a tablet. The result depends only on the
     * configuration, so repeated calls agree.
     */
    final boolean isTabDevice() {
        int size = getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout; the other bits hold layout direction and
        // aspect flags.
        size &= Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows a shared-screen stream in the draggable overlay. A fresh VideoTextureFragment receives
     * the URL as its "videopath" argument and replaces whatever sits in the overlay under the tag
     * "videoStream".
     */
    public void playVideoStream(String localPath) {
        LogUtil.e("rtmp", localPath);
        mFlVideoStreamShow.setVisibility(View.VISIBLE);
        mVideoStreamShow = true;
        mVideoTextureFragment = new VideoTextureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videopath", localPath);
        mVideoTextureFragment.setArguments(bundle);
        // The FragmentManager is cached on first use. Later calls first remove the fragment left
        // under the "videoStream" tag and then add the new one.
        if (mFragmentManager == null) {
            mFragmentManager = getFragmentManager();
        } else {
            // The earlier fragment is found by the same tag used in the replace call below, so the
            // tag must stay in sync.
            Fragment tempVideoTextureFragment = mFragmentManager.findFragmentByTag("videoStream");
            mFragmentManager.beginTransaction()
                    .remove(tempVideoTextureFragment)
                    .commit();
        }
        FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
        beginTransaction.replace(R.id.fl_video_stream_show, mVideoTextureFragment, "videoStream");
        beginTransaction.commit();
        mFlVideoStreamShow.setOnDragFrameLayoutClickListener(new OnDragFrameLayoutClickListener() {
            @Override
            public void onDragFrameLayoutClick(boolean isLocal) {
            }
        });
    }

    /**
     * Acts only after playVideoStream has run. It hides the overlay, tells the fragment to stop
     * its stream, drops the reference and clears the overlay's child views.
     */
    public void stopVideoStream() {
        if (mVideoStreamShow) {
            mFlVideoStreamShow.setVisibility(View.GONE);
            if (mVideoTextureFragment != null) {
                mVideoTextureFragment.stopVideoStream();
                mVideoTextureFragment = null;
            }
            mFlVideoStreamShow.removeAllViews();
        }
    }

    /**
     * Binds every view the activity uses and sizes the video panes from the screen. Views that
     * exist only in the tablet layout are bound only on tablets. It ends by wiring the chat
     * history list, which needs the views bound here.
     */
    private void initView() {

        // These views exist only in the tablet layout, so they stay null on phones. Every later
        // use is guarded by isTabDevice.
        if (isTabDevice()) {
            mIvCommonWord = (ImageView) findViewById(R.id.iv_common_word);
            mBtnWbRefresh = (Button) findViewById(R.id.btn_wb_refresh);
            mBtnWbRemarks = (Button) findViewById(R.id.btn_wb_remarks);
            mFlRemarks = (FrameLayout) findViewById(R.id.fl_remarks);
            mTvRemarksContent = (TextView) findViewById(R.id.tv_remarks_content);
        }
        mIvGuideClose = (ImageView) findViewById(R.id.iv_guide_close);
        mLlGuideView = (LinearLayout) findViewById(R.id.ll_guide_view);
        mGraffitiContainer = (FrameLayout) findViewById(R.id.graffiti_container);
        mWebView = (DrawableWebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mGrffitiLayout = (RelativeLayout) findViewById(R.id.grffiti_layout);
        mRaiseHand = (ImageView) findViewById(R.id.raise_hand);
        mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
        mArrowRight = (ImageView) findViewById(R.id.arrow_right);
        mPageText = (TextView) findViewById(R.id.pageText);
        mIvGif = (ImageView) findViewById(R.id.iv_gif);
        mTvMusicName = (TextView) findViewById(R.id.tv_music_name);
        mTvMusicCurrentTime = (TextView) findViewById(R.id.tv_music_current_time);
        mTvMusicDuration = (TextView) findViewById(R.id.tv_music_duration);
        mSpbMusic = (ShaderProgressBar) findViewById(R.id.spb_music);
        mLlMusic = (LinearLayout) findViewById(R.id.ll_music);
        mIvMusicPlayPause = (ImageView) findViewById(R.id.iv_music_play_pause);
        mIvMusicStop = (ImageView) findViewById(R.id.iv_music_stop);
        mLlMusicControl = (LinearLayout) findViewById(R.id.ll_music_control);
        mRlMusic = (RelativeLayout) findViewById(R.id.rl_music);
        mContainer = (FrameLayout) findViewById(R.id.container);

        mImageWhiteBoard = (FrameLayout) findViewById(R.id.image_White_Board);
        mLlWhiteboard = (FrameLayout) findViewById(R.id.ll_whiteboard);
        mLlDivide = (LinearLayout) findViewById(R.id.ll_divide);
        mFlRemoteVideoViewContainer = (FrameLayout) findViewById(R.id.fl_remote_video_view_container);
        mLlRemoteVideoContainer = (LinearLayout) findViewById(R.id.ll_remote_video_container);
        mFlLocalVideoViewContainer = (FrameLayout) findViewById(R.id.fl_local_video_view_container);
        mLlLocalVideoContainer = (LinearLayout) findViewById(R.id.ll_local_video_container);
        mRlVideoIndicator = (RelativeLayout) findViewById(R.id.rl_video_indicator);
        mLlVideoIndicator = (LinearLayout) findViewById(R.id.ll_video_indicator);
        mFlVideoStreamShow = (DragFrameLayout) findViewById(R.id.fl_video_stream_show);
        mTvNameIndicator = (TextView) findViewById(R.id.tv_name_indicator);
        mTextLayout = (LinearLayout) findViewById(R.id.text_layout);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mIvMessage = (ImageView) findViewById(R.id.iv_message);
        mViewDialogue = findViewById(R.id.view_dialogue);
        mRlDialogue = (RelativeLayout) findViewById(R.id.rl_dialogue);
        mViewMember = findViewById(R.id.view_member);
        mRlMember = (RelativeLayout) findViewById(R.id.rl_member);
        mTvMemberNumber = (TextView) findViewById(R.id.tv_member_number);
        mDmLayout = (LinearLayout) findViewById(R.id.dm_layout);
        mFilterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        mDm = (FrameLayout) findViewById(R.id.dm);
        mSwipeRefreshChat = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_chat);
        mLvChatMember = (ListView) findViewById(R.id.lv_chat_member);
        mLvMember = (ListView) findViewById(R.id.lv_member);
        mIvEmoji = (ImageView) findViewById(R.id.iv_emoji);
        mEtBody = (EditText) findViewById(R.id.et_body);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mLayoutInput = (LinearLayout) findViewById(R.id.layout_input);
        mLlBelowVideo = (LinearLayout) findViewById(R.id.ll_below_video);
        mLlView = (LinearLayout) findViewById(R.id.ll_view);
        mAllView = (LinearLayout) findViewById(R.id.all_view);

        mTimerView = (TimerView) findViewById(R.id.timerView);


        // Screen size in pixels from the default display. It drives pane sizes here and dialog
        // sizes in processEmoji and processSettings.
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();


        int videoContainerHeight;
        if (isTabDevice()) {
            // Tablet panes take half of three fifths of the screen height, at 4:3. For example,
            // 1200 px high gives 360 px high and 480 px wide. Phone panes take a quarter of the
            // width, so 1920 px wide gives 480 px wide and 360 px high.
            videoContainerHeight = (int) (mScreenHeight * 3.0 / 5.0 / 2.0);
            mRemoteVideoContainerWidth = (int) (videoContainerHeight * 4.0 / 3.0);
        } else {
            mRemoteVideoContainerWidth = (int) (mScreenWidth * 1.0 / 4.0);
            videoContainerHeight = (int) (mRemoteVideoContainerWidth * 3.0 / 4.0);
        }
        // The same width and height go to the column, the remote pane, the local pane and the
        // indicator pane, so they line up. processRemoteContainer and multiVideoWindowsChange
        // restore these sizes later.
        ViewGroup.LayoutParams layoutParams = mLlView.getLayoutParams();
        layoutParams.width = mRemoteVideoContainerWidth;
        mLlView.setLayoutParams(layoutParams);
        mLlView.invalidate();
        ViewGroup.LayoutParams layoutParamsRemote = mLlRemoteVideoContainer.getLayoutParams();
        layoutParamsRemote.height = videoContainerHeight;
        layoutParamsRemote.width = mRemoteVideoContainerWidth;
        mLlRemoteVideoContainer.setLayoutParams(layoutParamsRemote);
        mLlRemoteVideoContainer.invalidate();
        ViewGroup.LayoutParams layoutParamsLocal = mLlLocalVideoContainer.getLayoutParams();
        layoutParamsLocal.height = videoContainerHeight;
        layoutParamsLocal.width = mRemoteVideoContainerWidth;
        mLlLocalVideoContainer.setLayoutParams(layoutParamsLocal);
        mLlLocalVideoContainer.invalidate();
        ViewGroup.LayoutParams layoutParamsIndicator = mRlVideoIndicator.getLayoutParams();
        layoutParamsIndicator.height = videoContainerHeight;
        layoutParamsIndicator.width = mRemoteVideoContainerWidth;
        mRlVideoIndicator.setLayoutParams(layoutParamsIndicator);
        mRlVideoIndicator.invalidate();
        mLlLocalVideoContainer.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.EXACTLY));

        // Must run after mSwipeRefreshChat and mLvChatMember are bound above.
        initHistoryChat();

    }

    private ImageView mIvCommonWord;
    FrameLayout mGraffitiContainer;
    private Button mBtnWbRefresh;
    private Button mBtnWbRemarks;
    private FrameLayout mFlRemarks;
    private TextView mTvRemarksContent;
    private ImageView mIvGuideClose;
    private LinearLayout mLlGuideView;

    /**
     * Sets up the chat list. Older messages come from pulling down or from tapping a header row,
     * and each page asks for 20 messages. Once a short page has arrived, both triggers only show a
     * "no more history" toast.
     */
    private void initHistoryChat() {

        mSwipeRefreshChat.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // A short 30 px pull is enough to fire a refresh.
        mSwipeRefreshChat.setDistanceToTriggerSync(30);
        // The listener is attached once, while no refresh is running.
        if (!mSwipeRefreshChat.isRefreshing()) {
            mSwipeRefreshChat.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // If the spinner did not start, the header is restored and the toast is shown.
                    // Otherwise the spinner is stopped, the list scrolls to the first message
                    // after the header row, and the same toast appears.
                    if (mNoMoreChatHistory) {
                        if (!mSwipeRefreshChat.isRefreshing()) {
                            mTvLoadHistoryChat.setVisibility(View.VISIBLE);
                            mPbLoadHistoryChat.setVisibility(View.GONE);
                            Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_no_more_chat_history), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mSwipeRefreshChat.setRefreshing(false);
                        mTvLoadHistoryChat.setVisibility(View.VISIBLE);
                        mPbLoadHistoryChat.setVisibility(View.GONE);
                        // Position 0 is the header view, so 1 is the first chat message.
                        mLvChatMember.setSelection(1);
                        Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_no_more_chat_history), Toast.LENGTH_SHORT).show();
                    } else {
                        getHistoryChatData(1, 20);
                    }
                }
            });
        }


        // Header row with a "load more" text and a progress bar. getHistoryChatData swaps the two
        // while a request is in flight.
        View inflate = LayoutInflater.from(ClassroomActivity.this).inflate(R.layout.item_chat_headerview, null);
        mTvLoadHistoryChat = (TextView) inflate.findViewById(R.id.tv_load_history_chat);
        mPbLoadHistoryChat = (ProgressBar) inflate.findViewById(R.id.pb_load_history_chat);
        mTvLoadHistoryChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mNoMoreChatHistory) {
                    getHistoryChatData(1, 20);
                } else {
                    Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_no_more_chat_history), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        mLvChatMember.addHeaderView(inflate);
        mChatHistoryAdapter = new ChatHistoryAdapter(ClassroomActivity.this, mChatMsgLists);
        mLvChatMember.setAdapter(mChatHistoryAdapter);
        // Starts scrolled to the newest message.
        mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
    }

    /**
     * Requests the next page of chat history. mHistoryChatPage is incremented before the call, so
     * the first request asks for page 1 and the next for page 2. A page shorter than pageSize
     * marks the history as exhausted; for example, 13 results for a pageSize of 20. The type
     * argument is not read.
     */
    final void getHistoryChatData(int type, int pageSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvLoadHistoryChat.setVisibility(View.GONE);
                mPbLoadHistoryChat.setVisibility(View.VISIBLE);
            }
        });
        // IMHelper answers through a callback. Both outcomes switch to the UI thread before
        // touching the list or the header views.
        IMHelper.getIMHistory(++mHistoryChatPage, pageSize, new OnIMHistoryListener() {
            @Override
            public void onSuccess(List<ChatMsgBean> historyList) {
                // Set before the UI update, so a pull that comes in during the update already sees
                // the end of the history.
                if (historyList.size() < pageSize)
                    mNoMoreChatHistory = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // older messages go in front of the ones already shown
                        for (int i = 0; i < historyList.size(); i++) {
                            // Each item is inserted at index 0, so the last element of historyList
                            // ends up at the very top of the chat list.
                            ChatMsgBean bean = historyList.get(i);
                            mChatMsgLists.add(0, new ChatMsgBodybean(bean.getUser(), bean.getText(), bean.getTime(), bean.getUsertype()));
                        }
                        mSwipeRefreshChat.setRefreshing(false);
                        mPbLoadHistoryChat.setVisibility(View.GONE);
                        mTvLoadHistoryChat.setVisibility(View.VISIBLE);
                        mChatHistoryAdapter.updateData(mChatMsgLists);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("History", msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshChat.setRefreshing(false);
                        mPbLoadHistoryChat.setVisibility(View.GONE);
                        mTvLoadHistoryChat.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    List<ChatMsgBodybean> mChatMsgLists = new ArrayList<>();
    private int mHistoryChatPage;
    boolean mNoMoreChatHistory;
    TextView mPageText;
    ImageView mArrowLeft;
    ImageView mArrowRight;
    RelativeLayout mRlMusic;
    private int[] imageIds = new int[13];
    private LinearLayout mLlMusic;
    TextView mTvMusicName;
    TextView mTvMusicCurrentTime;
    TextView mTvMusicDuration;
    ShaderProgressBar mSpbMusic;
    ImageView mIvMusicPlayPause;
    private ImageView mIvMusicStop;
    LinearLayout mLlMusicControl;
    ProgressBar mPbLoadHistoryChat;
    TextView mTvLoadHistoryChat;

    long mClickLastTime;

    /**
     * Sends "limittalk" when isAll is true and "allowtalk" when false. It targets userId; -1 means
     * everyone to the receivers in processLiveMsg. Because the menu passes the target's current
     * speaking flag, a user who may speak gets limited.
     */
    final void limitSpeak(boolean isAll, int userId) {
        if (isAll)
            IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand("limittalk", userId, mHostID));
        else
            IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand("allowtalk", userId, mHostID));
    }

    /**
     * Asks for confirmation, then broadcasts a "goout" command for userId. The receiver whose id
     * matches leaves through leaveCourseRoom. The account argument is not read.
     */
    final void eliminate(final String account, final int userId) {
        AlertDialog tipDialog = new AlertDialog.Builder(ClassroomActivity.this)
                .setTitle(getResources().getString(R.string.course_tip))
                .setMessage(getResources().getString(R.string.course_detail_whether_eliminate_user))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent only from the positive button; cancelling sends nothing.
                        IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand("goout", userId, mHostID));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.course_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Broadcasts the host-change command, given by account, for userId and marks the new anchor in
     * the member list. It then refills the large video container.
     */
    final void changeHost(String account, int userId) {
        IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand(account, userId, mHostID));
        mSortMemberAdapter.mAnchorID = userId;
        mSortMemberAdapter.notifyDataSetChanged();
        // If the chosen user is the original host, local video restarts and takes the large
        // container. Otherwise that user's remote stream goes there.
        if (userId == mHostID) {
            EasyLiveHelper.restartVideo();
            mAnchor = true;
            EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);
        } else
            EasyLiveHelper.setupRemoteVideo(userId, mFlRemoteVideoViewContainer, false);
    }

    /**
     * The flag is the target's current on-state, so this toggles. A true flag sends "off" and a
     * false flag sends "on".
     */
    final void micVideoControl(String micOrvideo, boolean flag, int userId) {
        IMHelper.sendLiveData(EasyLiveHelper.doSendLiveMediaCommand(micOrvideo, flag ? "off" : "on", userId));
    }


    /**
     * Sends the lock state through the whiteboard channel. The operation menu passes the target's
     * current lock flag.
     */
    final void unLockUser(boolean lock, int useId) {
        IMHelper.sendWhiteboardData(mGraffitiInstance.doSendLockCommand(lock, useId));
    }

    /**
     * Course files from the room info. mH5Lists keeps the ppt, pptx and ppsx subset. mCatalogLists
     * is the list shown in the file dialog, starting with the default whiteboard entry and growing
     * as files are uploaded or shared.
     */
    List<FileInfo> mFileInfoList;
    List<FileInfo> mH5Lists;
    List<CatalogBean> mCatalogLists;

    SortMemberAdapter mSortMemberAdapter;

    /**
     * Creates the whiteboard first and gives it the web view, then starts IM and reads the room's
     * identity fields. It builds the file catalog, picks the timer-bar image for the room type and
     * starts EasyLiveHelper, whose onLiveInitSuccess later calls joinChannel. Remarks load in the
     * background into mRoomRemarks.
     */
    private void initData() {
        // The same key string is passed to all three helpers. The activity receives the whiteboard
        // callbacks.
        mGraffitiInstance = new GraffitiInstance(ClassroomActivity.this, mGraffitiContainer, agreement, "MFQlAbhVQAZCqaEZTs", ClassroomActivity.this);
        mGraffitiInstance.enableWebMode(mWebView, ClassroomActivity.this);

        // IMHelper.getRoomDetailInfo is read right after init. The role fields must be set before
        // toolsMenu runs.
        IMHelper.init(ClassroomActivity.this, agreement, "MFQlAbhVQAZCqaEZTs", ClassroomActivity.this);
        mRoomInfo = IMHelper.getRoomDetailInfo();
        mUserName = mRoomInfo.getUserName();
        mRoomType = mRoomInfo.getRoomType();
        mRoomName = mRoomInfo.getRoomName();
        mHostID = mRoomInfo.getHostID();
        mUserID = mRoomInfo.getUserID();
        mUserType = mRoomInfo.getUserType();
        // Until a "changehost" command arrives, the anchor is the original host.
        mAnchorID = mHostID;

        mFileInfoList = IMHelper.getFileInfoList();
        if (mH5Lists == null) {
            mH5Lists = new ArrayList<>();
        }
        mCatalogLists = new ArrayList<>();
        // The default whiteboard entry has file id 1, page count "10" and current page 1, and
        // always sits at index 0 of the catalog.
        CatalogBean catalogBean = new CatalogBean("Default WhiteBoard", "IdHYwoLGnCVXctW", "10", 1, 1);
        mCatalogLists.add(catalogBean);
        if (mFileInfoList != null) {
            LogUtil.e("mFileInfoList", mFileInfoList.size() + "");
            for (int i = 0; i < mFileInfoList.size(); i++) {
                String fileName = mFileInfoList.get(i).getFileName();
                String fileDir;
                // The extension check is a substring test, so ".pptx" files also match ".ppt".
                // Audio files get the same directory string as the default whiteboard entry. Slide
                // files also go into mH5Lists.
                if (fileName.contains(".mp3") || fileName.contains(".wav") || fileName.contains(".wma"))
                    fileDir = "IdHYwoLGnCVXctW";
                else if (fileName.contains(".ppt") || fileName.contains(".pptx") || fileName.contains(".ppsx")) {
                    mH5Lists.add(mFileInfoList.get(i));
                    fileDir = mFileInfoList.get(i).getFileDir();
                } else
                    fileDir = mFileInfoList.get(i).getFileDir();
                String pageNums = mFileInfoList.get(i).getPageNums();
                int fileID = mFileInfoList.get(i).getFileID();
                catalogBean = new CatalogBean(fileName, fileDir, pageNums, 1, fileID);
                mCatalogLists.add(catalogBean);
            }
        }

        // Each room type 1 to 3 has its own timer-bar image. Other values keep the layout default.
        switch (mRoomType) {

            case 1:
                mTimerView.setImage(R.drawable.bar_1_v_1_class);
                break;
            case 2:
                mTimerView.setImage(R.drawable.bar_small_class);
                break;
            case 3:
                mTimerView.setImage(R.drawable.bar_large_class);
                break;
            default:
                break;
        }
        // Started after the room fields are read, since joinChannel, triggered from its init
        // callback, depends on them.
        EasyLiveHelper.init(ClassroomActivity.this, agreement, "MFQlAbhVQAZCqaEZTs", ClassroomActivity.this);
        // Parsed with Gson. When the result flag is false, a localized "no remarks" text is used
        // instead. On failure the remarks stay null.
        mGraffitiInstance.getRemarks(new OnGetRemarksListener() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("remarks", result);
                RemarksInfoBean remarksInfoBean = new Gson().fromJson(result, RemarksInfoBean.class);
                mRoomRemarks = remarksInfoBean.isResult() ? remarksInfoBean.getRemarks() : getResources().getString(R.string.course_whiteboard_no_remarks);
            }

            @Override
            public void onFailure(String msg) {

                LogUtil.e("remark_failed", msg);
            }
        });
    }

    /**
     * Text shown by processRemarks. It stays null until getRemarks has answered successfully.
     */
    String mRoomRemarks;

    /**
     * Builds and shows a non-cancelable progress dialog pinned 20 dp above the bottom and 300 dp
     * wide. The argument "converting" reveals the document-conversion row. CheckFileDirTask calls
     * this from its constructor, so creating a task shows the dialog immediately.
     */
    private Dialog createDialog(String ppt_or_doc) {
        Dialog dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        // Any other argument leaves every optional row hidden.
        if (ppt_or_doc.equals("converting")) {
            dialogView.findViewById(R.id.ll_doc_converting).setVisibility(View.VISIBLE);
        }
        dialog.setContentView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = DensityUtil.dip2px(ClassroomActivity.this, 20);
        layoutParams.width = DensityUtil.dip2px(ClassroomActivity.this, 300);
        window.setAttributes(layoutParams);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    CharacterParser mCharacterParser;
    List<SortMemberBean> mSourceDateList;
    PinyinComparator mPinyinComparator;

    /**
     * One click handler for the views registered in initListener, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_dialogue) {
            processDialogue();
        } else if (id == R.id.rl_member) {
            processMember();
        } else if (id == R.id.iv_emoji) {
            processEmoji();
        } else if (id == R.id.btn_send) {
            processSendMsg();
        } else if (id == R.id.ll_remote_video_container) {
            long nowClickTime = System.currentTimeMillis();
            // a second click within 300 ms counts as a double click
            if (nowClickTime - mRemoteClickLastTime > 300) {
                // The first tap only records the time. A second tap within 300 ms toggles
                // full-screen, and a slower second tap just becomes the new first tap.
                mRemoteClickLastTime = nowClickTime;
            } else {
                processRemoteContainer();
            }
        } else if (id == R.id.arrow_left) {
            // Page turns are blocked while onNetWorkStatus reports the network as down.
            if (isNetCut) {
                Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
            } else {
                // Web courseware and image pages use different page-turn commands; isWebView comes
                // from startWebMode.
                if (isWebView)
                    mGraffitiInstance.turnPage("webprev", mAnchor);
                else
                    mGraffitiInstance.turnPage("up", mAnchor);
                // The arrows are adjusted ahead of the page-change callback. For example, on page
                // 2 of 5 the target is 1, so the right arrow shows and the left one hides.
                int pre_page = mCurrentPage - 1;
                LogUtil.e("arrow1", pre_page + "||" + mPageNums);
                if (pre_page <= mPageNums && pre_page >= 1) {
                    mArrowRight.setVisibility(View.VISIBLE);
                    if (pre_page == 1)
                        mArrowLeft.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.arrow_right) {
            if (isNetCut) {
                Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
            } else {
                if (isWebView) {
                    mGraffitiInstance.turnPage("webnext", mAnchor);
                } else
                    mGraffitiInstance.turnPage("down", mAnchor);
                // On page 4 of 5 the target is 5, so the left arrow shows and the right one hides.
                int next_page = mCurrentPage + 1;
                LogUtil.e("arrow2", next_page + "||" + mPageNums);
                if (next_page >= 1 && next_page <= mPageNums) {
                    mArrowLeft.setVisibility(View.VISIBLE);
                    if (next_page == mPageNums) {
                        mArrowRight.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == R.id.iv_music_play_pause) {
            processMusicPlayOrPause();
        } else if (id == R.id.iv_music_stop) {
            processMusicStop();
        } else if (id == R.id.iv_guide_close) {
            processGuideCloseClick();
        } else if (id == R.id.pageText) {
            processPageTextClick();
        } else if (id == R.id.rl_music) {
            setAnimatorSet();
        }
    }

    /**
     * Opens a page-jump dialog. A number from 1 to mPageNums sets the arrows and jumps, by web
     * jump for web courseware or by sending the current file and page. Empty input counts as 0 and
     * only shows the range toast.
     */
    public void processPageTextClick() {
        View dialogView = LayoutInflater.from(ClassroomActivity.this).inflate(R.layout.dialog_input_page, null);
        final EditText inputPageEdt = (EditText) dialogView.findViewById(R.id.edt_page);
        final TextView sureText = (TextView) dialogView.findViewById(R.id.tv_input_sure);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_input_cancel);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputPage = inputPageEdt.getText().toString().trim();
                // 0 is outside the valid range, so empty input falls into the error branch below.
                int page = 0;
                if (!TextUtils.isEmpty(inputPage))
                    page = Integer.parseInt(inputPage);
                // With 5 pages, input 5 reaches the last-page branch: the left arrow shows and the
                // right one hides.
                if (page < 1 || page > mPageNums)
                    Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_input_tip), Toast.LENGTH_SHORT).show();
                else {
                    if (page == 1) {
                        mArrowRight.setVisibility(View.VISIBLE);
                        mArrowLeft.setVisibility(View.GONE);
                    } else if (page == mPageNums) {
                        mArrowLeft.setVisibility(View.VISIBLE);
                        mArrowRight.setVisibility(View.GONE);
                    } else {
                        mArrowLeft.setVisibility(View.VISIBLE);
                        mArrowRight.setVisibility(View.VISIBLE);
                    }
                    // The image-page path needs mFileDir and mFileId, which the whiteboard
                    // callbacks and the file dialog keep current.
                    if (isWebView)
                        mGraffitiInstance.webJump(page);
                    else
                        mGraffitiInstance.doSendCurrentFilePage(mFileDir, mFileId, page, mPageNums);
                    mInputPageDialog.dismiss();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputPageDialog.dismiss();
            }
        });
        mInputPageDialog = new AlertDialog.Builder(ClassroomActivity.this).setView(dialogView).show();
        mInputPageDialog.setCanceledOnTouchOutside(true);
        mInputPageDialog.setCancelable(true);
    }

    /**
     * Hides the guide and stores "enter_classroom_guide" in preferences so that joinChannel no
     * longer shows it in room type 2.
     */
    private void processGuideCloseClick() {
        mLlGuideView.setVisibility(View.GONE);
        // The key is shared with joinChannel; renaming one without the other brings the guide
        // back.
        SpUtils.putBoolean(ClassroomActivity.this, "enter_classroom_guide", true);
    }

    /**
     * Stops the current audio file locally and broadcasts a "stop" command at position 0. The
     * local file path is built from the download folder and the catalog name that matches mFileId.
     */
    private void processMusicStop() {
        IsPlaying = false;
        String fileName = "";
        // If no catalog entry matches, the name stays empty and the path points at the download
        // folder itself.
        for (CatalogBean catalogBean : mCatalogLists) {
            if (catalogBean.getFileId() == mFileId)
                fileName = catalogBean.getFileName();
        }
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + fileName;
        mGraffitiInstance.musicStop(filePath);
        // Broadcast after the local stop so other clients follow.
        String musicplay = mGraffitiInstance.doSendMusicCommand(0, mFileId, "stop");
        IMHelper.sendWhiteboardData(musicplay);
    }

    /**
     * Toggles play or pause, updates the icon, applies it locally and broadcasts the same command
     * with the resume position. The position is in seconds, taken from mMusicCurrentPositionTime,
     * which onMusicOperation stores.
     */
    private void processMusicPlayOrPause() {
        // IsPlaying is flipped first, so the branch below acts on the new state.
        IsPlaying = !IsPlaying;
        mIvMusicPlayPause.setImageResource(IsPlaying ? R.drawable.selector_music_pause : R.drawable.selector_music_play);
        String fileName = "";
        for (CatalogBean catalogBean : mCatalogLists) {
            if (catalogBean.getFileId() == mFileId)
                fileName = catalogBean.getFileName();
        }
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + fileName;
        // No stored position means starting from 0. For example, a stored "83" resumes at 83.
        int mCurrentPosition = TextUtils.isEmpty(mMusicCurrentPositionTime) || mMusicCurrentPositionTime == null ? 0 : Integer.parseInt(mMusicCurrentPositionTime);
        if (IsPlaying) {
            mGraffitiInstance.musicPlay(filePath, mCurrentPosition);
            String musicplay = mGraffitiInstance.doSendMusicCommand(mCurrentPosition, mFileId, "play");
            IMHelper.sendWhiteboardData(musicplay);
        } else {
            mGraffitiInstance.musicPause(filePath);
            String musicplay = mGraffitiInstance.doSendMusicCommand(mCurrentPosition, mFileId, "pause");
            IMHelper.sendWhiteboardData(musicplay);
        }

    }

    /**
     * Lists the canned answers from R.array.quick_answers in a 320 dp dialog. Picking one closes
     * the dialog and sends it through sendChatMsg, so it passes the same checks as typed text.
     */
    final void showQuickAnswerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassroomActivity.this);
        String[] quickAnswers = getResources().getStringArray(R.array.quick_answers);
        View view = View.inflate(ClassroomActivity.this, R.layout.dialog_qucik_answer, null);
        ListView lvQuickAnswer = (ListView) view.findViewById(R.id.listView);
        final QuickAnswersAdapter adapter = new QuickAnswersAdapter(ClassroomActivity.this, quickAnswers);
        lvQuickAnswer.setAdapter(adapter);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.dip2px(ClassroomActivity.this, 320);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The adapter reports the chosen text, which is sent unchanged.
        adapter.setOnQuickAnswerListener(new QuickAnswersAdapter.onQuickAnswerListener() {
            @Override
            public void onQuickAnswer(String selectAnswer) {
                dialog.dismiss();
                sendChatMsg(selectAnswer);
            }
        });
    }

    /**
     * Shows a grid of 30 emoji in a dialog 62.5% of the screen height; for example, 1080 px gives
     * 675 px. Picking one appends its token to the input field.
     */
    private void processEmoji() {
        mEmojiData = getEmojiData(30);
        final Dialog dialog = new Dialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_emoji, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inflate);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        // The width wraps the grid; only the height is fixed.
        int height = (int) (mScreenHeight * 0.625);
        params.height = height;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(params);
        GridView gridView = (GridView) inflate.findViewById(R.id.gv_emoji);
        EmojiAdapter adapter = new EmojiAdapter(this, mEmojiData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // emoji are sent as </NNN/>, NNN being the three-digit emoji number
                mEtBody.append("</" + String.format(Locale.US, "%03d", position + 1) + "/>");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    List<Map<String, Object>> mEmojiData;
    AlertDialog mPwdAlertDialog;
    AlertDialog mInputPageDialog;

    /**
     * Builds one map per emoji with the key "image" holding a drawable id, found by reflection.
     * Numbers 1 to 9 read fields f001 to f009 and 10 to 99 read f010 to f099. A missing field
     * leaves id 0. Entries are ordered from 1 upwards, so grid position p shows emoji p+1,
     * matching the token written in processEmoji.
     */
    private List<Map<String, Object>> getEmojiData(int number) {
        List<Map<String, Object>> emojiData = new ArrayList<>();
        // Index 0 of this array is never filled or read; ids live at 1..number.
        int[] imageId = new int[number + 1];
        for (int i = 1; i < number + 1; i++) {
            // Numbers of 100 and above match neither branch and keep id 0.
            if (i < 10) {
                try {
                    Class<?> cls = R.drawable.class;
                    Field field = cls.getDeclaredField("f00" + i);
                    String aa = field.get(null).toString();
                    imageId[i] = Integer.parseInt(aa);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i < 100)
                try {
                    Class<?> cls = R.drawable.class;
                    Field field = cls.getDeclaredField("f0" + i);
                    String aa = field.get(null).toString();
                    imageId[i] = Integer.parseInt(aa);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // One map per number, added even when the lookup failed.
            Map<String, Object> map = new HashMap<>();
            map.put("image", imageId[i]);
            emojiData.add(map);
        }
        return emojiData;
    }

    /**
     * Switches the side panel to chat. Clearing member_pressed makes incoming messages refresh the
     * list instead of raising the unread badge, so the badge is hidden here.
     */
    private void processDialogue() {
        // Read by sendChatMsg and onIMReceiveChatMsg to choose between the badge and a list
        // refresh.
        member_pressed = false;
        mIvMessage.setVisibility(View.GONE);
        mViewDialogue.setVisibility(View.VISIBLE);
        mSwipeRefreshChat.setVisibility(View.VISIBLE);
        mLvChatMember.setVisibility(View.VISIBLE);
        mLvMember.setVisibility(View.GONE);
        mViewMember.setVisibility(View.GONE);
        mFilterEdit.setVisibility(View.GONE);
        // Creates the adapter if needed and otherwise refreshes it. Either way the list scrolls to
        // the newest message.
        if (mChatHistoryAdapter == null) {
            mChatHistoryAdapter = new ChatHistoryAdapter(ClassroomActivity.this, mChatMsgLists);
            mLvChatMember.setAdapter(mChatHistoryAdapter);
            mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
        } else {
            mChatHistoryAdapter.updateData(mChatMsgLists);
            mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
        }
    }

    /**
     * True while the member tab is open. Join, leave and chat handlers then refresh the member
     * list and raise the chat badge.
     */
    boolean member_pressed;

    /**
     * Switches the side panel to the member list. It rebuilds the sorted list from mUserInfoList
     * and reapplies the current filter text. Nothing is drawn until onIMJoinGroup has filled
     * mUserInfoList.
     */
    private void processMember() {
        member_pressed = true;
        mViewMember.setVisibility(View.VISIBLE);
        // The search field is offered only in room type 3.
        mFilterEdit.setVisibility(mRoomType == 3 ? View.VISIBLE : View.GONE);
        mLvMember.setVisibility(View.VISIBLE);
        mViewDialogue.setVisibility(View.GONE);
        mSwipeRefreshChat.setVisibility(View.GONE);
        mLvChatMember.setVisibility(View.GONE);

        if (mUserInfoList != null) {
            // SortUtils.filledData wraps the members with their pinyin data, and the comparator
            // orders them alphabetically.
            mSourceDateList = SortUtils.filledData(mCharacterParser, mUserInfoList);
            if (mSourceDateList != null)
                Collections.sort(mSourceDateList, mPinyinComparator);
            if (mSortMemberAdapter == null) {
                mSortMemberAdapter = new SortMemberAdapter(ClassroomActivity.this, mSourceDateList, mHostID, mUserID, mUserType, mRoomType, ClassroomActivity.this);
                mLvMember.setAdapter(mSortMemberAdapter);
            } else {
                mSortMemberAdapter.updateListView(mSourceDateList);
                mSortMemberAdapter.notifyDataSetChanged();
            }
            // The anchor may have changed since the adapter was built.
            mSortMemberAdapter.mAnchorID = mAnchorID;
            // Reapplied so an existing search still narrows the refreshed list.
            filterData(mFilterEdit.getText().toString().trim());

        }

    }

    SwipeRefreshLayout mSwipeRefreshChat;
    ChatHistoryAdapter mChatHistoryAdapter;
    ProgressBar mProgressBar;

    /**
     * Shows members whose name contains filterStr, or whose spelling from
     * CharacterParser.getSelling starts with it. For example, "zh" keeps a member whose spelling
     * begins with "zh". An empty filter shows the whole source list, and a null list leaves the
     * adapter untouched.
     */
    final void filterData(String filterStr) {
        List<SortMemberBean> filterDateList = new ArrayList<>();
        // An empty filter reuses the source list itself rather than a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mSourceDateList;
        } else {
            filterDateList.clear();
            // The name test is case-sensitive, and only the spelling test checks a prefix.
            for (SortMemberBean sortModel : mSourceDateList) {
                String name = sortModel.getUsername();
                // filterStr is already a String; both tests use it as given.
                if (name.indexOf(filterStr.toString()) != -1 || mCharacterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList == null)
            return;
        Collections.sort(filterDateList, mPinyinComparator);
        mSortMemberAdapter.updateListView(filterDateList);
        mSortMemberAdapter.notifyDataSetChanged();

    }

    /**
     * Sends the typed message. For a type 4 user's first message, a confirmation dialog goes first
     * and the message is sent only on confirm. The text is captured before the dialog, so later
     * edits to the field are not sent.
     */
    private void processSendMsg() {
        String msg = mEtBody.getText().toString().trim();
        // After one confirmed send, the flag stays false for the rest of the session.
        if (mUserType == 4 && isInspectorFirstSendMsg) {
            View dialogView = LayoutInflater.from(ClassroomActivity.this).inflate(R.layout.dialog_inspector_send_msg, null);
            TextView sureText = (TextView) dialogView.findViewById(R.id.tv_tip_sure);
            TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_tip_cancel);

            sureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isInspectorFirstSendMsg = false;
                    sendChatMsg(msg);
                    mInspectorSendMsgDialog.dismiss();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInspectorSendMsgDialog.dismiss();
                }
            });


            mInspectorSendMsgDialog = new AlertDialog.Builder(ClassroomActivity.this).setView(dialogView).show();
            mInspectorSendMsgDialog.setCanceledOnTouchOutside(false);
            mInspectorSendMsgDialog.setCancelable(false);
            // This listener consumes only HOME events. Other keys get default handling, but the
            // dialog is set non-cancelable.
            mInspectorSendMsgDialog.setOnKeyListener((dialog, keyCode, event) -> {
                return keyCode == KeyEvent.KEYCODE_HOME;
            });
        } else {
            sendChatMsg(msg);
        }
    }

    AlertDialog mInspectorSendMsgDialog;

    public static boolean isEnglishWords(String words) {
        //判断是否含有汉字
        String[] split = words.split(",|[.]|;|，|？|。|[?]|[\"]|[“”]|!|\\s+");
        // Each character is checked, so the first offending one decides.
        for (int i = 0; i < split.length; i++) {
            for (int j = 0; j < split[i].length(); j++) {
                // For a non-CJK character, the whole piece must be letters only; digits or symbols
                // return false.
                if (String.valueOf(split[i].charAt(j)).matches("[^\\u4e00-\\u9fa5]")) {
                    if (!Pattern.compile("[a-zA-Z]*").matcher(split[i]).matches())
                        return false;
                } else
                    return false;
            }
        }
        return true;
    }

    /**
     * Validates and sends a chat message in a fixed order: network, IM registration, empty text,
     * type 4 rules, talk limit, length in room type 3, then blocked words. On success the message
     * goes into the local list with an HH:mm:ss time and is then sent through IMHelper.
     */
    final void sendChatMsg(String msg) {
        // A failed check shows a toast and returns before the message is recorded or the input is
        // cleared.
        if (isNetCut) {
            Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
            return;
        } else if (isIMRegisterError) {
            Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_im_cannot_use), Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_msg_cant_be_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // Type 4 users may not send emoji tokens of the form </NNN/>. Otherwise their display name
        // is replaced by a fixed system name, which stays in mUserName and is later used by
        // raise-hand and chat sends.
        if (mUserType == 4) {
            if (Pattern.compile("\\</\\d{3}/\\>").matcher(msg).find()) {
                Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_cant_send_emoji_by_inspector), Toast.LENGTH_SHORT).show();
                return;
            } else
                mUserName = "系统消息";
        }

        // Type 4 users are exempt from talk limits.
        if (isLimitTalk && (mUserType != 4)) {
            Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_live_limit_send_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        // In room type 3 messages are capped at 20 characters; a 21-character message is refused.
        if (mRoomType == 3 && msg.length() > 20) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.course_detail_msg_cant_beyond_limit), Toast.LENGTH_SHORT).show();
            return;
        }
        String[] split = msg.split(",|[.]|;|，|？|。|[?]|[\"]|[“”]|!|\\s+");
        String[] shield_words = getResources().getStringArray(R.array.shield_words);
        boolean sensitive_words = false;
        // Latin-only text is checked word by word with case-insensitive equality, so a blocked
        // word "bad" does not block "badge". Other text is blocked if it contains any blocked word
        // as a substring, or equals one ignoring case.
        if (isEnglishWords(msg)) {
            for (String word : split) {
                for (String shieldWord : shield_words) {
                    if (word.equalsIgnoreCase(shieldWord))
                        sensitive_words = true;
                }
            }
        } else {
            // Substring matching means any message containing a blocked word anywhere is refused.
            for (String shield : shield_words) {
                if (msg.contains(shield) || msg.equalsIgnoreCase(shield))
                    sensitive_words = true;
            }
        }
        if (sensitive_words) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.course_detail_msg_with_sensitive_words), Toast.LENGTH_SHORT).show();
            return;
        }
        // The time is the device's local time of sending.
        SimpleDateFormat text_format = new SimpleDateFormat("HH:mm:ss");
        String textTime = text_format.format(new Date());
        if (mChatMsgLists == null)
            mChatMsgLists = new ArrayList<>();
        mChatMsgLists.add(new ChatMsgBodybean(mUserName, msg, textTime, mUserType));
        // With the member tab open, only the badge appears. Otherwise the chat list scrolls to the
        // end and refreshes.
        if (member_pressed)
            mIvMessage.setVisibility(View.VISIBLE);
        else runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
                mChatHistoryAdapter.notifyDataSetChanged();
            }
        });
        mEtBody.setText("");
        // The local copy is added before sending, so it shows up even if the network send fails.
        IMHelper.sendChatMessage(mUserName, mUserType, msg);
    }

    /**
     * Toggles the remote video pane between full-screen and its normal size. Going full-screen
     * hides the whiteboard, the divider, the lower panel and the local panes. Restoring brings
     * them back, except that room type 3 keeps the local and indicator panes hidden. The normal
     * height is width times 3/4, matching initView.
     */
    private void processRemoteContainer() {
        mVideofullscreenflag = !mVideofullscreenflag;
        ((FrameLayout) mLlRemoteVideoContainer.getChildAt(0)).getChildAt(0);
        ViewGroup.LayoutParams layoutParamsRemote = mLlRemoteVideoContainer.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsRemoteLL = mLlView.getLayoutParams();
        // MATCH_PARENT is used for both the pane and its column, so the pane can fill the freed
        // space.
        if (mVideofullscreenflag) {
            mLlWhiteboard.setVisibility(View.GONE);
            mLlDivide.setVisibility(View.GONE);
            mLlBelowVideo.setVisibility(View.GONE);
            mRlVideoIndicator.setVisibility(View.GONE);
            mLlLocalVideoContainer.setVisibility(View.GONE);
            mFlLocalVideoViewContainer.setVisibility(View.GONE);
            layoutParamsRemote.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsRemote.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsRemoteLL.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            mLlWhiteboard.setVisibility(View.VISIBLE);
            mLlDivide.setVisibility(View.VISIBLE);
            mLlBelowVideo.setVisibility(View.VISIBLE);
            // Room type 3 has no local or indicator pane in the normal layout.
            mRlVideoIndicator.setVisibility(mRoomType == 3 ? View.GONE : View.VISIBLE);
            mLlLocalVideoContainer.setVisibility(mRoomType == 3 ? View.GONE : View.VISIBLE);
            mFlLocalVideoViewContainer.setVisibility(mRoomType == 3 ? View.GONE : View.VISIBLE);
            layoutParamsRemote.height = (int) (mRemoteVideoContainerWidth * 3.0 / 4.0);
            layoutParamsRemote.width = mRemoteVideoContainerWidth;
            layoutParamsRemoteLL.width = mRemoteVideoContainerWidth;
        }
        mLlView.setLayoutParams(layoutParamsRemoteLL);
        mLlView.invalidate();
        mLlRemoteVideoContainer.setLayoutParams(layoutParamsRemote);
        mLlRemoteVideoContainer.invalidate();
    }

    /**
     * Registers this activity as the click handler for the panel, input and music views, and sets
     * up the raise-hand, web-click, drag, timer-bar and filter handlers. Tablets add the
     * quick-answer, refresh and remarks buttons; phones open quick answers on a long press of the
     * input field. It runs after initData because the raise-hand handler reads mUserName and
     * mUserID.
     */
    private void initListener() {
        mRlDialogue.setOnClickListener(this);
        mRlMember.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mLlRemoteVideoContainer.setOnClickListener(this);
        mArrowLeft.setOnClickListener(this);
        mArrowRight.setOnClickListener(this);
        mIvMusicPlayPause.setOnClickListener(this);
        mIvMusicStop.setOnClickListener(this);
        mIvGuideClose.setOnClickListener(this);
        // The raise-hand command goes out on the live channel; the host sees it as a "handup"
        // toast in processLiveMsg.
        mRaiseHand.setOnClickListener(v -> IMHelper.sendLiveData(RaiseHandCommand.raiseHand(true, mUserName, mUserID)));
        mPageText.setOnClickListener(this);
        mRlMusic.setOnClickListener(this);
        // The text layout is shown only while the page is zoomed out below a scale of 1.
        mWebView.setOnWebClickListener(new OnWebClickListener() {
            @Override
            public void onWebClick() {
                float scale = mWebView.getScale();
                if (scale < 1.0) {
                    mTextLayout.setVisibility(View.VISIBLE);
                } else {
                    mTextLayout.setVisibility(View.GONE);
                }

            }
        });
        // Lets the local pane be dragged. On each move the pane is laid out again so the touch
        // point sits at its center. For example, with 480 by 360 panes, a touch at x=300, y=200
        // moves it right by 60 and down by 20.
        mLlLocalVideoContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int left = mLlLocalVideoContainer.getLeft();
                int top = mLlLocalVideoContainer.getTop();
                int right = mLlLocalVideoContainer.getRight();
                int bottom = mLlLocalVideoContainer.getBottom();


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // keep the touch point in the middle of the dragged window
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Half the width and half the 3:4 height are subtracted, which centers the
                        // pane on the finger.
                        int tempLeft = left + x - (int) (mRemoteVideoContainerWidth * 1.0 / 2.0);
                        int tempTop = top + y - (int) ((mRemoteVideoContainerWidth * 3.0 / 4.0) * 1.0 / 2.0);
                        int tempRight = right + x - (int) (mRemoteVideoContainerWidth * 1.0 / 2.0);
                        int tempBottom = bottom + y - (int) ((mRemoteVideoContainerWidth * 3.0 / 4.0) * 1.0 / 2.0);

                        mLlLocalVideoContainer.layout(tempLeft, tempTop, tempRight, tempBottom);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning false leaves the event unconsumed, so other touch handling on the pane
                // still runs.
                return false;
            }
        });

        mTimerView.setQuitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTimerView.setSettingsListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSettings();
            }
        });
        // Only the tablet layout has these buttons; the timer-bar click listener here does
        // nothing.
        if (isTabDevice()) {
            mIvCommonWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQuickAnswerDialog();
                }
            });


            mTimerView.setTimerListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            mBtnWbRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRefresh();
                }
            });
            mBtnWbRemarks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRemarks();
                }
            });
        } else {
            // Phones have no common-word button, so a long press on the input field opens quick
            // answers instead.
            mEtBody.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showQuickAnswerDialog();
                    return true;
                }
            });
        }
        // Refilters the member list on every keystroke, using the trimmed text.
        mFilterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Whether the tablet remarks panel is open; processRemarks flips it.
     */
    private boolean isRemarksShow;

    /**
     * Toggles the remarks panel and fills it with mRoomRemarks each time it opens, so remarks that
     * arrive later show up on the next open.
     */
    final void processRemarks() {
        isRemarksShow = !isRemarksShow;
        mFlRemarks.setVisibility(isRemarksShow ? View.VISIBLE : View.GONE);
        if (isRemarksShow) {
            mTvRemarksContent.setText(mRoomRemarks);
        }
    }

    /**
     * Reloads the current web page when in web mode, or redraws the image whiteboard with a
     * localized tip.
     */
    final void processRefresh() {
        if (isWebView)
            mGraffitiInstance.refreshWeb(mCurrentPage);
        else if (mGraffitiInstance != null)
            mGraffitiInstance.refreshGraffitiView(getResources().getString(R.string.course_whiteboard_refresh_tip));
    }

    /**
     * Builds the settings dialog for this role. Only the host sees the audio/video switch and the
     * account lock, and type 3 and type 4 users do not see the camera choice. Every control
     * reflects the current fields when the dialog opens and updates them when clicked. The width
     * is 2/5 of the screen on tablets and 2/3 on phones; for example, 1920 px gives 768 or 1280.
     */
    final void processSettings() {
        View view = View.inflate(ClassroomActivity.this, R.layout.dialog_settings, null);
        LinearLayout ll_audio_video_switch = (LinearLayout) view.findViewById(R.id.ll_audio_video_switch);
        LinearLayout ll_camera_switch = (LinearLayout) view.findViewById(R.id.ll_camera_switch);
        RelativeLayout rl_account_lock = (RelativeLayout) view.findViewById(R.id.rl_account_lock);
        View view_audio_video_switch = view.findViewById(R.id.view_audio_video_switch);
        View view_account_lock = view.findViewById(R.id.view_account_lock);
        ImageView iv_video = (ImageView) view.findViewById(R.id.iv_video);
        ImageView iv_audio = (ImageView) view.findViewById(R.id.iv_audio);
        TextView tv_front_camera = (TextView) view.findViewById(R.id.tv_front_camera);
        TextView tv_rear_camera = (TextView) view.findViewById(R.id.tv_rear_camera);
        ImageView iv_account_lock = (ImageView) view.findViewById(R.id.iv_account_lock);
        TextView tv_version_info = (TextView) view.findViewById(R.id.tv_version_info);
        // The host check compares ids, not user type.
        ll_audio_video_switch.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);
        // User types 3 and 4 do not see the camera choice.
        ll_camera_switch.setVisibility(mUserType == 3 || mUserType == 4 ? View.GONE : View.VISIBLE);
        view_audio_video_switch.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);
        rl_account_lock.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);
        view_account_lock.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);

        iv_video.setImageResource(isVideoMode ? R.drawable.video_selected : R.drawable.video_normal);
        iv_audio.setImageResource(isVideoMode ? R.drawable.audio_normal : R.drawable.audio_selected);
        tv_front_camera.setBackgroundResource(isFrontCamera ? R.drawable.shape_camera_bg_selected : R.drawable.shape_camera_bg_normal);
        tv_rear_camera.setBackgroundResource(isFrontCamera ? R.drawable.shape_camera_bg_normal : R.drawable.shape_camera_bg_selected);
        iv_account_lock.setImageResource(isAccountLocked ? R.drawable.toggle_open_icon : R.drawable.toggle_close_icon);
        iv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_video.setImageResource(R.drawable.video_selected);
                iv_audio.setImageResource(R.drawable.audio_normal);
                switchToVideoMode();
                isVideoMode = true;
            }
        });
        iv_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_audio.setImageResource(R.drawable.audio_selected);
                iv_video.setImageResource(R.drawable.video_normal);
                switchToAudioMode();
                isVideoMode = false;
            }
        });
        tv_front_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching happens only on an actual change, so tapping the active side does
                // nothing to the camera.
                if (!isFrontCamera)
                    EasyLiveHelper.switchCarema();
                isFrontCamera = true;
                tv_front_camera.setBackgroundResource(R.drawable.shape_camera_bg_selected);
                tv_rear_camera.setBackgroundResource(R.drawable.shape_camera_bg_normal);

            }
        });
        tv_rear_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFrontCamera)
                    EasyLiveHelper.switchCarema();
                isFrontCamera = false;
                tv_front_camera.setBackgroundResource(R.drawable.shape_camera_bg_normal);
                tv_rear_camera.setBackgroundResource(R.drawable.shape_camera_bg_selected);
            }
        });
        // Each tap flips the lock and sends it at once as 1 or 0.
        iv_account_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAccountLocked = !isAccountLocked;
                iv_account_lock.setImageResource(isAccountLocked ? R.drawable.toggle_open_icon : R.drawable.toggle_close_icon);
                IMHelper.lockUserAccount(mUserID, isAccountLocked ? 1 : 0);
            }
        });
        tv_version_info.setText(mGraffitiInstance.getSDKVersion());

        AlertDialog alertDialog = new AlertDialog.Builder(ClassroomActivity.this).setView(view).show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();

        // Dialog width is set after show(), once the window exists.
        if (isTabDevice()) {
            layoutParams.width = mScreenWidth * 2 / 5;
        } else {
            layoutParams.width = mScreenWidth * 2 / 3;
        }
        alertDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Turns local video capture on and shows the local pane. The view change runs on the UI thread
     * because processLiveMsg can call this for remote "switchToVideo" commands.
     */
    final void switchToVideoMode() {
        EasyLiveHelper.toggleLocalVideo(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLlLocalVideoContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Turns local video capture off and hides the local pane, leaving audio only.
     */
    final void switchToAudioMode() {
        EasyLiveHelper.toggleLocalVideo(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLlLocalVideoContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Swaps the local pane between full-screen and its normal 3:4 size, hiding or restoring the
     * whiteboard, divider, lower panel and remote pane. The indicator pane follows the local
     * pane's size.
     */
    final void multiVideoWindowsChange() {
        localMainViewFlag = !localMainViewFlag;
        ViewGroup.LayoutParams layoutParamsLocal = mLlLocalVideoContainer.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsIndicator = mRlVideoIndicator.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsRemoteLL = mLlView.getLayoutParams();
        if (localMainViewFlag) {
            mLlWhiteboard.setVisibility(View.GONE);
            mLlDivide.setVisibility(View.GONE);
            mLlBelowVideo.setVisibility(View.GONE);
            mLlRemoteVideoContainer.setVisibility(View.GONE);
            layoutParamsLocal.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsLocal.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsIndicator.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsIndicator.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParamsRemoteLL.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            mLlWhiteboard.setVisibility(View.VISIBLE);
            mLlDivide.setVisibility(View.VISIBLE);
            mLlBelowVideo.setVisibility(View.VISIBLE);
            mLlRemoteVideoContainer.setVisibility(View.VISIBLE);
            // Integer arithmetic: a 480 px width restores a height of 360 px.
            layoutParamsLocal.height = mRemoteVideoContainerWidth * 3 / 4;
            layoutParamsLocal.width = mRemoteVideoContainerWidth;
            layoutParamsIndicator.height = mRemoteVideoContainerWidth * 3 / 4;
            layoutParamsIndicator.width = mRemoteVideoContainerWidth;
            layoutParamsRemoteLL.width = mRemoteVideoContainerWidth;
        }
        mLlView.setLayoutParams(layoutParamsRemoteLL);
        mLlView.invalidate();
        mLlLocalVideoContainer.setLayoutParams(layoutParamsLocal);
        mLlLocalVideoContainer.invalidate();
        mRlVideoIndicator.setLayoutParams(layoutParamsIndicator);
        mRlVideoIndicator.invalidate();
    }

    /**
     * IM credential check result. It loads the room info to set the timer-bar title, and shows
     * data as a scrolling marquee on the video indicator when status is true, or a fixed
     * load-error text when false.
     */
    @Override
    public void onIMVoucherVerfity(String data, boolean status) {
        IMHelper.getCourseRoomInfo(new OnIMCommandListener() {
            @Override
            public void onSuccess(CourseRoomInfo courseRoomInfo) {
                if (courseRoomInfo != null)
                    runOnUiThread(() -> mTimerView.setTitleText(courseRoomInfo.getRoomName()));
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("en_info", msg);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The marquee needs single-line text and focus to scroll, hence the settings
                // below.
                TextView indicator = (TextView) mRlVideoIndicator.findViewById(R.id.tv_indicator);
                indicator.setSingleLine(true);
                indicator.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                indicator.setFocusable(true);
                indicator.setFocusableInTouchMode(true);
                if (status)
                    indicator.setText(data);
                else
                    indicator.setText("加载错误");
            }
        });
    }

    /**
     * Called when the group is joined, including after a reconnect. It clears the IM registration
     * error, rebuilds the member and video-id lists from the JSON member list, and enables the
     * panel buttons. In room type 1, a type 2 user starts recording once another member is
     * present.
     */
    @Override
    public void onIMJoinGroup(String groupId, String memberList) {
        // Chat sends are blocked while this is true; joining proves registration worked.
        isIMRegisterError = false;
        // isIMReconnected is set by onNetWorkStatus, so this toast also appears on a join that
        // follows any "online" status.
        if (isIMReconnected) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_reconnect_success), Toast.LENGTH_SHORT).show();
                }
            });
        }
        this.mGroupId = groupId;
        if (mGson == null)
            mGson = new Gson();
        if (mUserInfoList == null)
            mUserInfoList = new ArrayList<>();
        if (mOperationMenuBeanList == null)
            mOperationMenuBeanList = new ArrayList<>();

        // Gson maps the member JSON into MemberInfo; its getList supplies the entries.
        MemberInfo memberInfo = mGson.fromJson(memberList, MemberInfo.class);
        List<MemberInfo.ListBean> lists = memberInfo.getList();
        mUserInfoList.clear();
        // Type 1 members go to the front and others are appended; type 4 members are left out
        // here.
        for (MemberInfo.ListBean list : lists) {
            if (list.getType() != 4) {
                if (list.getType() == 1)
                    mUserInfoList.add(0, list);
                else
                    mUserInfoList.add(list);
            }
            // A type 4 local user still sees their own entry.
            if (mUserType == 4) {
                if (Integer.parseInt(list.getUserid()) == mUserID)
                    mUserInfoList.add(list);
            }
            // Every member gets default operation flags once; existing entries keep their state
            // across rejoins.
            if (!hasOperationMenu(list.getUserid()))
                mOperationMenuBeanList.add(new OperationMenuBean(list.getUserid(), false, true, false, true));
            // Rebuilt after each member is processed, so the indicator is redrawn once per member
            // and the final pass reflects the full list. Type 2 ids are collected, with the local
            // id moved to the front.
            mUserIdLists = new ArrayList<>();
            if (mUserInfoList != null) {
                for (MemberInfo.ListBean member : mUserInfoList) {
                    if (member.getType() == 2) {
                        if (member.getUserid().equals(mUserID + ""))
                            mUserIdLists.add(0, mUserID + "");
                        else
                            mUserIdLists.add(member.getUserid());
                    }
                }
            }
            drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
        }
        // The panels and chat controls become clickable only now that IM is joined. Tablets hide
        // the common-word button for user types 3 and 4.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRlMember.setClickable(true);
                mRlDialogue.setClickable(true);
                mIvEmoji.setClickable(true);
                mBtnSend.setClickable(true);
                mWebView.setClickable(true);
                if (isTabDevice()) {
                    mIvCommonWord.setClickable(true);
                    if (mUserType == 3 || mUserType == 4) {
                        mIvCommonWord.setVisibility(View.GONE);
                    } else
                        mIvCommonWord.setVisibility(View.VISIBLE);
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvMemberNumber.setText(String.valueOf(mUserInfoList.size()));
            }
        });

        // In room type 1, recording starts only when the local user is type 2 and someone else is
        // present.
        if (mRoomType == 1 && mUserType == 2 && mUserInfoList.size() > 1) {
            EasyLiveHelper.startRecordService();
        }
    }

    @Override
    public void onIMGroupUserList(String groupId, String memberList) {
        LogUtil.e("onImGUList", groupId + ", list:" + memberList);
    }

    /**
     * Linear search by user id; it keeps one entry per id in mOperationMenuBeanList.
     */
    private boolean hasOperationMenu(String userId) {
        for (OperationMenuBean menuBean : mOperationMenuBeanList) {
            if (menuBean.getUseId().equals(userId))
                return true;
        }
        return false;
    }

    /**
     * Redraws the video indicator rows on the UI thread. It adds or removes rows until there is
     * one per id, tags each row's text with its numeric id and shows the end icon on row
     * currentNum. With no ids the list is hidden. For example, 3 ids and 1 existing row inflates 2
     * rows, and currentNum 0 marks the first row.
     */
    final void drawIndicator(int currentNum, int userIdListsSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout indicatorList = (LinearLayout) mRlVideoIndicator.findViewById(R.id.ll_indicator_list);
                LogUtil.e("ll_indicator_list1", userIdListsSize + "||" + currentNum);
                // Returning here leaves the existing rows in place, just hidden.
                if (userIdListsSize == 0) {
                    indicatorList.setVisibility(View.GONE);
                    return;
                }
                indicatorList.setVisibility(View.VISIBLE);
                int childCount = indicatorList.getChildCount();
                // Rows are inflated against the list for layout params but added explicitly.
                while (childCount < userIdListsSize) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(ClassroomActivity.this)
                            .inflate(R.layout.multi_indicator_list, indicatorList, false);
                    indicatorList.addView(item);
                    childCount++;
                }
                // At least one row is kept even when fewer are needed.
                while (childCount > userIdListsSize && childCount > 1) {
                    indicatorList.removeViewAt(childCount - 1);
                    childCount--;
                }
                for (int i = 0; i < indicatorList.getChildCount() && i < mUserIdLists.size(); i++) {
                    LinearLayout item = (LinearLayout) indicatorList.getChildAt(i);
                    ImageView endIcon = (ImageView) item.findViewById(R.id.multi_indicator_list_end_icon);
                    TextView startText = (TextView) item.findViewById(R.id.multi_indicator_list_start_text);
                    // The integer tag lets onIMUserJoinGroup find a user's row by id.
                    startText.setTag(Integer.parseInt(mUserIdLists.get(i)));
                    startText.setText(mUserIdLists.get(i));
                    endIcon.setVisibility(i == currentNum ? View.VISIBLE : View.GONE);
                    // Only the host, or a type 3 user outside room type 1, can click a row to swap
                    // the main view.
                    if (mUserID == mHostID || (mUserType == 3 && mRoomType != 1)) {
                        startText.setClickable(true);
                        startText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                multiVideoWindowsChange();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Handles a member joining. A new member is added to the lists and the count is refreshed. The
     * host then pushes room state to members: audio mode, the class timer in room type 1, the talk
     * limit in room type 3. These broadcasts run even when the member was already listed.
     */
    @Override
    public void onIMUserJoinGroup(String account, String name, int type) {
        LogUtil.e("UserJoinGroup", account + "||" + name);
        // The user id is the part of the account before the first colon; for example, "1024:abc"
        // gives 1024.
        String[] split = account.split(":");
        String userid = split[0];
        int id = Integer.parseInt(userid);
        MemberInfo.ListBean listBean = new MemberInfo.ListBean();
        listBean.setAccount(account);
        listBean.setType(type);
        listBean.setUserid(userid);
        listBean.setLikenum(0);
        listBean.setUsername(name);
        // Duplicate join events leave the lists and counts unchanged.
        boolean isExist = false;
        for (MemberInfo.ListBean user : mUserInfoList) {
            if (user.getUserid().equals(userid)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            if (!hasOperationMenu(userid))
                mOperationMenuBeanList.add(new OperationMenuBean(userid, false, true, false, true));
            // The host goes first, other members are appended, and type 2 members also get a video
            // indicator id.
            if (type != 4) {
                if (id == mHostID)
                    mUserInfoList.add(0, listBean);
                else {
                    mUserInfoList.add(listBean);
                    if (listBean.getType() == 2) {
                        if (mUserIdLists == null)
                            mUserIdLists = new ArrayList<>();
                        mUserIdLists.add(listBean.getUserid());
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvMemberNumber.setText(String.valueOf(mUserInfoList.size()));
                    if (member_pressed)
                        processMember();
                }
            });
        }
        // Only the host pushes these state commands.
        if (mUserID == mHostID) {
            // A newly joined member is told to use audio mode if the host is in it.
            if (!isVideoMode)
                IMHelper.sendLiveData(EasyLiveHelper.doSendLiveMediaCommand("switchToAudio", "yes", 0));
            // In room type 1 the host starts the class timer for everyone and also starts it
            // locally, along with recording.
            if (mRoomType == 1) {
                IMHelper.sendLiveData(EasyLiveHelper.doSendTimerCommand("timer", "start", 0));
                ClockBean clockBean = new ClockBean();
                clockBean.setType("timer");
                clockBean.setSubcommand("start");
                EasyLiveHelper.startRecordService();
                setTimerDate(clockBean);
            } else if (mRoomType == 3)
                limitSpeak(isLimitTalkALL, -1);
        }
        // A type 3 user outside room type 1 also rebroadcasts the all-members talk limit.
        if (mUserType == 3 && mRoomType != 1)
            limitSpeak(isLimitTalkALL, -1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the end icon on the row tagged with the new member's id, as long as the
                // member is not the local user.
                if (mLlVideoIndicator.getVisibility() == View.VISIBLE && id != mUserID && mUserIdLists != null) {
                    LinearLayout indicator_list = (LinearLayout) mRlVideoIndicator.findViewById(R.id.ll_indicator_list);

                    for (int i = 0; i < indicator_list.getChildCount(); i++) {
                        LinearLayout indicatorList = (LinearLayout) indicator_list.getChildAt(i);
                        ImageView videoMute = (ImageView) indicatorList.findViewById(R.id.multi_indicator_list_end_icon);
                        TextView startText = (TextView) indicatorList.findViewById(R.id.multi_indicator_list_start_text);
                        if (startText.getTag() != null && id == (int) startText.getTag())
                            videoMute.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Shows the timer bar unless the subcommand contains "cancel", and restarts the one-second
     * tick. Existing tick messages are removed first, so repeated calls never run two ticks at
     * once.
     */
    final void setTimerDate(ClockBean clockBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimerView.setVisibility(clockBean.getSubcommand().contains("cancel") ? View.GONE : View.VISIBLE);
            }
        });
        // Message what=1 is the tick; removing it keeps a single chain.
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessageDelayed(1, 1000);
        isPaused = false;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so updateView runs on the UI thread. It also carries the auto-hide runnable, the GIF
     * hide and CheckFileDirTask, which is why onDestroy clears all of its callbacks and messages.
     */
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (!isPaused) {
                updateView();

                timerHandler.sendEmptyMessageDelayed(1, 1000); // 每1秒发一次消息
            }
        }

    };

    /**
     * Auto-hide for the timer bar, posted five seconds after entry. It does nothing once the bar
     * is hidden.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isTimerShow)
                setAnimatorSet();
        }
    };

    /**
     * Leaves the room with the "host quit" message; leaveCourseRoom tears down the helpers.
     */
    public Runnable mLeaveChannealRunnable = new Runnable() {
        @Override
        public void run() {
            leaveCourseRoom(getResources().getString(R.string.course_detail_host_quit));
        }
    };

    /**
     * Stops the recording service started in onIMJoinGroup or onIMUserJoinGroup.
     */
    public Runnable mStopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            EasyLiveHelper.stopRecordService();
        }
    };

    /**
     * Each call adds one second and writes hours, minutes and seconds, each zero-padded to two
     * digits, to the timer bar. For example, 3725 s shows 01:02:05.
     */
    final void updateView() { // 根据 timeusedinsec计算小时、分钟、秒后，刷新显示

        timeusedinsec++;
        // Hours are taken modulo 60 and minutes and seconds modulo 60.
        int hour = (int) (timeusedinsec / 3600) % 60;
        int minute = (int) (timeusedinsec / 60) % 60;
        int second = (int) (timeusedinsec % 60);

        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        String secondStr = second < 10 ? "0" + second : "" + second;
        mTimerView.setTime(hourStr, minuteStr, secondStr);
    }

    /**
     * Handles a member leaving. It closes an operation menu aimed at them, shows a toast unless
     * leaveType is 1, removes them from both lists and redraws the count, member list and
     * indicator. If the original host leaves and the local user is not the host, a dialog ends the
     * activity.
     */
    @Override
    public void onIMUserLeaveGroup(String account, String name, int type, int leaveType) {
        LogUtil.e("UserLeaveGroup", "account:" + account + ",name:" + name + ",type:" + type + ", leaveType:" + leaveType);
        String[] accountParts = account.split(":");
        String userId = accountParts[0];
        // mOperatedUserId is set in onMenuClick, and isOperationMenuDialog is set while a menu or
        // file dialog is open.
        if (isOperationMenuDialog && mOperatedUserId != null && mOperatedUserId.equals(userId)) {
            mOperationMenuDialog.dismiss();
            isOperationMenuDialog = false;
        }
        int id = Integer.parseInt(userId);
        // The toast label depends on the leaver's type: type 4, type 1, or anything else.
        if (leaveType != 1)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == 4) {
                        Toast.makeText(ClassroomActivity.this, name + getResources().getString(R.string.course_detail_quit) + ":" + "系统消息", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(ClassroomActivity.this, name + getResources().getString(R.string.course_detail_quit) + ":" + (type == 1 ? "老师" : "学生"), Toast.LENGTH_SHORT).show();

                }
            });
        // Removal runs only after onIMJoinGroup has created the lists.
        if (mUserInfoList != null) {
            for (int i = 0; i < mUserInfoList.size(); i++) {
                if (mUserInfoList.get(i).getUserid().equals("" + id))
                    mUserInfoList.remove(i);
            }
            // If the removed id sat at or before the current index, the index moves back. For
            // example, current 2 and removal at 1 gives 1.
            for (int i = 0; i < mUserIdLists.size(); i++) {
                if (mUserIdLists.get(i).equals("" + id)) {
                    mUserIdLists.remove(i);
                    if (mCurrentMultiVideoNum >= i)
                        mCurrentMultiVideoNum--;

                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvMemberNumber.setText(String.valueOf(mUserInfoList.size()));
                    if (member_pressed)
                        processMember();
                    drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
                }
            });
            // The local host gets no such dialog when it is the one leaving.
            if (id == mHostID && mUserID != mHostID) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ClassroomActivity.this).setTitle("Tips")
                                .setMessage(getResources().getString(R.string.course_detail_host_quit)).setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton(getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                }).show();
                    }
                });
            }
        }
    }

    /**
     * Parses an incoming chat message with Gson, replaces the sender name of type 4 senders with
     * the localized system name, and adds it to the chat list on the UI thread. An open member tab
     * raises the badge; otherwise the list refreshes and scrolls to the end.
     */
    @Override
    public void onIMReceiveChatMsg(String data) {
        LogUtil.e("ChatMsg", data);

        if (mChatMsgLists == null)
            mChatMsgLists = new ArrayList<>();
        if (mGson == null)
            mGson = new Gson();
        // The JSON field names must match ChatMsgBodybean for Gson to fill it.
        ChatMsgBodybean chatMsgBodybean = mGson.fromJson(data, ChatMsgBodybean.class);
        if (chatMsgBodybean.getUsertype() == 4)
            chatMsgBodybean.setUser(getString(R.string.system_msg));
        // The list is changed only inside runOnUiThread, the same thread as the adapter reading
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatMsgLists.add(chatMsgBodybean);
                LogUtil.e("ChatMsg", mChatMsgLists.size() + "---");
                if (member_pressed) {
                    mIvMessage.setVisibility(View.VISIBLE);
                } else {
                    mChatHistoryAdapter.updateData(mChatMsgLists);
                    mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
                }
            }
        });
    }

    /**
     * Whiteboard data from other clients goes to GraffitiInstance on the UI thread. Data arriving
     * before initData has created the instance is dropped.
     */
    @Override
    public void onIMReceiveWhiteBoardData(String data) {
        LogUtil.e("WhiteBoardMsg", data);
        if (mGraffitiInstance != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGraffitiInstance.whiteBoardProcessData(data);
                }
            });
        }
    }

    /**
     * EasyLiveHelper.processMsg turns the raw live message into the JSON that processLiveMsg
     * parses, on the UI thread.
     */
    @Override
    public void onIMReceiveLiveData(String data) {
        LogUtil.e("LiveMsg", data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Running on the UI thread lets processLiveMsg touch views and show toasts
                // directly.
                processLiveMsg(EasyLiveHelper.processMsg(data));
            }
        });
    }

    /**
     * A live or control message: first by its type (timer, shared screen, reconnect), then by its
     * subcommand (host change, like, kick, talk, media, hand up).
     */
    final void processLiveMsg(String data) {
        // The state is filled only for "media" messages and consumed by the mic/camera branch
        // below. A parse error or a missing "subcommand" key is caught at the bottom, skipping the
        // remaining handling.
        String state = "";
        if (mGson == null)
            mGson = new Gson();
        try {
            JSONObject json = new JSONObject(data);
            String type = json.getString("type");
            if (type.equals("media")) {
                // "switch" carries "on" or "off" for the media subcommands.
                state = json.getString("switch");
            } else if (type.equals("timer")) {
                Toast.makeText(this, getResources().getString(R.string.course_detail_live_start_class), Toast.LENGTH_SHORT).show();
                setTimerDate(mGson.fromJson(json.toString(), ClockBean.class));
            } else if (type.equals("sharescreen")) {
                ShareScreenInfoBean.MessageBean shareScreen = mGson.fromJson(json.toString(), ShareScreenInfoBean.MessageBean.class);
                if (shareScreen.getSubcommand().equals("open") && !TextUtils.isEmpty(shareScreen.getLiveurl()))
                    playVideoStream(shareScreen.getLiveurl());
                else if (shareScreen.getSubcommand().equals("close"))
                    stopVideoStream();
            } else if (type.equals("reconnect")) {
                ReconnectIMBean.MessageBean reconnect = mGson.fromJson(json.toString(), ReconnectIMBean.MessageBean.class);
                // The display name is the second piece of the account split on ':' or '@'; for
                // example, "12:alice@x" gives "alice".
                String name = reconnect.getUseraccount().split(":|@")[1];
                // A host reconnect is always announced. Another user's reconnect is announced in
                // room type 1, or in room type 2 when the local user is the host, because && binds
                // tighter than ||.
                if (reconnect.getUserid() == mHostID)
                    Toast.makeText(this, getResources().getString(R.string.course_detail_teacher_reconnect), Toast.LENGTH_SHORT).show();
                else if (mRoomType == 1 || mRoomType == 2 && mUserID == mHostID)
                    Toast.makeText(this, name + getResources().getString(R.string.course_detail_user_reconnect), Toast.LENGTH_SHORT).show();
            }
            // Every message is expected to carry "subcommand"; the type branches above have
            // already run by this point.
            String subcommand = json.getString("subcommand");
            // A missing userid becomes 0.
            int id = json.has("userid") ? json.getInt("userid") : 0;
            if (subcommand.equals("changehost")) {
                // Only the new anchor moves its local video into the large container.
                mAnchor = id == mUserID;
                mAnchorID = id;
                if (mAnchor) {
                    EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);
                }
                // The menu is shown to the new anchor and hidden from everyone else.
                showOrHideMenu(!mAnchor);
                if (member_pressed) {
                    mSortMemberAdapter.mAnchorID = mAnchorID;
                    mSortMemberAdapter.notifyDataSetChanged();
                }
            } else if (subcommand.equals("like")) {
                // Adds one to the liked member's count, plays the GIF if it is the local user,
                // then re-sorts the member list and pushes it to the adapter, creating the adapter
                // if needed.
                String name = "";
                for (MemberInfo.ListBean user : mUserInfoList) {
                    if (user.getUserid().equals("" + id)) {
                        name = user.getUsername();
                        user.setLikenum(user.getLikenum() + 1);
                    }
                }
                // Only the liked user sees the animation.
                if (id == mUserID)
                    showGif();
                Toast.makeText(this, name + getResources().getString(R.string.get_a_like), Toast.LENGTH_SHORT).show();
                mSourceDateList = SortUtils.filledData(mCharacterParser, mUserInfoList);
                Collections.sort(mSourceDateList, mPinyinComparator);
                if (mSortMemberAdapter == null) {
                    mSortMemberAdapter = new SortMemberAdapter(this, mSourceDateList, mHostID, mUserID, mUserType, mRoomType, this);
                    mSortMemberAdapter.mAnchorID = mAnchorID;
                }
                mSortMemberAdapter.updateListView(mSourceDateList);
                mSortMemberAdapter.notifyDataSetChanged();
            } else if (subcommand.equals("goout")) {
                if (id == mUserID)
                    leaveCourseRoom(getResources().getString(R.string.course_detail_live_receive_goout));
            } else if (subcommand.equals("limittalk") || subcommand.equals("allowtalk")) {
                // Applies when the command targets this user or everyone (-1). Each matching
                // operation-menu flag is updated so the host's menu shows the right label.
                boolean allow = subcommand.equals("allowtalk");
                // isLimitTalk gates sendChatMsg; the toast confirms the change to the affected
                // user.
                if (id == mUserID || id == -1) {
                    isLimitTalk = !allow;
                    Toast.makeText(this, getResources().getString(allow ? R.string.course_detail_live_receive_allow_talk : R.string.course_detail_live_receive_limit_talk), Toast.LENGTH_SHORT).show();
                }
                if (mOperationMenuBeanList != null) {
                    for (OperationMenuBean menuBean : mOperationMenuBeanList) {
                        if (menuBean.getUseId().equals("" + id) || id == -1)
                            menuBean.setSpeakStatus(allow);
                    }
                }
                // For type 3 users, an all-members command also syncs the limit-all button's icon
                // and selection.
                if (id == -1 && mUserType == 3 && promotedActionsLibrary.menuLimitAllButton != null) {
                    promotedActionsLibrary.menuLimitAllButton.setImageResource(allow ? R.drawable.ic_menu_allowtalk : R.drawable.ic_menu_limittalk);
                    promotedActionsLibrary.menuLimitAllButton.setSelected(!allow);
                    promotedActionsLibrary.menuLimitAllButton.setEnabled(true);
                }
            } else if (subcommand.equals("switchToVideo")) {
                isVideoMode = true;
                switchToVideoMode();
            } else if (subcommand.equals("switchToAudio")) {
                isVideoMode = false;
                switchToAudioMode();
            } else if (subcommand.equals("mic") || subcommand.equals("camera")) {
                // Updates the target's mic or video flag, and applies it locally when the target
                // is this user. Video turned on with index 0 puts the preview back into the local
                // pane; video turned off with index 0 clears the pane and shows the placeholder
                // image.
                boolean mic = subcommand.equals("mic");
                if ((state.equals("on") || state.equals("off")) && mOperationMenuBeanList != null) {
                    for (OperationMenuBean menu : mOperationMenuBeanList) {
                        if (menu.getUseId().equals("" + id)) {
                            if (mic)
                                menu.setMicStatus(state.equals("on"));
                            else
                                menu.setVideoStatus(state.equals("on"));
                        }
                    }
                }
                // Only "on" and "off" act here; any other state value is ignored.
                if (id == mUserID && mic && (state.equals("on") || state.equals("off"))) {
                    EasyLiveHelper.toggleLocalAudio(state.equals("on"));
                    Toast.makeText(this, getResources().getString(state.equals("on") ? R.string.course_detail_live_open_local_audio : R.string.course_detail_live_close_local_audio), Toast.LENGTH_SHORT).show();
                } else if (id == mUserID && (state.equals("on") || state.equals("off"))) {
                    EasyLiveHelper.toggleLocalVideo(state.equals("on"));
                    Toast.makeText(this, getResources().getString(state.equals("on") ? R.string.course_detail_live_restart_local_video : R.string.course_detail_live_mute_local_video), Toast.LENGTH_SHORT).show();
                    // Index 0 means the local pane is showing the local user's own stream.
                    if (mCurrentMultiVideoNum == 0 && state.equals("on")) {
                        EasyLiveHelper.setupLocalVideo(mFlLocalVideoViewContainer, false);
                    } else if (mCurrentMultiVideoNum == 0) {
                        mFlLocalVideoViewContainer.removeAllViews();
                        mLlLocalVideoContainer.setBackgroundResource(R.drawable.defautteacherimage);
                    }
                }
            } else if (subcommand.equals("handup") && mUserID == mHostID) {
                // Only the host sees hand-raise toasts. The name comes from the "useracount" key.
                Toast.makeText(this, json.getString("useracount") + getResources().getString(R.string.course_detail_raise_hand), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the bundled praise GIF with Glide, loaded through an android.resource URI, and hides
     * it after 3 s using timerHandler.
     */
    final void showGif() {
        mIvGif.setVisibility(View.VISIBLE);
        Uri parse = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.praise);
        // DiskCacheStrategy.SOURCE caches the original GIF data, so later plays can read it from
        // the disk cache.
        Glide.with(ClassroomActivity.this).load(parse).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mIvGif);
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvGif.setVisibility(View.GONE);
            }
        }, 3000);
    }


    /**
     * Tears down IM, live video and the whiteboard, then shows a modal dialog with msg whose only
     * button finishes the activity. Callers must run it on the UI thread because it builds a
     * dialog.
     */
    final void leaveCourseRoom(String msg) {
        IMHelper.destroy();
        EasyLiveHelper.destroy();
        if (mGraffitiInstance != null) {
            mGraffitiInstance.destroy();
        }
        AlertDialog tipDialog = new AlertDialog.Builder(ClassroomActivity.this)
                .setTitle(getResources().getString(R.string.course_tip))
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClassroomActivity.this.finish();
                    }
                }).show();
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(false);
        // Consumes only HOME events; cancel and touch-outside are off, so the button is the way
        // out.
        tipDialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_HOME;
        });

    }

    /**
     * The IM session was taken over (error code logged). Helpers are destroyed here, and
     * leaveCourseRoom destroys them again before showing the re-login message.
     */
    @Override
    public void onIMReuse(int errorCode) {
        LogUtil.e("IMReuse", errorCode + "");
        EasyLiveHelper.destroy();
        IMHelper.destroy();
        mGraffitiInstance.destroy();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveCourseRoom(getResources().getString(R.string.course_detail_re_login));
            }
        });
    }

    private boolean isIMRegisterError;

    /**
     * Error code -414 leads to the forced leave in showLockAccount. The registration error only
     * sets a flag that blocks chat until onIMJoinGroup clears it.
     */
    @Override
    public void onIMError(int errorCode) {
        switch (errorCode) {
            case -414:
                showLockAccount();
                break;
            case Constants.IMREGISTERERROR:
                // sendChatMsg checks this flag and shows its own toast.
                isIMRegisterError = true;
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the room with a fixed message saying the account cannot be logged in more than once.
     */
    private void showLockAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveCourseRoom("账号不能重复登录");
            }
        });
    }

    /**
     * True after any online status; makes the next onIMJoinGroup announce a successful reconnect.
     */
    boolean isIMReconnected;

    /**
     * True while offline; blocks page turns and chat.
     */
    boolean isNetCut;

    /**
     * Both flags follow the latest status. A drop sets isNetCut and clears isIMReconnected.
     */
    @Override
    public void onNetWorkStatus(boolean status) {
        isNetCut = !status;
        isIMReconnected = status;
        LogUtil.e("=NET=", status + "");
    }

    /**
     * Runs once EasyLiveHelper reports init success. It places the local preview for roles that
     * publish video, shows the remarks button to a tablet host and sets up the video indicator and
     * guide per room type.
     */
    final void joinChannel() {
        // Room type 3 and user types 3 and 4 publish no preview here. The host's preview goes into
        // the large container and other users' into the small local one.
        if (!(mRoomType == 3 || mUserType == 3 || mUserType == 4)) {
            if (mUserID == mHostID)
                EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);
            else
                EasyLiveHelper.setupLocalVideo(mFlLocalVideoViewContainer, false);
        }
        if (isTabDevice()) {
            if (mUserID == mHostID) {
                mBtnWbRemarks.setVisibility(View.VISIBLE);
            }
        }
        switch (mRoomType) {
            case 1:
                mRlVideoIndicator.setVisibility(View.VISIBLE);
                break;
            case 2:
                mRlVideoIndicator.setVisibility(View.VISIBLE);
                // Room type 2 shows the guide until processGuideCloseClick has stored the
                // dismissal.
                boolean enter_classroom_guide = SpUtils.getBoolean(ClassroomActivity.this, "enter_classroom_guide", false);
                mLlGuideView.setVisibility(enter_classroom_guide ? View.GONE : View.VISIBLE);
                break;
            case 3:

                // In room type 3 only the host publishes, into the large container, and becomes
                // the anchor.
                if (mUserID == mHostID) {
                    mAnchor = true;
                    EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds a remote stream when its first frame arrives. The host's stream, or any stream in room
     * type 3, goes to the large container. Users other than type 2 instead show the stream of the
     * id at mCurrentMultiVideoNum in the small local container.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        LogUtil.e("=RemoteVideo=", uid + "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recording the uid here lets later code know which stream fills the large
                // container.
                if (mRoomType == 3 || uid == mHostID) {
                    mRemoteStreamUid = uid;
                    EasyLiveHelper.setupRemoteVideo(uid, mFlRemoteVideoViewContainer, false);
                } else if (mUserType != 2 && mUserIdLists != null && mUserIdLists.size() > 0) {
                    // The index can go negative after leaves; it is clamped to 0 before indexing.
                    // The id comes from the list, not from uid.
                    mCurrentMultiVideoNum = mCurrentMultiVideoNum < 0 ? 0 : mCurrentMultiVideoNum;
                    EasyLiveHelper.setupRemoteVideo(Integer.parseInt(mUserIdLists.get(mCurrentMultiVideoNum)), mFlLocalVideoViewContainer, false);
                }
            }
        });
    }

    /**
     * Only the original host going offline ends the class, through a dialog whose button finishes
     * the activity.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        if (uid == mHostID) {
            runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ClassroomActivity.this).setTitle("Tips")
                                .setMessage(getResources().getString(R.string.course_detail_host_quit)).setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton(getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                }).show();
                    }
                });
        }
    }

    /**
     * Host-wide talk limit toggled by the "menu_limitall" button, and rebroadcast to new members
     * in onIMUserJoinGroup.
     */
    boolean isLimitTalkALL;

    /**
     * EasyLiveHelper calls this after init; joinChannel touches views, so it runs on the UI
     * thread.
     */
    @Override
    public void onLiveInitSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joinChannel();
            }
        });
    }

    /**
     * The whiteboard reports a new file or page. The fields take the new values; the parameters
     * shadow them, hence "this.". The directory and catalog page count are updated, and the page
     * label and arrows are redrawn. Examples: page 1 of 1 hides both arrows, 1 of 5 shows only the
     * right, 5 of 5 shows only the left.
     */
    @Override
    public void onPageNumberChange(int mFileID, int mCurrentPage, int mPageNums) {
        this.mFileId = mFileID;
        this.mCurrentPage = mCurrentPage;
        this.mPageNums = mPageNums;
        // The directory is looked up from the course file list so that page jumps on image files
        // send the right directory.
        if (mFileInfoList != null && mFileInfoList.size() > 0) {
            for (FileInfo fileInfo : mFileInfoList) {
                if (fileInfo.getFileID() == (this.mFileId))
                    mFileDir = fileInfo.getFileDir();
            }
        }
        for (CatalogBean catalogBean : mCatalogLists) {
            if (catalogBean.getFileId() == this.mFileId) {
                catalogBean.setPageNums(String.valueOf(this.mPageNums));
            }
        }
        LogUtil.e("===", mPageNums + "||" + mCurrentPage);
        final String record_text = String.format(getResources().getString(R.string.pageTextString), mCurrentPage, mPageNums);
        mPageText.setText(record_text);
        // Page 1 is checked first, so a one-page file falls into that branch.
        if (mCurrentPage == 1) {
            mArrowLeft.setVisibility(View.GONE);
            mArrowRight.setVisibility(mPageNums == 1 ? View.GONE : View.VISIBLE);
        } else if (mCurrentPage == mPageNums) {
            mArrowLeft.setVisibility(View.VISIBLE);
            mArrowRight.setVisibility(View.GONE);
        } else {
            mArrowLeft.setVisibility(View.VISIBLE);
            mArrowRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isComplete false means loading. While loading, the page controls and music controls are
     * hidden and the progress bar is raised above the whiteboard. isLoading also makes
     * onBackPressed exit directly.
     */
    @Override
    public void onLoadingStatus(final boolean isComplete) {
        final boolean status = !isComplete;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = status;
                mPageText.setVisibility(status ? View.GONE : View.VISIBLE);
                mArrowLeft.setVisibility(status ? View.GONE : View.VISIBLE);
                mArrowRight.setVisibility(status ? View.GONE : View.VISIBLE);
                mLlMusic.setVisibility(status ? View.GONE : View.VISIBLE);
                mLlMusicControl.setVisibility(status ? View.GONE : View.VISIBLE);
                // The music start button is never shown to user types 2 and 3.
                mRlMusic.setVisibility((mUserType == 3 || mUserType == 2 || status) ? View.GONE : View.VISIBLE);
                if (status) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // bringChildToFront keeps the spinner above the whiteboard's child views.
                    mImageWhiteBoard.bringChildToFront(mProgressBar);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the last status from onWhiteBoardLock(boolean), stored as given.
     */
    boolean isWhiteBoardUnlock;
    boolean isWebView;

    /**
     * A true status hides and disables the tools menu and hides the raise-hand button; false shows
     * both.
     */
    @Override
    public void onWhiteBoardLock(boolean status) {
        showOrHideMenu(status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isWhiteBoardUnlock = status;
                mRaiseHand.setVisibility(status ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Mirrors another user's lock state into their operation flags, so the host's menu offers the
     * opposite action.
     */
    @Override
    public void onWhiteBoardLock(boolean status, int userId) {
        for (OperationMenuBean userIdList : mOperationMenuBeanList) {
            if (userIdList.getUseId().equals(userId + ""))
                if (status)
                    userIdList.setLockStatus(true);
                else
                    userIdList.setLockStatus(false);
        }

    }

    /**
     * Outgoing whiteboard commands from GraffitiInstance are relayed through IM unchanged.
     */
    @Override
    public void onWhiteBoardData(String commandLine) {
        IMHelper.sendWhiteboardData(commandLine);
    }

    /**
     * A whiteboard tap toggles the timer bar; a music operation shows its message as a toast.
     */
    @Override
    public void onWhiteBoardOperation(int operate, String value) {
        LogUtil.e("Operation", operate + "");
        switch (operate) {
            case Constants.WHITEBOARDOPERATION_CLICK:
                setAnimatorSet();
                break;
            case Constants.WHITEBOARDOPERATION_MUSIC:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ClassroomActivity.this, value, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    boolean isLoading;
    private String mMusicCurrentPositionTime;

    /**
     * Formats millisecond positions as mm:ss; for example, 125000 shows 02:05. The progress bar's
     * max and progress use the raw millisecond values.
     */
    @Override
    public void onMusicProgressChanged(int currentPosition, int duration) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvMusicDuration.setText(timeFormat.format(duration));
                mTvMusicCurrentTime.setText(timeFormat.format(currentPosition));
                mSpbMusic.setMax(duration);
                mSpbMusic.setProgress(currentPosition);
            }
        });
    }

    @Override
    public void onScaleSize(int width, int height) {
        LogUtil.e("ScaleSize", width + "x" + height);
    }

    /**
     * The undo button is enabled whenever GraffitiInstance reports something to undo. It exists
     * only for a tablet host.
     */
    @Override
    public void onCanUndoStackChanged(boolean canUndo) {
        if (promotedActionsLibrary != null && promotedActionsLibrary.menuRevokeButton != null)
            runOnUiThread(() -> promotedActionsLibrary.menuRevokeButton.setEnabled(canUndo));
    }

    @Override
    public void onCanRedoStackChanged(boolean canRedo) {
        if (promotedActionsLibrary != null && promotedActionsLibrary.menuReveserRevocationButton != null)
            runOnUiThread(() -> promotedActionsLibrary.menuReveserRevocationButton.setEnabled(canRedo));
    }

    /**
     * A play, pause or stop, local or remote, updates the music controls. The position is stored
     * in whole seconds for processMusicPlayOrPause; for example, 83500 ms is stored as "83".
     */
    @Override
    public void onMusicOperation(String operation, int currentTime, int totalTime) {
        SimpleDateFormat min_format = new SimpleDateFormat("mm:ss");
        SimpleDateFormat sec_format = new SimpleDateFormat("ss");

        LogUtil.e("musicoperate", operation + "||" + min_format.format(currentTime) + "||" + min_format.format(totalTime));
        // Stored on the calling thread before the UI update, so a play click right after uses the
        // new position.
        mMusicCurrentPositionTime = String.valueOf(currentTime / 1000);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (operation) {
                    case "play":
                        IsPlaying = true;
                        mIvMusicPlayPause.setImageResource(IsPlaying ? R.drawable.selector_music_pause : R.drawable.selector_music_play);
                        mTvMusicName.setText(getResources().getString(R.string.course_detail_music_play));
                        mTvMusicCurrentTime.setText(min_format.format(currentTime));
                        mTvMusicDuration.setText(totalTime == 0 ? "" : min_format.format(totalTime));
                        mSpbMusic.setMax(totalTime);
                        mSpbMusic.setProgress(currentTime);
                        break;
                    case "pause":
                        IsPlaying = false;
                        mIvMusicPlayPause.setImageResource(IsPlaying ? R.drawable.selector_music_pause : R.drawable.selector_music_play);
                        mTvMusicName.setText(getResources().getString(R.string.course_detail_music_pause));
                        break;
                    case "stop":
                        IsPlaying = false;
                        mIvMusicPlayPause.setImageResource(IsPlaying ? R.drawable.selector_music_pause : R.drawable.selector_music_play);
                        mTvMusicName.setText(getResources().getString(R.string.course_detail_music_stop));
                        break;
                }
            }
        });


    }

    /**
     * Whether audio is playing; processMusicPlayOrPause flips it and onMusicOperation sets it from
     * remote commands.
     */
    boolean IsPlaying;
    String mFileDir;
    String mFilePath;

    /**
     * A file was opened on the whiteboard. It becomes the current file, and a catalog entry is
     * added unless one with the same id exists.
     */
    @Override
    public void onWhiteBoardUpLoad(String fileId, String fileName, String fileDir, int currentPage, int pageNums) {
        this.mFileId = Integer.parseInt(fileId);
        this.mFileDir = fileDir;
        this.mCurrentPage = currentPage;
        this.mPageNums = pageNums;
        LogUtil.e("--1---", mFileId + "");
        if (mCatalogLists != null) {
            // Matching is by file id only, so a renamed file with the same id is not added again.
            boolean quelement = false;
            for (CatalogBean catalogBean : mCatalogLists) {
                if (catalogBean.getFileId() == Integer.parseInt(fileId)) {
                    quelement = true;
                    break;
                }
            }
            if (!quelement)
                mCatalogLists.add(new CatalogBean(fileName, fileDir, String.valueOf(pageNums), currentPage, Integer.parseInt(fileId)));
        }
    }

    /**
     * Shows the whiteboard's mode-change message as a toast on the UI thread.
     */
    @Override
    public void onWhiteBoardModeChange(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ClassroomActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Swaps between the image whiteboard and the web view. isWebView then selects web or image
     * commands for page turns, jumps and refresh.
     */
    final void startWebMode(boolean isWebMode) {
        this.isWebView = isWebMode;
        mGraffitiContainer.setVisibility(isWebMode ? View.GONE : View.VISIBLE);
        mWebView.setVisibility(isWebMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The host stops recording on exit. While content is loading, all helpers are torn down and
     * the activity finishes at once; otherwise the default back handling runs and onDestroy does
     * the teardown.
     */
    @Override
    public void onBackPressed() {
        if (mUserID == mHostID) {
            EasyLiveHelper.stopRecordService();
        }
        // isLoading is set by onLoadingStatus.
        if (isLoading) {
            IMHelper.destroy();
            EasyLiveHelper.destroy();
            mGraffitiInstance.destroy();
            finish();
        } else
            super.onBackPressed();
    }

    /**
     * Releases IM, live video and the whiteboard, stops any conversion poll, which also closes its
     * dialog, and clears every pending timerHandler callback and message.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy", "onDestroy");
        IMHelper.destroy();
        EasyLiveHelper.destroy();
        if (mGraffitiInstance != null) {
            mGraffitiInstance.destroy();
        }
        // stop() both unschedules the poll and dismisses its progress dialog.
        if (mCheckFileDirTask != null) {
            mCheckFileDirTask.stop();
        }
        // A null token removes every callback and message on the handler, including the tick and
        // the auto-hide.
        timerHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Polls once per second, through timerHandler, whether the server has finished converting a
     * document. Its progress dialog opens on construction. Polling ends when a successful response
     * reports data.isok true; failed queries keep polling.
     */
    public class CheckFileDirTask implements Runnable {
        private int fileId;
        String fileName;
        private final Dialog mDialog;

        /**
         * The dialog is created and shown here, so constructing a task is enough to show progress.
         */
        public CheckFileDirTask(int fileId, String fileName) {
            this.fileId = fileId;
            this.fileName = fileName;
            mDialog = createDialog("converting");
        }

        /**
         * Any pending run is removed first, so repeated start() calls keep a single scheduled
         * poll.
         */
        public void start() {
            timerHandler.removeCallbacks(this);
            timerHandler.postDelayed(this, 1000);
        }

        /**
         * Unschedules the poll and dismisses the dialog; callers stop an old task before replacing
         * it.
         */
        public void stop() {
            timerHandler.removeCallbacks(this);
            mDialog.dismiss();
        }

        @Override
        public void run() {
            // Slide files are queried as HTML and everything else as JPG, matching the result type
            // used by uploadFile.
            final String fileType = fileName.contains(".ppt") || fileName.contains(".pptx") || fileName.contains(".ppsx") ? "HTML" : "JPG";
            if (mGraffitiInstance != null) {
                mGraffitiInstance.getTextBookState(fileId, fileType, new OnGetTextBookStateListener() {
                    @Override
                    public void getStateSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            // Only status 200 with data.isok true ends polling; other statuses
                            // keep it running.
                            if (status == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                boolean isok = data.getBoolean("isok");
                                LogUtil.e("fileId2" + fileId, isok + "");
                                if (isok) {
                                    mDialog.dismiss();
                                    stop();
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }


                    @Override
                    public void getStateFailed(String msg) {
                    }
                });
            }
            // Each run schedules the next one; stop() from the success callback removes it.
            start();
        }
    }

    /**
     * The current member operation menu, kept so a leaving member's menu can be dismissed.
     */
    AlertDialog mOperationMenuDialog;

    /**
     * true hides the menu container and disables every menu button; false shows and enables them.
     * Role-specific buttons may not exist, hence the null checks. The main button is not checked,
     * so toolsMenu must have run first, which enterRoom ensures.
     */
    final void showOrHideMenu(boolean isHide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContainer.setVisibility(isHide ? View.GONE : View.VISIBLE);
                // The main button exists for every role, since toolsMenu always adds it.
                promotedActionsLibrary.mainImageButton.setEnabled(!isHide);
                if (promotedActionsLibrary.menuLockButton != null)
                    promotedActionsLibrary.menuLockButton.setEnabled(!isHide);
                if (promotedActionsLibrary.menuLimitAllButton != null)
                    promotedActionsLibrary.menuLimitAllButton.setEnabled(!isHide);
                if (promotedActionsLibrary.menuClearButton != null)
                    promotedActionsLibrary.menuClearButton.setEnabled(!isHide);
                if (promotedActionsLibrary.menuFileButton != null)
                    promotedActionsLibrary.menuFileButton.setEnabled(!isHide);
                if (promotedActionsLibrary.meunEditButton != null)
                    promotedActionsLibrary.meunEditButton.setEnabled(!isHide);
                if (promotedActionsLibrary.menuCameraButton != null)
                    promotedActionsLibrary.menuCameraButton.setEnabled(!isHide);
                if (promotedActionsLibrary.menuReveserRevocationButton != null)
                    promotedActionsLibrary.menuReveserRevocationButton.setEnabled(!isHide);
                if (promotedActionsLibrary.menuRevokeButton != null)
                    promotedActionsLibrary.menuRevokeButton.setEnabled(!isHide);
            }
        });

    }

    /**
     * The floating tools menu. Its button fields are filled only for the items added for this
     * role.
     */
    PromotedActionsLibrary promotedActionsLibrary;
    FrameLayout frameLayoutMenu;

    /**
     * Builds the tools menu for this role. One listener handles every item by tag, and the buttons
     * start disabled until showOrHideMenu(false) enables them.
     */
    private void toolsMenu() {
        frameLayoutMenu = (FrameLayout) findViewById(R.id.container);
        promotedActionsLibrary = new PromotedActionsLibrary();
        promotedActionsLibrary.setup(getApplicationContext(), frameLayoutMenu);
        // every menu button is identified by the tag it was added with
        View.OnClickListener listener = new View.OnClickListener() {
            // isLocked starts true to match the lock button, which starts selected. isEditSelect
            // tracks draw mode.
            private boolean isLocked = true;
            private boolean isEditSelect;

            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();

                if (tag.equals("menu_camera")) {
                    promotedActionsLibrary.closePromotedActions().start();
                    showDailogcamera();
                    promotedActionsLibrary.menuCameraButton.setSelected(false);
                } else if (tag.equals("menu_lock")) {
                    promotedActionsLibrary.closePromotedActions().start();
                    isLocked = !isLocked;
                    promotedActionsLibrary.menuLockButton.setSelected(isLocked);
                    // The lock command goes out with user id 0.
                    IMHelper.sendWhiteboardData(mGraffitiInstance.doSendLockCommand(isLocked, 0));
                } else if (tag.equals("menu_file")) {
                    promotedActionsLibrary.closePromotedActions().start();
                    // The file button stays disabled while the file dialog is open; cancel or a
                    // selection re-enables it.
                    promotedActionsLibrary.menuFileButton.setEnabled(false);
                    showFileDialog();
                } else if (tag.equals("menu_edit")) {
                    isEditSelect = !isEditSelect;
                    promotedActionsLibrary.meunEditButton.setSelected(isEditSelect);
                    promotedActionsLibrary.meunEditButton.setImageResource(isEditSelect ? R.drawable.ic_menu_edit_check : R.drawable.ic_menu_edit_uncheck);
                    // Edit mode turns off the whiteboard's other model and switches the web view
                    // to drawing; leaving it restores scaling.
                    mGraffitiInstance.setWhiteBroadModel(!isEditSelect);
                    mWebView.setMode(isEditSelect ? DrawableWebView.Mode.DRAW : DrawableWebView.Mode.SCALE);
                } else if (tag.equals("menu_clear")) {
                    promotedActionsLibrary.closePromotedActions().start();
                    mGraffitiInstance.doRemoveAll();
                    IMHelper.sendWhiteboardData(mGraffitiInstance.doClearGraffito("removeall"));
                } else if (tag.equals("menu_revoke")) {
                    promotedActionsLibrary.closePromotedActions().start();
                    String revoke = mGraffitiInstance.revokeGraffiti();
                    if (!TextUtils.isEmpty(revoke))
                        IMHelper.sendWhiteboardData(revoke);
                } else if (tag.equals("menu_reverse_revocation")) {
                    promotedActionsLibrary.closePromotedActions().start();
                    String reverse = mGraffitiInstance.reverseRevocationGraffiti();
                    if (!TextUtils.isEmpty(reverse))
                        IMHelper.sendWhiteboardData(reverse);
                } else if (tag.equals("menu_limitall")) {
                    promotedActionsLibrary.closePromotedActions().start();
                    // Toggles the all-members talk limit and broadcasts it with id -1.
                    isLimitTalkALL = !isLimitTalkALL;
                    limitSpeak(isLimitTalkALL, -1);
                    promotedActionsLibrary.menuLimitAllButton.setSelected(isLimitTalkALL);
                    if (isLimitTalkALL)
                        Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_limit_all_talk), Toast.LENGTH_SHORT).show();
                } else LogUtil.e("menu_click:", "" + tag);

            }
        };
        // The host gets undo and redo on tablets, clear, file, and either lock (room type 1) or
        // limit-all.
        if (mUserID == mHostID) {
            if (isTabDevice()) {
                promotedActionsLibrary
                        .addItemReveserRevocation(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_reverse_revocation), listener,
                                "menu_reverse_revocation");
                promotedActionsLibrary
                        .addItemRevoke(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_revoke), listener,
                                "menu_revoke");
                promotedActionsLibrary.menuRevokeButton.setEnabled(false);
                promotedActionsLibrary.menuReveserRevocationButton.setEnabled(false);
            }
            promotedActionsLibrary
                    .addItemClear(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_clear), listener,
                            "menu_clear");
            promotedActionsLibrary
                    .addItemFile(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_file), listener,
                            "menu_file");
            if (mRoomType == 1) {
                promotedActionsLibrary
                        .addItemLock(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_unlock), listener,
                                "menu_lock");
                promotedActionsLibrary.menuLockButton.setEnabled(false);
                promotedActionsLibrary.menuLockButton.setSelected(true);
            } else {
                promotedActionsLibrary
                        .addItemLimitAll(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_allowtalk), listener,
                                "menu_limitall");
                promotedActionsLibrary.menuLimitAllButton.setEnabled(false);

            }
            promotedActionsLibrary.menuFileButton.setEnabled(false);
            promotedActionsLibrary.menuClearButton.setEnabled(false);
        }
        // Users other than type 3 get edit and camera; type 2 also gets file. Type 3 gets
        // limit-all and file outside room type 1.
        if (mUserType != 3) {
            if (mUserType == 2) {
                promotedActionsLibrary
                        .addItemFile(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_file), listener,
                                "menu_file");
                promotedActionsLibrary.menuFileButton.setEnabled(false);
            }
            promotedActionsLibrary
                    .addItemEdit(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_edit_uncheck), listener,
                            "menu_edit");
            promotedActionsLibrary
                    .addItem(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_camera), listener,
                            "menu_camera");
            promotedActionsLibrary.meunEditButton.setEnabled(false);
            promotedActionsLibrary.menuCameraButton.setEnabled(false);
        } else {
            if (mRoomType != 1) {
                promotedActionsLibrary
                        .addItemLimitAll(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_allowtalk), listener,
                                "menu_limitall");
                promotedActionsLibrary
                        .addItemFile(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_file), listener,
                                "menu_file");
                promotedActionsLibrary.menuLimitAllButton.setEnabled(false);
                promotedActionsLibrary.menuFileButton.setEnabled(false);
            }
        }
        // Added last, after the items it opens.
        promotedActionsLibrary.addMainItem(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_add_check));
        promotedActionsLibrary.mainImageButton.setEnabled(false);
        // isMenuOpened is set before opening; closing is left to closePromotedActions.
        promotedActionsLibrary.mainImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (promotedActionsLibrary.isMenuOpened) {
                    promotedActionsLibrary.closePromotedActions().start();
                } else {
                    promotedActionsLibrary.isMenuOpened = true;
                    promotedActionsLibrary.openPromotedActions().start();
                }
            }
        });
    }

    private static final int REQUEST_CODE_PERMISSION_OTHER = 210;
    private static final int REQUEST_CODE_SETTING = 300;

    Context mContext;

    /**
     * Requests camera, microphone and storage permissions that are not yet granted, under request
     * code 1. Nothing is requested when all are already granted.
     */
    private void getPermission() {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        List<String> needRequestList = new ArrayList<>();
        needRequestList.clear();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestList.add(permission);
            }
        }
        if (needRequestList.size() > 0) {
            // Handled by onRequestPermissionsResult under case 1.
            ActivityCompat.requestPermissions(this, needRequestList.toArray(new String[needRequestList.size()]), 1);
        }
    }


    /**
     * For each denied permission, shows a toast when the system will not show a rationale, which
     * is the case when further requests will not prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // shouldShowRequestPermissionRationale returns false after the user chose
                        // "don't ask again".
                        boolean userSelected = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (!userSelected) {
                            Toast.makeText(ClassroomActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lists the catalog. Picking a different file opens it. Audio opens only if the file exists in
     * the download folder, other image-type files open directly, and doc and docx files are
     * skipped. Slide and PDF files switch to web mode, start a conversion poll and share the web
     * document.
     */
    final void showFileDialog() {
        ListView listView = new ListView(ClassroomActivity.this);
        listView.setAdapter(new CatalogListAdapter(this, mCatalogLists));
        AlertDialog DialogFile = new AlertDialog.Builder(ClassroomActivity.this).setView(listView).show();
        isOperationMenuDialog = true;
        DialogFile.setCancelable(true);
        DialogFile.setCanceledOnTouchOutside(true);
        DialogFile.setOnCancelListener(d -> promotedActionsLibrary.menuFileButton.setEnabled(true));
        // The current file's entry gets its current page, and its page count unless the count is
        // 1, so the list shows up-to-date values.
        for (CatalogBean catalogBean : mCatalogLists) {
            if (mFileId == catalogBean.getFileId()) {
                catalogBean.setCurrentpage(mCurrentPage);
                if (mPageNums != 1)
                    catalogBean.setPageNums(mPageNums + "");
            }
        }
        // Picking re-enables the file button and clears the open-menu flag before acting.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DialogFile.dismiss();
            isOperationMenuDialog = false;
            promotedActionsLibrary.menuFileButton.setEnabled(true);
            CatalogBean catalogBean = mCatalogLists.get(position);
            // Picking the file already shown does nothing, as does picking when the room has no
            // course file list.
            if (mFileInfoList != null && (catalogBean.getFileId() != mFileId)) {
                mFileId = catalogBean.getFileId();
                String fileName = catalogBean.getFileName();
                mFileDir = catalogBean.getFileDir();
                int cu_page = catalogBean.getCurrentpage();
                // Any file that is not slide-type or PDF goes down this path.
                if (!fileName.contains(".ppt") && !fileName.contains(".pptx")
                        && !fileName.contains(".pptm") && !fileName.contains(".pdf") && !fileName.contains(".ppsx")) {
                    // Audio needs a local copy in the download folder, under the same path that
                    // processMusicPlayOrPause uses.
                    if (fileName.contains(".mp3") || fileName.contains(".wav") || fileName.contains(".wma")) {
                        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + fileName;
                        if (!FileUtil.isFileExists(filePath)) {
                            Toast.makeText(ClassroomActivity.this, "文件未下载到本地", Toast.LENGTH_SHORT).show();
                        } else
                            mGraffitiInstance.doSendCurrentFilePage(mFileDir, mFileId, cu_page, (catalogBean.getPageNums().equals("") ? 0 : Integer.parseInt(catalogBean.getPageNums())));
                    } else if (!fileName.contains(".doc") && !fileName.contains(".docx")) {
                        // An empty page count is sent as 0.
                        mGraffitiInstance.doSendCurrentFilePage(mFileDir, mFileId, cu_page, (catalogBean.getPageNums().equals("") ? 0 : Integer.parseInt(catalogBean.getPageNums())));
                    }
                } else {
                    // The spinner stays up until onLoadingStatus reports completion.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mImageWhiteBoard.bringChildToFront(mProgressBar);
                    String filePath = mFileDir;
                    String[] split = filePath.split("/");
                    int lastindex = split.length - 1;
                    filePath = "";
                    for (int i = 0; i < lastindex; i++) {
                        filePath = filePath + split[i] + "/";
                    }
                    if (mCheckFileDirTask != null)
                        mCheckFileDirTask.stop();
                    // Makes sure the chosen file is in the catalog before sharing.
                    boolean isContains = false;
                    for (CatalogBean catalogs : mCatalogLists) {
                        if (catalogs.getFileId() == mFileId)
                            isContains = true;
                    }
                    if (!isContains)
                        mCatalogLists.add(catalogBean);
                    // Any earlier poll has been stopped above, so only one conversion poll runs.
                    mCheckFileDirTask = new CheckFileDirTask(mFileId, fileName);
                    mCheckFileDirTask.start();
                    startWebMode(true);
                    mGraffitiInstance.switchAndShareWeb(String.valueOf(mFileId), mFileDir, fileName);
                }
            }
        });
    }

    /**
     * The running conversion poll, if any; replaced on each new upload or share.
     */
    CheckFileDirTask mCheckFileDirTask;

    /**
     * Shows the bottom action sheet for taking a photo, choosing one or uploading a file. Only one
     * sheet is shown at a time; the upload button exists for type 3 users and the host.
     */
    public void showDailogcamera() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
            Button choosePhoto = (Button) inflate.findViewById(R.id.choosePhoto);
            Button takePhoto = (Button) inflate.findViewById(R.id.takePhoto);
            Button uploadFile = (Button) inflate.findViewById(R.id.btn_upload);
            Button cancel = (Button) inflate.findViewById(R.id.btn_cancel);

            choosePhoto.setOnClickListener(dialogListener);
            takePhoto.setOnClickListener(dialogListener);
            // Other roles do not see the upload button.
            if (mUserType == 3 || mUserID == mHostID)
                uploadFile.setOnClickListener(dialogListener);
            else
                uploadFile.setVisibility(View.GONE);
            cancel.setOnClickListener(dialogListener);
            dialog.setContentView(inflate);


            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 20;
            dialogWindow.setAttributes(lp);

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Starts the chosen picker. Request codes are 1 for the camera, 2 for the gallery and 3 for
     * any file; onActivityResult branches on them.
     */
    private View.OnClickListener dialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.takePhoto) {
                dialog.dismiss();
                // The camera writes to a fixed path that onActivityResult decodes; each new photo
                // replaces the previous one.
                mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/photo.jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
                startActivityForResult(intent, 1);
            } else if (i == R.id.choosePhoto) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            } else if (i == R.id.btn_upload) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3);
            } else if (i == R.id.btn_cancel) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Handles picker results. Code 1 decodes the saved photo, starts the live channel and uploads
     * it. Code 2 loads the gallery image and uploads it. Code 3 resolves a file path by API level
     * and uploads it. After a cancelled camera, code 1 with result 0, video restarts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The photo is decoded from mFilePath, the path given to the camera.
            case 1:
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
                    // The live channel is started again before the upload.
                    EasyLiveHelper.startLiveChannel();
                    mGraffitiInstance.uploadPhoto(mContext, bitmap);
                }
                break;
            // The gallery result is used whenever data is present; resultCode is not checked.
            case 2:
                if (data != null) {
                    //获取选择器返回的数据
                    Bitmap bitmap = null;

                    Uri imageUri = data.getData();

                    if (imageUri != null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            mGraffitiInstance.uploadPhoto(mContext, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // API levels above KITKAT resolve document URIs with FileUtil.getPath; older ones with
            // getRealPathFromURI.
            case 3:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String filePath;
                    // The break sits inside the if, so a failed pick falls through to the end of
                    // the switch.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        filePath = FileUtil.getPath(ClassroomActivity.this, uri);
                    else {
                        filePath = FileUtil.getRealPathFromURI(ClassroomActivity.this, uri);
                    }
                    LogUtil.e("uploadfile", filePath);
                    uploadFile(filePath);
                    break;
                }
        }
        // 0 is RESULT_CANCELED.
        if (resultCode == 0 && requestCode == 1)
            EasyLiveHelper.restartVideo();
    }

    /**
     * Asks the server whether a file is already there before uploading. Status 200 uploads; status
     * 201 uploads only when data.has is false. Other statuses and failures do nothing.
     */
    private void checkFileHashOnServer(String filePath) {
        if (mGraffitiInstance != null) {
            mGraffitiInstance.checkFileExist(filePath, new OnCheckFileHashListener() {
                @Override
                public void checkSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // A 201 with has true means the server already has the file, so nothing is
                        // uploaded.
                        if (status == 200) {
                            uploadFile(filePath);
                        } else if (status == 201) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            boolean has = data.getBoolean("has");
                            if (!has) {
                                uploadFile(filePath);
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                @Override
                public void checkFailed(String msg) {
                }
            });
        }
    }

    /**
     * Uploads a course file with a progress dialog. The name is the last path segment and must
     * contain one of the allowed extensions. On success the file joins the catalog with an empty
     * page count, and its conversion is polled using the returned external file id.
     */
    final void uploadFile(String filePath) {
        String[] split = filePath.split("/");
        String fileName = split[split.length - 1];
        LogUtil.e("textbook", filePath + "==||==" + fileName);
        // A substring test, so "notes.pptx.bak" passes because it contains ".ppt".
        if (!fileName.contains(".ppt") && !fileName.contains(".pptx") && !fileName.contains(".pptm")
                && !fileName.contains(".ppsx") && !fileName.contains(".doc") && !fileName.contains(".docx")
                && !fileName.contains(".pdf") && !fileName.contains(".jpg") && !fileName.contains(".bmp")
                && !fileName.contains(".png") && !fileName.contains(".mp3") && !fileName.contains(".wma") && !fileName.contains(".wav")) {
            // The toast shows the part after the last dot; "notes.txt" gives "txt".
            String[] split1 = fileName.split("\\.");
            Toast.makeText(this, "不支持." + split1[split1.length - 1] + "格式的文件上传", Toast.LENGTH_SHORT).show();
        } else {
            final Dialog dialog = new Dialog(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
            dialogView.findViewById(R.id.ll_uploading).setVisibility(View.VISIBLE);
            TextView tvType = (TextView) dialogView.findViewById(R.id.tv_type);
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
            TextView tvProgress = (TextView) dialogView.findViewById(R.id.tv_progress);
            tvType.setText("上传");
            dialog.setContentView(dialogView);
            dialog.show();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.y = DensityUtil.dip2px(ClassroomActivity.this, 20);
            layoutParams.width = DensityUtil.dip2px(ClassroomActivity.this, 300);
            window.setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The result type tells the server what to convert to; slides become HTML and
            // everything else JPG.
            String mResultType = "JPG";
            if (fileName.contains(".ppt") || fileName.contains(".pptx") || fileName.contains(".ppsx")) {
                mResultType = "HTML";
            }
            // Progress updates switch to the UI thread; success and failure dismiss the dialog.
            mGraffitiInstance.uploadTextBook(filePath, fileName, mResultType, new OnUpLoadTextBookListener() {
                @Override
                public void uploadSuccess(String result) {
                    dialog.dismiss();
                    UploadFileReultBean bean = new Gson().fromJson(result, UploadFileReultBean.class);
                    if (mCheckFileDirTask != null)
                        mCheckFileDirTask.stop();
                    // The page count starts empty, which showFileDialog sends as 0.
                    mCatalogLists.add(new CatalogBean(bean.getFileName(), bean.getFileDir(), "", 1, Integer.parseInt(bean.getFileID())));
                    // Polling uses the FileExID from the response, while the catalog entry uses
                    // FileID.
                    mCheckFileDirTask = new CheckFileDirTask(Integer.parseInt(bean.getFileExID()), fileName);
                    mCheckFileDirTask.start();
                }

                @Override
                public void uploadFailed(String msg) {
                    LogUtil.e("upload_failed", msg);
                    dialog.dismiss();
                }

                @Override
                public void uploadProgress(int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                            tvProgress.setText(progress + "%");
                        }
                    });
                }
            });
        }
    }

    /**
     * Called by the member adapter when a like is given. It adds one to the liked member's count,
     * finds the local and target accounts, re-sorts the member list, refreshes the adapter and
     * broadcasts a praise command.
     */
    @Override
    public void setLike(String useId) {
        String myAccount = "";
        String acceptAccount = "";
        // Both accounts come from one pass over mUserInfoList; a missing member leaves its account
        // empty.
        for (MemberInfo.ListBean user : mUserInfoList) {
            if (user.getUserid().equals(useId)) {
                user.setLikenum(user.getLikenum() + 1);
                acceptAccount = user.getAccount();
            }
            if (user.getUserid().equals(mUserID + ""))
                myAccount = user.getAccount();
        }
        // The adapter is created if the member tab has not been opened yet.
        if (mUserInfoList != null) {
            mSourceDateList = SortUtils.filledData(mCharacterParser, mUserInfoList);
            Collections.sort(mSourceDateList, mPinyinComparator);
        }
        if (mSortMemberAdapter == null) {
            mSortMemberAdapter = new SortMemberAdapter(ClassroomActivity.this, mSourceDateList, mHostID, mUserID, mUserType, mRoomType, ClassroomActivity.this);
            mSortMemberAdapter.mAnchorID = mAnchorID;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSortMemberAdapter.notifyDataSetChanged();
            }
        });
        // Other clients receive this as the "like" subcommand in processLiveMsg.
        String praiseCommand = EasyLiveHelper.doSendPraiseCommand(myAccount, acceptAccount);
        IMHelper.sendLiveData(praiseCommand);
    }

    /**
     * True while a member operation menu or the file dialog is open.
     */
    boolean isOperationMenuDialog;

    /**
     * Builds the member operation menu. Room type 2 offers five entries whose labels show the
     * opposite of each current flag. Room type 3 offers host change and, for anyone other than the
     * host, the talk toggle and kick. optype tells the adapter how many entries to show.
     */
    @Override
    public void onMenuClick(String useId) {
        // Recorded so that onIMUserLeaveGroup can close this menu if the member leaves.
        mOperatedUserId = useId;
        String[] opertate = new String[5];
        int optype = 0;
        for (int i = 0; i < mOperationMenuBeanList.size(); i++) {
            if (mOperationMenuBeanList.get(i).getUseId().equals(useId)) {
                boolean lockstatus = mOperationMenuBeanList.get(i).isLockStatus();
                boolean speakstatus = mOperationMenuBeanList.get(i).isSpeakStatus();
                boolean micstatus = mOperationMenuBeanList.get(i).isMicStatus();
                boolean videostatus = mOperationMenuBeanList.get(i).isVideoStatus();
                // Entry order in room type 2: 0 lock, 1 talk, 2 kick, 3 mic, 4 camera. The click
                // handler relies on this order.
                if (mRoomType == 2) {
                    opertate[0] = lockstatus ? getResources().getString(R.string.course_detail_opretion_menu_unlock) : getResources().getString(R.string.course_detail_opretion_menu_lock);
                    opertate[1] = speakstatus ? getResources().getString(R.string.course_detail_opretion_menu_limit_talk) : getResources().getString(R.string.course_detail_opretion_menu_allow_talk);
                    opertate[2] = getResources().getString(R.string.course_detail_opretion_menu_goout);
                    opertate[3] = micstatus ? getResources().getString(R.string.course_detail_opretion_menu_close_audio) : getResources().getString(R.string.course_detail_opretion_menu_open_audio);
                    opertate[4] = videostatus ? getResources().getString(R.string.course_detail_opretion_menu_close_video) : getResources().getString(R.string.course_detail_opretion_menu_open_video);
                    optype = 5;
                } else if (mRoomType == 3) {
                    // The original host's menu in room type 3 shows only the host-change entry.
                    opertate[0] = getResources().getString(R.string.course_detail_opretion_menu_change_host);
                    if (Integer.parseInt(useId) == mHostID) {
                        optype = 1;
                    } else {
                        opertate[1] = speakstatus ? getResources().getString(R.string.course_detail_opretion_menu_limit_talk) : getResources().getString(R.string.course_detail_opretion_menu_allow_talk);
                        opertate[2] = getResources().getString(R.string.course_detail_opretion_menu_goout);
                        optype = 3;
                    }
                }
            }
        }

        // Built and shown before the click handler is attached; its width is fixed at 300 dp.
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassroomActivity.this);
        View view = View.inflate(ClassroomActivity.this, R.layout.dialog_operation_menu, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        final OperationMenuAdapter operationMenuAdapter = new OperationMenuAdapter(ClassroomActivity.this, opertate, optype);
        listView.setAdapter(operationMenuAdapter);
        builder.setView(view);
        mOperationMenuDialog = builder.create();
        mOperationMenuDialog.show();
        WindowManager.LayoutParams layoutParams = mOperationMenuDialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.dip2px(ClassroomActivity.this, 300);
        mOperationMenuDialog.getWindow().setAttributes(layoutParams);
        mOperationMenuDialog.setCancelable(true);
        mOperationMenuDialog.setCanceledOnTouchOutside(true);


        // Each click closes the menu, flips the stored flag and sends the command using the value
        // from before the flip. For example, a mic that was on (true) is stored as off and "off"
        // is sent.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            mOperationMenuDialog.dismiss();
            isOperationMenuDialog = false;
            int tempposition = position;
            LogUtil.e("operationmenuclick", position + "||" + mRoomType);
            if (mRoomType == 2) {
                if (position == 0) {
                    for (int i = 0; i < mOperationMenuBeanList.size(); i++) {
                        if (mOperationMenuBeanList.get(i).getUseId().equals(useId)) {
                            boolean lockstatus = mOperationMenuBeanList.get(i).isLockStatus();
                            Toast.makeText(ClassroomActivity.this, lockstatus ? getResources().getString(R.string.course_detail_unlock_user_tip) : getResources().getString(R.string.course_detail_lock_user_tip), Toast.LENGTH_SHORT).show();
                            mOperationMenuBeanList.get(i).setLockStatus(!lockstatus);
                            // The lock command receives the previous lock state.
                            unLockUser(lockstatus, Integer.parseInt(useId));
                        }
                    }
                } else if (position == 1) {
                    for (int i = 0; i < mOperationMenuBeanList.size(); i++) {
                        if (mOperationMenuBeanList.get(i).getUseId().equals(useId)) {
                            boolean speakstatus = mOperationMenuBeanList.get(i).isSpeakStatus();
                            mOperationMenuBeanList.get(i).setSpeakStatus(!speakstatus);
                            Toast.makeText(ClassroomActivity.this, speakstatus ? getResources().getString(R.string.course_detail_force_talk_all_user) : getResources().getString(R.string.course_detail_force_limit_all_user), Toast.LENGTH_SHORT).show();
                            // A member who could speak (true) is limited, since limitSpeak sends
                            // "limittalk" for true.
                            limitSpeak(speakstatus, Integer.parseInt(useId));
                        }
                    }
                } else if (position == 2) {
                    eliminate(useId + ":org", Integer.parseInt(useId));
                } else if (position == 3) {
                    for (int i = 0; i < mOperationMenuBeanList.size(); i++) {
                        if (mOperationMenuBeanList.get(i).getUseId().equals(useId)) {
                            boolean micstatus = mOperationMenuBeanList.get(i).isMicStatus();
                            Toast.makeText(ClassroomActivity.this, micstatus ? getResources().getString(R.string.course_detail_microphone_power_off) : getResources().getString(R.string.course_detail_microphone_power_on), Toast.LENGTH_SHORT).show();
                            mOperationMenuBeanList.get(i).setMicStatus(!micstatus);
                            // micVideoControl turns the previous state into "off" or "on".
                            micVideoControl("mic", micstatus, Integer.parseInt(useId));
                        }
                    }
                } else if (position == 4) {
                    for (int i = 0; i < mOperationMenuBeanList.size(); i++) {
                        if (mOperationMenuBeanList.get(i).getUseId().equals(useId)) {
                            boolean quietstatus = mOperationMenuBeanList.get(i).isVideoStatus();
                            Toast.makeText(ClassroomActivity.this, quietstatus ? getResources().getString(R.string.course_detail_camera_shutdown) : getResources().getString(R.string.course_detail_camera_start), Toast.LENGTH_SHORT).show();
                            mOperationMenuBeanList.get(i).setVideoStatus(!quietstatus);
                            micVideoControl("camera", quietstatus, Integer.parseInt(useId));
                        }
                    }
                }
            } else if (mRoomType == 3) {
                // The command string is "changehost", matching the subcommand handled in
                // processLiveMsg.
                if (tempposition == 0)
                    changeHost("changehost", Integer.parseInt(useId));
                else if (tempposition == 1) {
                    for (int i = 0; i < mOperationMenuBeanList.size(); i++) {
                        if (mOperationMenuBeanList.get(i).getUseId().equals(useId)) {
                            boolean speakstatus = mOperationMenuBeanList.get(i).isSpeakStatus();
                            mOperationMenuBeanList.get(i).setSpeakStatus(!speakstatus);
                            Toast.makeText(ClassroomActivity.this, speakstatus ? getResources().getString(R.string.course_detail_force_talk_all_user) : getResources().getString(R.string.course_detail_force_limit_all_user), Toast.LENGTH_SHORT).show();
                            limitSpeak(speakstatus, Integer.parseInt(useId));
                        }
                    }
                } else if (tempposition == 2)
                    eliminate(useId + ":org", Integer.parseInt(useId));
            }
        });
    }

    /**
     * Slides the timer bar up by its height or back down over 600 ms. isTimerShow flips when the
     * animation ends. A call during a running animation does nothing. When the bar is currently
     * hidden, the pending five-second auto-hide is cancelled.
     */
    @TargetApi(14)
    final void setAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator;
        // Visible bars slide from 0 to minus their height; hidden ones slide back to 0.
        if (isTimerShow) {
            animator = ObjectAnimator.ofFloat(mTimerView, View.TRANSLATION_Y, 0.0f, -mTimerView.getHeight());
        } else {
            animator = ObjectAnimator.ofFloat(mTimerView, View.TRANSLATION_Y, -mTimerView.getHeight(), 0.0f);
        }
        animator.setRepeatCount(0);
        animator.setDuration(600);
        animatorSet.playTogether(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimatorPlay = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimatorPlay = false;
                isTimerShow = !isTimerShow;
            }
        });
        // isAnimatorPlay is set only once the animation starts, so calls in quick succession can
        // all pass this check.
        if (!isAnimatorPlay) {
            animatorSet.start();
        }
        // isTimerShow still holds the state from before this animation, so this fires when the bar
        // is about to be shown.
        if (!isTimerShow) {
            timerHandler.removeCallbacks(runnable);
        }
    }
}
