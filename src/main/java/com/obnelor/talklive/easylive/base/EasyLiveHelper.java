/*
 * Starts and drives one live video room from static state shared by every method, network thread
 * and callback. init decodes a launch URI into user and room fields and registers a volume
 * receiver. It then starts a background chain: a doc-server lookup picks the base URL, and an
 * encrypted room command overwrites the user and room fields. That chain ends on the UI thread,
 * where the RtcEngine is created and configured and channel and record keys are requested; the
 * channel-key callback joins the channel. The remaining methods encode outgoing command messages,
 * decode incoming ones, and control joining, views, muting and recording; the engine calls do
 * nothing until the engine exists. init must run first, with an Activity as context.
 */
package com.obnelor.talklive.easylive.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obnelor.talklive.easylive.bean.MessageBean;
import com.obnelor.talklive.easylive.config.ApiConfig;
import com.obnelor.talklive.easylive.interfaces.OnListHandlerListener;
import com.obnelor.talklive.easylive.rtc.RtcEventAdapter;
import com.obnelor.talklive.easylive.rtc.VideoViewFactory;
import com.obnelor.talklive.easylive.util.CommandMessageBuilder;
import com.obnelor.talklive.easylive.util.ControlMessage;
import com.obnelor.talklive.easylive.util.LiveMediaMessage;
import com.obnelor.talklive.easylive.util.Logger;
import com.obnelor.talklive.easylive.util.PraiseMessage;
import com.obnelor.talklive.easylive.util.StreamUtils;
import com.obnelor.talklive.easylive.util.codec.KeyedCipher;
import com.obnelor.talklive.easylive.util.codec.MessageCodec;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the process holds one room session at a time, and a second init
 * overwrites the first one's fields.
 */
public class EasyLiveHelper {
    /**
     * Created only when null in initLiveEngine and set back to null in destroy; each method that
     * uses it checks for null first.
     */
    static RtcEngine mLiveEngine; //实例化RtcEngine
    /**
     * Handed to RtcEngine.create only when the engine is new, so a later initLiveEngine run builds
     * a handler that the existing engine never uses.
     */
    static RtcEventAdapter mLiveHandler; //实例化RtcHandler
    /**
     * Set by init from the decoded launch command and sent as URLID in getSecondProtocol.
     */
    static String mExtKey; //extKey
    /**
     * Types 3 and 4 mute both local streams outside room type 3, and type 2 forces a fixed video
     * profile.
     */
    static int mUserType; //用户身份
    /**
     * Compared with mHostID to choose the broadcaster or audience role and whether a profile is
     * set.
     */
    static int mUserID; //用户ID
    static int mHostID; //主播ID
    static int mRoomType; //房间类型
    /**
     * -1 means the server sent no value; initLiveEngine treats it like 20.
     */
    static int mVideoProfileType = -1; //视频分辨率
    static int mRoomID; //房间ID
    /**
     * Casting this to Activity in initLiveEngine fails for any other Context; it is also used to
     * register and unregister the receivers.
     */
    static Context mContext; //上下文
    static OnListHandlerListener mOnListHandlerListener; //监听器
    private static HeadsetPlugReceiver mHeadsetPlugReceiver; //耳机状态
    private static VolumeChangeReceiver mVolumeReceiver; //音量变化
    /**
     * Written only by HeadsetPlugReceiver and read by VolumeChangeReceiver to decide whether to
     * set the speakerphone volume.
     */
    private static boolean mSpeakerPhoneOn;
    /**
     * Stays empty until channelKeyListener stores the server's key, so startLiveChannel called
     * earlier joins with an empty key.
     */
    static String mChannelKey = ""; //频道的key
    /**
     * Null until recordKeyListener stores a value, and it is passed as is to the engine recording
     * calls.
     */
    static String mRecordKey; //录制的key
    /**
     * Counts failed room-command requests; on the second failure it resets to 0 and the engine
     * starts anyway.
     */
    static int mSecondProtocolCount; //第二协议请求失败次数，达到两次后直接初始化引擎
    /**
     * Created on first use by getRequestQueue and shared by all Volley requests below.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Synchronized so that concurrent first callers create one queue. It needs mContext from init,
     * and uses the application context so the queue does not hold the Activity.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Passed to setChannelProfile only on the room type 3 path.
     */
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;//声网直播频道

    /**
     * 解析uri
     */
    private static String decodeUri(String uri){
        // The uri must contain "://"; without it the split yields one element and [1] throws,
        // which escapes to the caller because it sits outside the try.
        String splits = uri.toString().split("://")[1];
        // Base64 input that cannot be decoded also throws here, outside the try.
        byte[] keyedcipher = Base64.decode(splits, Base64.DEFAULT);
        String fromData = "";
        try {
            fromData = new String(keyedcipher, "utf-8");
            // If the Base64 payload already reads as text containing "UserName", it is used as is;
            // otherwise the same Base64 text is passed to KeyedCipher.decrypt.
            if (!fromData.contains("UserName")) {
                fromData = KeyedCipher.decrypt(splits, "YOUR_CIPHER_KEY");
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // Any failure returns an empty string, so init's JSONObject constructor throws, that
            // is caught, and the fields keep their previous values.
            fromData = "";
        }
        return fromData;
    }

    //初始化，加载房间信息
    public static void init(Context context, String uri, String Extkey, OnListHandlerListener onListHandlerListener) {
        // Logging is switched off before any Logger.log call in this class.
        Logger.enabled = false;
        // ApiConfig must hold the context and extra key before getDocServer runs, because its
        // thread reads getExtra for the verification key.
        ApiConfig.setContext(context);
        ApiConfig.setExtra(Extkey);
        mContext = context;
        mOnListHandlerListener = onListHandlerListener;
        String code = decodeUri(uri);
        try {
            JSONObject json = new JSONObject(code);
            String command = json.getString("Command");
            // "Run" sets only mExtKey. "EnterRoom" also sets user fields, and room fields when
            // RoomInfo is present. Any other command changes nothing. getSecondProtocol may
            // overwrite all of these later.
            if (command.equals("Run")) {
                mExtKey = json.getString("ExtKey");
            }
            else if (command.equals("EnterRoom")) { //进入房间
                mUserType = json.getInt("UserType");
                mUserID = json.getInt("UserID");
                mExtKey = json.getString("ExtKey");
                if (json.has("RoomInfo")) {
                    JSONObject roomInfo = json.getJSONObject("RoomInfo");
                    mHostID = roomInfo.getInt("HostID");
                    mRoomType = roomInfo.getInt("RoomType");
                    mRoomID = roomInfo.getInt("RoomID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns at once; the rest of startup happens on background threads and then the UI
        // thread.
        getDocServer();
        registerVolumeChangeReceiver(); //注册音量广播
    }

    /**
     * On a new thread, posts UA, version and verification key as a form. A 200 reply with
     * CountryCode "CN" selects one base URL and any other country selects the other. Every other
     * outcome (non-200, bad JSON, exception) leaves the base URL as ApiConfig had it. All paths go
     * on to getSecondProtocol.
     */
    private static void getDocServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(ApiConfig.getDocServerUrl());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    String VerificationKey = MessageCodec.getVerificationKey(ApiConfig.getExtra());
                    String params = "UA=" + URLEncoder.encode("Android", "UTF-8") + "&Version=" +
                            URLEncoder.encode("2.2", "UTF-8") +
                            "&VerificationKey=" + URLEncoder.encode(VerificationKey, "UTF-8");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The character count matches the byte count because every value is
                    // URL-encoded ASCII.
                    urlConnection.setRequestProperty("Content-Length", "" + params.length());
                    urlConnection.setDoOutput(true);
                    Logger.log("request", params);
                    urlConnection.getOutputStream().write(params.getBytes());
                    // The body is written and closed before getResponseCode, which is where the
                    // request completes and the status is read.
                    urlConnection.getOutputStream().close();
                    if (urlConnection.getResponseCode() == 200) {
                        String resp = StreamUtils.readStreamToString(urlConnection.getInputStream());
                        Logger.log("livedocserver", resp);
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            // A missing CountryCode throws JSONException, which is caught below;
                            // the chain still continues to getSecondProtocol.
                            if (respJson.getString("CountryCode").equals("CN")) {
                                ApiConfig.setBaseUrl("http://203.0.113.10/");
                            } else {
                                ApiConfig.setBaseUrl("http://203.0.113.20/");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        getSecondProtocol();
                    } else {
                        getSecondProtocol();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getSecondProtocol();
                } finally {
                    // The connection is released on every path, including after an exception.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void getLiveAppID() {

    }

    /**
     * Listens for ACTION_HEADSET_PLUG on mContext; the receiver then adjusts the engine's audio
     * route.
     */
    private static void registerHeadsetPlugReceiver() {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadsetPlugReceiver, headsetFilter);
    }

    /**
     * Registered at runtime for the volume-changed broadcast; destroy unregisters it through
     * mVolumeReceiver.
     */
    private static void registerVolumeChangeReceiver() {
        mVolumeReceiver = new VolumeChangeReceiver();
        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mContext.registerReceiver(mVolumeReceiver, volumeFilter);
    }

    /**
     * State 0 (headset removed) enables the speakerphone and sets mSpeakerPhoneOn. State 1
     * (headset in) clears the flag and disables the speakerphone. Intents without a state extra,
     * or arriving before the engine exists, are ignored.
     */
    public static class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (mLiveEngine != null) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        mLiveEngine.setDefaultAudioRoutetoSpeakerphone(false);
                        mLiveEngine.setEnableSpeakerphone(true);
                        mSpeakerPhoneOn = true;
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        mSpeakerPhoneOn = false;
                        mLiveEngine.setDefaultAudioRoutetoSpeakerphone(true);
                        mLiveEngine.setEnableSpeakerphone(false);
                    }
                }
            }
        }
    }

    private static class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action string because only this action is registered, but the check
            // also protects against other intents.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (mLiveEngine != null) {
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Music stream volume 0 mutes every remote audio stream, and any nonzero
                    // volume unmutes them; for example 0 then 3 mutes and then restores playback.
                    if (curVolume == 0) {
                        mLiveEngine.muteAllRemoteAudioStreams(true);
                    } else {
                        mLiveEngine.muteAllRemoteAudioStreams(false);
                    }
                    // The speakerphone volume is set only while HeadsetPlugReceiver last saw no
                    // headset.
                    if (mSpeakerPhoneOn) {
                        mLiveEngine.setSpeakerphoneVolume(maxVolume / 255 * curVolume);
                    }
                }
            }
        }
    }

    //根据房间类型初始化Agora SDK
    static void initLiveEngine() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reached from getSecondProtocol's background thread, so the work is posted to the
                // UI thread; a non-Activity mContext makes that cast throw on the calling thread.
                // Exceptions are printed and swallowed, so the listener then gets no success call.
                try {
                    // Only logs engine events, apart from the first decoded remote frame, which is
                    // forwarded to the listener set in init.
                    mLiveHandler = new RtcEventAdapter() {
                        @Override
                        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                            super.onJoinChannelSuccess(channel, uid, elapsed);
                            Logger.log("JoinChannelSuccess", channel);
                        }

                        @Override
                        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                            super.onLeaveChannel(stats);
                        }

                        @Override
                        public void onUserJoined(int uid, int elapsed) {
                            super.onUserJoined(uid, elapsed);
                            Logger.log("uid", "live_uid: " + uid);
                        }

                        @Override
                        public void onUserOffline(int uid, int reason) {
                            super.onUserOffline(uid, reason);
                        }

                        @Override
                        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                            mOnListHandlerListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                        }
                    };

                    try {
                        // The engine is created once with the token from ApiConfig as the app ID;
                        // repeat runs only reconfigure it.
                        if (mLiveEngine == null) {
                            Logger.log("appid", ApiConfig.getToken());
                            mLiveEngine = RtcEngine.create(mContext, ApiConfig.getToken(), mLiveHandler);
                        }
                        // Room type 3 uses the broadcasting channel profile, enables video, sets
                        // the profile, picks a role and turns on dual streams.
                        if (mRoomType == 3) {
                            mLiveEngine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
                            mLiveEngine.enableVideo();
                            // -1 and 20 both select profile 20, while 40 and 50 select themselves;
                            // any other value leaves the engine's current profile.
                            switch (mVideoProfileType) {
                                case -1:
                                    mLiveEngine.setVideoProfile(20, true);
                                    break;
                                case 20:
                                    mLiveEngine.setVideoProfile(20, true);
                                    break;
                                case 40:
                                    mLiveEngine.setVideoProfile(40, true);
                                    break;
                                case 50:
                                    mLiveEngine.setVideoProfile(50, true);
                                    break;
                                default:
                                    break;
                            }
                            // Only the host broadcasts; every other user joins as audience.
                            if (mUserID != mHostID) {
                                mLiveEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE, "");
                            } else {
                                mLiveEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER, "");
                            }
                            mLiveEngine.enableDualStreamMode(true);
                        } else {
                            // Other room types set no channel profile here, so the engine keeps
                            // its default.
                            mLiveEngine.enableVideo();
                            // User types 3 and 4 mute both local streams in any room. Otherwise,
                            // in room type 2, only non-hosts mute their microphone.
                            if (mUserType == 3 || mUserType == 4) {
                                Logger.log("muteLocal", "VideoStream : " + mLiveEngine.muteLocalVideoStream(true) + "===>AudioStream : " + mLiveEngine.muteLocalAudioStream(true));
                            } else if (mRoomType == 2) {
                                if (mUserID != mHostID) {
                                    mLiveEngine.muteLocalAudioStream(true);
                                }
                            }
                            Logger.log("VideoProfileType", "VideoProfileType : " + mVideoProfileType);
                            // 100 is logged when no profile call ran, that is, for non-hosts or a
                            // profile type outside -1, 20, 40 and 50.
                            int code = 100;
                            if (mUserID == mHostID) {
                                switch (mVideoProfileType) {
                                    case -1:
                                        Logger.log("VideoProfileType", "VideoProfileType : 20");
                                        code = mLiveEngine.setVideoProfile(20, true);
                                        break;
                                    case 20:
                                        Logger.log("VideoProfileType", "VideoProfileType : 20");
                                        code = mLiveEngine.setVideoProfile(20, true);
                                        break;
                                    case 40:
                                        Logger.log("VideoProfileType", "VideoProfileType : 40");
                                        code = mLiveEngine.setVideoProfile(40, true);
                                        break;
                                    case 50:
                                        Logger.log("VideoProfileType", "VideoProfileType : 50");
                                        code = mLiveEngine.setVideoProfile(50, true);
                                        break;
                                }
                            }
                            Logger.log("VideoProfileType", "VideoProfileType : " + code);
                            // Runs after the host block, so for user type 2 this profile replaces
                            // any set above: room 1 gives 20, room 2 gives 10, both without
                            // swapping width and height.
                            if (mUserType == 2) {
                                if (mRoomType == 1) {
                                    mLiveEngine.setVideoProfile(20, false);
                                } else if (mRoomType == 2) {
                                    mLiveEngine.setVideoProfile(10, false);
                                }
                            }
                        }
                        // The engine log goes under external storage. A missing Log directory is
                        // created with mkdir, which creates only one level. An old log is deleted
                        // so each run starts a fresh file.
                        String logfiled = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/streamkit/Log/agora.log";
                        File logFile = new File(logfiled);
                        File logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/streamkit", "Log");
                        if (!logDir.exists()) {
                            logDir.mkdir();
                        }
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        mLiveEngine.setLogFile(logfiled);
                        // Both key requests are asynchronous; channelKeyListener joins the channel
                        // when its reply arrives.
                        getChannelKey("" + mRoomID, "" + mUserID); //产生频道的key，然后进入频道
                        getRecordKey("" + mRoomID, "" + mUserID);
                        // Fires as soon as the requests are queued, before any key arrives or the
                        // channel is joined.
                        mOnListHandlerListener.onLiveInitSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 网络请求——获取第二协议，后面房间信息根据第二协议返回
     */
    public static void getSecondProtocol() {
        // Each call starts a new thread. On a 200 reply whose Result is true, the decrypted
        // Command overwrites the user fields, and the room fields when RoomInfo exists. Result
        // false keeps the values from init, and both cases go on to initLiveEngine.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(ApiConfig.getEnterRoomCommandUrl());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    String version = URLEncoder.encode("2.2", "UTF-8");
                    String extraKey = MessageCodec.getVerificationKey(ApiConfig.getExtra());
                    extraKey = URLEncoder.encode(extraKey, "UTF-8");
                    String params = "Version=" + version + "&URLID=" + mExtKey + "&VerificationKey=" + extraKey;
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("Content-Length", "" + params.length());
                    urlConnection.setDoOutput(true);
                    Logger.log("request", params);
                    urlConnection.getOutputStream().write(params.getBytes());
                    urlConnection.getOutputStream().close();
                    // A non-200 reply and an exception are handled the same way. For example, fail
                    // (count 1, retry at once) then fail again (count 2, reset to 0,
                    // initLiveEngine with whatever fields are set).
                    if (urlConnection.getResponseCode() == 200) {
                        String resp = StreamUtils.readStreamToString(urlConnection.getInputStream());
                        Logger.log("getSecondProtocol", resp);
                        JSONObject json = new JSONObject(resp);
                        if (json.getBoolean("Result")) {
                            String command = json.getString("Command");
                            String deCommand = KeyedCipher.decrypt(command, "YOUR_CIPHER_KEY");
                            Logger.log("getSecondProtocol", deCommand);
                            JSONObject deJson = new JSONObject(deCommand);
                            mUserType = deJson.getInt("UserType");
                            mUserID = deJson.getInt("UserID");
                            if (deJson.has("RoomInfo")) {
                                JSONObject roomInfoJson = deJson.getJSONObject("RoomInfo");
                                // getInt throws when VideoProfileType is missing. That is counted
                                // as a failure below, after mUserType and mUserID have already
                                // been overwritten.
                                mVideoProfileType = roomInfoJson.getInt("VideoProfileType");
                                mHostID = roomInfoJson.getInt("HostID");
                                mRoomType = roomInfoJson.getInt("RoomType");
                                mRoomID = roomInfoJson.getInt("RoomID");
                            }

                        }

                        initLiveEngine();
                    } else {
                        mSecondProtocolCount++;
                        if (mSecondProtocolCount == 2) {
                            mSecondProtocolCount = 0;
                            initLiveEngine();
                        } else {
                            // The retry is immediate, with no delay, on a new thread.
                            getSecondProtocol();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mSecondProtocolCount++;
                    if (mSecondProtocolCount == 2) {
                        mSecondProtocolCount = 0;
                        initLiveEngine();
                    } else {
                        getSecondProtocol();
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 直播调度
     */
    public static String processMsg(String json) {
        // Returns the decoded JSON text to the caller in every case; only a "changehost" message
        // also changes engine state.
        json = MessageCodec.decode(json);
        Logger.log("livemsg", json);
        MessageBean liveMsg = new MessageBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String subcommand = jsonObject.getString("subcommand");
            // Both subcommand and type must be present; a missing key throws, is caught, and the
            // decoded text is still returned.
            String type = jsonObject.getString("type");
            if (subcommand.equals("changehost")) {
                if (mLiveEngine != null) {
                    // The user named in the message becomes broadcaster at profile 20 and every
                    // other client becomes audience, so only one client broadcasts after the
                    // switch.
                    if (jsonObject.getInt("userid") == mUserID) {
                        mLiveEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER, "");
                        mLiveEngine.setVideoProfile(20, true);
                    } else {
                        mLiveEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE, "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String doSendControlCommand(String className, int commandId, int commandType) {
        // Outgoing commands are built as a MessageBean and run through MessageCodec.encode, the
        // reverse of the decode done in processMsg.
        MessageBean bean = ControlMessage.build(className, commandId, commandType);
        return MessageCodec.encode(bean);
    }

    public static String doSendTimerCommand(String tableName, String timerId, int outTime) {
        // Same encoding, applied to a timer command built from table name, timer id and timeout.
        MessageBean bean = CommandMessageBuilder.buildCommandJson(tableName, timerId, outTime);
        return MessageCodec.encode(bean);
    }

    public static String doSendPraiseCommand(String userId, String userName) {
        // Same encoding, applied to a praise message for the given user.
        return MessageCodec.encode(PraiseMessage.build(userId, userName));
    }

    public static String doSendLiveMediaCommand(String subcommand, String userid, int isOpen) {
        // Same encoding, applied to a media on/off message for the given user and subcommand.
        return MessageCodec.encode(LiveMediaMessage.build(subcommand, userid, isOpen));
    }

    public static void startLiveChannel() {
        if (mLiveEngine != null) {
            // The channel name is the room ID as text and the uid is mUserID; it uses whatever key
            // mChannelKey holds, which is empty before channelKeyListener runs.
            mLiveEngine.joinChannel(mChannelKey, mRoomID + "", "", mUserID);
        }
    }

    /**
     * 刷新视频
     */
    public static void restartVideo() {
        if (mLiveEngine != null) {
            // Leaves and rejoins the same channel with the stored key and uid to restart the
            // streams.
            mLiveEngine.leaveChannel();
            mLiveEngine.joinChannel(mChannelKey, mRoomID + "", "", mUserID);
        }
    }

    public static void stopLiveChannel() {
        if (mLiveEngine != null) {
            mLiveEngine.leaveChannel();
        }
    }

    /**
     * Leaves the channel and destroys the engine, then nulls it so the next initLiveEngine creates
     * a new one. The volume receiver is unregistered and cleared. Errors are printed and
     * swallowed.
     */
    public static void destroy() {
        try {
            if (mLiveEngine != null) {
                mLiveEngine.leaveChannel();
                RtcEngine.destroy();
                mLiveEngine = null;
            }
            if (mVolumeReceiver != null) {
                mContext.unregisterReceiver(mVolumeReceiver);
                mVolumeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the parameter name, true publishes and enables local video
     * (muteLocalVideoStream(false), enableLocalVideo(true)), and false stops both.
     */
    public static void toggleLocalVideo(boolean mute) {
        if (mLiveEngine != null) {
            mLiveEngine.muteLocalVideoStream(!mute);
            mLiveEngine.enableLocalVideo(mute);
        }
    }

    public static void toggleLocalAudio(boolean mute) {
        if (mLiveEngine != null) {
            // As with video, true publishes the microphone and false mutes it.
            mLiveEngine.muteLocalAudioStream(!mute);
        }
    }

    public static void switchCarema() {
        if (mLiveEngine != null) {
            // Switches between front and rear camera on the running engine.
            mLiveEngine.switchCamera();
        }
    }


    public static void setupRemoteVideo(int uid, FrameLayout container, boolean isLocalVideoRender) {
        if (mLiveEngine != null) {
            // Clears earlier views so the container holds only the new surface.
            if (container.getChildCount() >= 1) {
                container.removeAllViews();
            }
            SurfaceView surface = RtcEngine.CreateRendererView(mContext);
            if (isLocalVideoRender) {
                // Media overlay puts this surface above another video SurfaceView in the same
                // window.
                surface.setZOrderMediaOverlay(true);
            }
            container.addView(surface);
            // Binds the remote uid to the surface in hidden mode, which fills the view and crops
            // the overflow; the uid tag lets code that holds the view identify the stream.
            mLiveEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));

            surface.setTag(uid);
        }
    }

    public static void setupLocalVideo(FrameLayout container, boolean isLocalVideoOverlay) {
        if (mLiveEngine != null) {
            if (container.getChildCount() >= 1) {
                container.removeAllViews();
            }
            // Same setup as setupRemoteVideo, but the view comes from VideoViewFactory and uid 0
            // denotes the local camera.
            SurfaceView surface = VideoViewFactory.CreateRendererView(mContext);
            if (isLocalVideoOverlay) {
                surface.setZOrderMediaOverlay(true);
            }
            container.addView(surface);
            mLiveEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        }
    }

    /**
     * 获取频道的key
     */
    static void getChannelKey(final String roomId, final String userId) {
        // baseUrl is the one getDocServer chose, or ApiConfig's existing value if that lookup
        // failed. The reply goes to channelKeyListener, and errors are dropped silently.
        String url = ApiConfig.baseUrl + "live/GetChannelKey";
        Logger.log("getchannelkey", url);
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, channelKeyListener, channelKeyErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the verification key is
                // computed at send time.
                Map<String, String> map = new HashMap<>();
                map.put("ChannelID", roomId);
                map.put("UserID", userId);
                map.put("VerificationKey", MessageCodec.getVerificationKey(ApiConfig.getExtra()));
                return map;
            }
        };
        getRequestQueue().add(request);
    }

    /**
     * 获取录制key
     */
    static void getRecordKey(final String roomId, final String userId) {
        // Same form as getChannelKey; the reply goes to recordKeyListener and shares the silent
        // error listener.
        String url = ApiConfig.baseUrl + "live/GetRecordKey";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, recordKeyListener, channelKeyErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("ChannelID", roomId);
                map.put("UserID", userId);
                map.put("VerificationKey", MessageCodec.getVerificationKey(ApiConfig.getExtra()));
                return map;
            }
        };
        getRequestQueue().add(request);
    }

    private static Response.Listener recordKeyListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsObject = new JSONObject(response);
                // A reply without RecordKey throws and is caught, leaving the previous mRecordKey.
                mRecordKey = jsObject.getString("RecordKey");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private static Response.Listener channelKeyListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsObject = new JSONObject(response);
                // Stores the key and joins at once, so startLiveChannel is not needed after init.
                // If destroy nulled the engine in the meantime, joinChannel throws and the
                // exception is caught.
                mChannelKey = jsObject.getString("ChannelKey");
                Logger.log("joinChannel", mChannelKey);
                mLiveEngine.joinChannel(mChannelKey, mRoomID + "", "", mUserID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Failed key and recording requests do nothing, so a failed channel-key request leaves
     * mChannelKey empty and no join happens.
     */
    private static Response.ErrorListener channelKeyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    };


    /**
     * Created when the class loads and tied to that thread's looper; it handles no messages and
     * serves only the delayed recording retries below.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
            }
        }
    };

    public static void startRecordService() {
        // Both steps run without waiting for each other: the engine recording call and the server
        // start request.
        startEngineRecordingService();
        startRecording();
    }

    private static void startEngineRecordingService() {
        if (mLiveEngine != null) {
            // A negative result retries every 5000 ms until it returns 0 or the engine is gone; a
            // positive result is neither logged nor retried.
            int res = mLiveEngine.startRecordingService(mRecordKey);
            if (res < 0) {
                Logger.log("mRecordkey", "Failed to record");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startEngineRecordingService();
                    }
                }, 5000);
            } else if (res == 0) {
                Logger.log("mRecordkey", "Success to record");
            }
        }
    }

    public static void stopRecordService() {
        stopEngineRecordingService();
        stopRecording();
    }

    private static void stopEngineRecordingService() {
        if (mLiveEngine != null) {
            // A negative result retries every 60000 ms, for as long as the engine exists.
            int res = mLiveEngine.stopRecordingService(mRecordKey);
            if (res < 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopEngineRecordingService();
                    }
                }, 60000);
            }
        }
    }

    /**
     * 录制
     */
    private static void startRecording() {
        // Posts version, UA, room, user and verification key to the start-recording URL; room and
        // user are read from the static fields when Volley builds the body.
        String url = ApiConfig.getStartRecordingUrl();
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, startRecordingListener, channelKeyErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Version", "2.2");
                map.put("UA", "Android");
                map.put("RoomID", "" + mRoomID);
                map.put("UserID", "" + mUserID);
                map.put("VerificationKey", MessageCodec.getVerificationKey(ApiConfig.getExtra()));
                return map;
            }
        };
        getRequestQueue().add(request);
    }

    //开始录制的回调
    private static Response.Listener startRecordingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Only a false Result logs its "code" value; parse errors are printed and nothing is
            // retried.
            try {
                Logger.log("startRecoding", response);
                JSONObject jsObject = new JSONObject(response);
                boolean result = jsObject.getBoolean("Result");
                if (!result) {
                    Logger.log("startRecoding", jsObject.getString("code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 停止录制
     */
    private static void stopRecording() {
        // The same form as startRecording, posted to the stop-recording URL.
        String url = ApiConfig.getStopRecordingUrl();
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, stopRecordingListener, channelKeyErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Version", "2.2");
                map.put("UA", "Android");
                map.put("RoomID", "" + mRoomID);
                map.put("UserID", "" + mUserID);
                map.put("VerificationKey", MessageCodec.getVerificationKey(ApiConfig.getExtra()));
                return map;
            }
        };
        getRequestQueue().add(request);
    }

    //停止录制的回调
    private static Response.Listener stopRecordingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // As with starting, a false Result logs "code" and there is no retry.
            try {
                Logger.log("stopRecoding", response);
                JSONObject jsObject = new JSONObject(response);
                boolean result = jsObject.getBoolean("Result");
                if (!result) {
                    Logger.log("stopRecoding", jsObject.getString("code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
