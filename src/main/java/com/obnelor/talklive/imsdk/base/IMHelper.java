/*
 * Connects an Android client to a group chat service for one course room, starting from a voucher
 * URI. init decodes the voucher and fills the static user and room fields. A Run voucher first
 * asks the server for room data, while an EnterRoom voucher carries it inline; either way
 * getDocServer then picks the chat host and port. verifyConnectionTime checks the voucher age
 * against server time and registers a ChatSession, whose callbacks join the room group and forward
 * every event to the OnIMListener. All state is static and shared by many worker threads, and a
 * network receiver re-registers the session after a connection loss.
 */
package com.obnelor.talklive.imsdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnelor.talklive.imsdk.bean.ChatMsgBean;
import com.obnelor.talklive.imsdk.bean.CommandInfoBean;
import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;
import com.obnelor.talklive.imsdk.bean.DocServerBean;
import com.obnelor.talklive.imsdk.bean.FileInfo;
import com.obnelor.talklive.imsdk.bean.HistoryChatMsgBean;
import com.obnelor.talklive.imsdk.bean.IMHistoryInfoBean;
import com.obnelor.talklive.imsdk.bean.ReconnectIMBean;
import com.obnelor.talklive.imsdk.config.ImConfig;
import com.obnelor.talklive.imsdk.interfaces.OnIMCommandListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMHistoryListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMListener;
import com.obnelor.talklive.imsdk.net.ChatSession;
import com.obnelor.talklive.imsdk.utils.Logger;
import com.obnelor.talklive.imsdk.utils.StreamUtil;
import com.obnelor.talklive.imsdk.utils.TimeUtil;
import com.obnelor.talklive.imsdk.utils.ZipUtil;
import com.obnelor.talklive.imsdk.utils.crypto.Codec;
import com.obnelor.talklive.imsdk.utils.crypto.SymmetricCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields and methods are static, so every caller in the process shares one session, one room,
 * one user and one listener, and a second init overwrites the first.
 */
public class IMHelper {
    /**
     * Current chat session; null before the first registration and after destroy or a network
     * loss, and created again on demand by the connection-error callback, the network receiver and
     * verifyConnectionTime.
     */
    static ChatSession mImInstance;
    /**
     * Must be an Activity, because init casts it to post the receiver registration to the UI
     * thread; the same context later unregisters the receiver in destroy.
     */
    public static Context mContext;
    /**
     * Created by init; the three send methods submit work to it, so calling them before init
     * throws a NullPointerException.
     */
    private static ExecutorService mCachedThreadPool;
    /**
     * Registered by init on the UI thread and unregistered and cleared by destroy.
     */
    private static WifiChangeBroadcastReceiver mWifiChangeBroadcastReceiver;

    /**
     * Wall-clock milliseconds of the last weak-signal toast, used by getWifiInfo to show that
     * toast at most once per minute.
     */
    private static long mShowWifiMsgTime;

    private static String mRourseUrl;

    //凭证中的时间戳，用于时间校验
    static long timestamp;
    /**
     * Values returned by getNetWorkType; a connected network that is neither WIFI nor MOBILE
     * yields -1, which matches no case in the receiver's switch and is ignored.
     */
    private static final int NETWORKTYPE_WIFI = 0;
    private static final int NETWORKTYPE_MOBILE = 1;
    private static final int NETWORKTYPE_NONE = 3;

    /**
     * Zip archive built by setLogFile; uploadForm deletes it after an HTTP 200 reply.
     */
    static File mLogZipFile;
    /**
     * Set when the network comes back after a loss and cleared on loss; OnJoinGroup reads it to
     * decide whether to post a reconnect notice to the group.
     */
    static boolean isIMReconnect;
    /**
     * Set only when the receiver sees no network; the receiver re-registers on WIFI or MOBILE only
     * while this is true, so a connectivity broadcast without a prior loss does not start a second
     * registration.
     */
    private static boolean cutNet;
    /**
     * Starts true so OnConnectionError re-registers; a successful OnRegister and destroy both set
     * it false, after which connection errors are no longer acted on.
     */
    static boolean isConnectionError = true;
    /**
     * Set when the receiver starts a re-registration and cleared on network loss, so repeated WIFI
     * or MOBILE broadcasts between one loss and the next start only one registration.
     */
    private static boolean registerTag;
    /**
     * Listener passed to init; every callback to it comes from a background thread, never from the
     * UI thread.
     */
    static OnIMListener mOnIMListener;
    static int mUserID; //用户ID
    static String mUserName; //用户名
    static int mUserType; //用户类型
    static int mHostID; //主讲教师ID
    static int mRoomType; //课程类型
    static int mRoomID; //房间ID
    static String mRoomName; //房间名称
    static String mGroupID; //即时群ID
    static String mUserAccount; //用户account
    static String mExtKey; //扩展字段
    /**
     * Written from three places: the EnterRoom voucher, the room command answer and getPassword;
     * getRoomDetailInfo and getPassword read it back.
     */
    static boolean mNeedPassword; //是否需要房间密码
    static String mPassword; //房间密码
    /**
     * Replaced with an empty list by init and by getPassword for Run vouchers; the room command
     * thread appends to it later, so getFileInfoList can return a list that is still being filled.
     */
    static List<FileInfo> mFileInfoLists; //文档信息
    /**
     * Created lazily by the first HTTP handler that needs it; the OnJoinGroup reconnect notice
     * serializes with it.
     */
    static Gson mGson;
    /**
     * Built in verifyConnectionTime after the voucher passes; the network receiver reuses it when
     * it has to create a new ChatSession.
     */
    static IMListener imListener;

    //该接口可以解密后台传过来的参数，例如uri
    public static String decodeUri(String uri) {
        // The Base64 decode runs before the try block, so input that is not valid Base64 throws
        // out of this method instead of returning an empty string.
        byte[] decUri = Base64.decode(uri, 0);
        String decodeUri = "";
        try {
            decodeUri = new String(decUri, "utf-8");
            // If the decoded text contains "UserName" it is taken as the plain voucher JSON;
            // otherwise the original Base64 text is handed to SymmetricCipher as ciphertext.
            if (!decodeUri.contains("UserName")) {
                decodeUri = SymmetricCipher.decrypt(uri, "YOUR_DECRYPT_KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result makes the JSONObject constructor in init and getPassword throw a
            // JSONException, which ends both methods early.
            decodeUri = "";
        }
        return decodeUri;
    }

    public static void destroy() {
        // Cleared before teardown so that a connection error raised while the session is leaving
        // no longer triggers a forced re-registration.
        IMHelper.isConnectionError = false;
        // Leaving the group and unregistering run on a new thread, so destroy returns before the
        // session is gone; the receiver is unregistered on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mImInstance != null) {
                    mImInstance.leaveGroup(mGroupID);
                    mImInstance.unRegister();
                    mImInstance = null;
                }
            }
        }).start();

        // The null check and the reset below make a second destroy call skip unregisterReceiver,
        // which throws for a receiver that is not registered.
        if (mWifiChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mWifiChangeBroadcastReceiver);
            mWifiChangeBroadcastReceiver = null;
        }
    }


    /**
     * Posts Version, URLID (taken from mExtKey) and VerificationKey, decrypts the Command field of
     * the reply and reads it as JSON. RoomInfo fills the static room fields and goes to onSuccess,
     * while FileInfo and HtmlFileInfo entries are appended to mFileInfoLists. Both callbacks run
     * on the request thread. If RoomInfo is absent and nothing throws, neither callback runs. An
     * exception thrown after onSuccess still reaches onFailure, so one call can report both.
     */
    public static void getCourseRoomInfo(final OnIMCommandListener onIMCommandListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ImConfig.getRoomCommandUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    String Version = URLEncoder.encode("2.2", "UTF-8");
                    String verification = URLEncoder.encode(Codec.verificationKey(ImConfig.getVerifySeed()), "UTF-8");
                    String data = "" +
                            "Version" + "=" + Version +
                            "&" + "URLID" + "=" + mExtKey +
                            "&" + "VerificationKey" + "=" + verification;
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", data.length() + "");
                    //下面设置参数
                    conn.setDoOutput(true);
                    Logger.debug("request", data);
                    conn.getOutputStream().write(data.getBytes());
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String enterRoomCommandInfo = StreamUtil.readString(conn.getInputStream());
                        Logger.debug("enterroomcommand", enterRoomCommandInfo);
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        // A fresh local Gson parses this reply; mGson is only initialised here for
                        // later handlers.
                        Gson gson = new Gson();
                        CommandInfoBean infoBean = gson.fromJson(enterRoomCommandInfo, CommandInfoBean.class);
                        // A reply with a false result reports the server's code, for example
                        // "error:" followed by that code.
                        if (infoBean.isResult()) {
                            String command = SymmetricCipher.decrypt(infoBean.getCommand(), "YOUR_DECRYPT_KEY");
                            Logger.debug("enterroomcommand1", command);
                            JSONObject jsonObject = new JSONObject(command);
                            if (jsonObject.has("RoomInfo")) {
                                JSONObject roomInfo = jsonObject.getJSONObject("RoomInfo");
                                mRoomID = roomInfo.getInt("RoomID");
                                String RoomExID = roomInfo.getString("RoomExID");
                                mHostID = roomInfo.getInt("HostID");
                                mRoomType = roomInfo.getInt("RoomType");
                                mRoomName = roomInfo.getString("RoomName");
                                String StartTime = roomInfo.getString("StartTime");
                                String StopTime = roomInfo.getString("StopTime");
                                mNeedPassword = roomInfo.getBoolean("NeedPassword");
                                mPassword = roomInfo.getString("Password");
                                CourseRoomInfo info = new CourseRoomInfo();
                                info.setRoomName(mRoomName);
                                info.setRoomExId(RoomExID);
                                info.setNeedPassword(mNeedPassword);
                                info.setPassword(mPassword);
                                info.setStartTime(StartTime);
                                info.setStopTime(StopTime);
                                // Called before the file arrays below are parsed, so the listener
                                // sees the room data while mFileInfoLists is still empty or partly
                                // filled.
                                onIMCommandListener.onSuccess(info);
                            }
                            if (jsonObject.has("FileInfo")) {
                                JSONArray fileInfoArr = jsonObject.getJSONArray("FileInfo");
                                for (int i = 0; i < fileInfoArr.length(); i++) {
                                    JSONObject file = fileInfoArr.getJSONObject(i);
                                    String fileDir = file.getString("FileDir");
                                    int fileID = file.getInt("FileID");
                                    String fileName = file.getString("FileName");
                                    String pageNums = file.getString("PageNums");
                                    // Image documents keep the server's page count string and are
                                    // tagged JPG; HTML documents below get page count "0" and are
                                    // tagged H5.
                                    FileInfo fileInfo = new FileInfo(fileID, pageNums, fileName, fileDir, "JPG");
                                    mFileInfoLists.add(fileInfo);
                                }
                            }
                            if (jsonObject.has("HtmlFileInfo")) {
                                JSONArray fileInfoArr = jsonObject.getJSONArray("HtmlFileInfo");
                                Logger.debug("html", "html szie:" + fileInfoArr.length());
                                for (int i = 0; i < fileInfoArr.length(); i++) {
                                    JSONObject file = fileInfoArr.getJSONObject(i);
                                    String fileUrl = file.getString("FileDir");
                                    int fileId = file.getInt("FileID");
                                    String fileName = file.getString("FileName");
                                    FileInfo fileInfo = new FileInfo(fileId, "0", fileName, fileUrl, "H5");
                                    mFileInfoLists.add(fileInfo);
                                }
                            }
                        } else {
                            onIMCommandListener.onFailure("error:" + infoBean.getCode());
                        }
                    } else {
                        onIMCommandListener.onFailure("error:" + code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The callback receives the exception message, which can be null for
                    // exceptions created without one.
                    onIMCommandListener.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Returns a new snapshot of the static fields; values stay at their defaults until init or the
     * room command has filled them, and the room ID and group ID are not included.
     */
    public static CourseRoomInfo getRoomDetailInfo() {
        CourseRoomInfo info = new CourseRoomInfo();
        info.setUserName(mUserName);
        info.setUserID(mUserID);
        info.setUserType(mUserType);
        info.setRoomName(mRoomName);
        info.setRoomType(mRoomType);
        info.setHostID(mHostID);
        info.setNeedPassword(mNeedPassword);
        info.setPassword(mPassword);
        return info;
    }

    /**
     * 初始化：解析凭证uri，获取服务器地址并注册网络变化监听
     */
    public static void init(final Context context, String uri, String p, OnIMListener listener) {
        Logger.setDebug(false);
        mContext = context;
        mOnIMListener = listener;
        ImConfig.setInitParam(p);
        // Keeps only the text after the first "://"; a URI without that separator throws
        // ArrayIndexOutOfBoundsException out of init.
        String voucher = decodeUri(uri.toString().split("://")[1]);
        Logger.debug("voucher", voucher);
        // A new pool is created on each init, and the send methods use whichever pool was created
        // last.
        mCachedThreadPool = Executors.newCachedThreadPool();
        // Reset to 0 because a Run voucher carries no timestamp; verifyConnectionTime skips the
        // age check when it sees 0.
        timestamp = 0;
        boolean isRun = false;
        try {
            JSONObject jsonObject = new JSONObject(voucher);
            String command = jsonObject.getString("Command");
            // Emptied here on every init so documents from an earlier room do not remain.
            mFileInfoLists = new ArrayList<>();
            // For Run, getDocServer starts from the room-query callback instead of below, because
            // it chooses the chat port from mRoomType, which the room query sets.
            if (command.equals("Run")) {
                isRun = true;
                mExtKey = jsonObject.getString("ExtKey");
                getCourseRoomInfo(new OnIMCommandListener() {
                    // Ensures getDocServer starts at most once, since getCourseRoomInfo can call
                    // onFailure after onSuccess when parsing the file arrays throws; a plain
                    // failure still starts it.
                    private boolean docServerStarted;

                    @Override
                    public void onSuccess(CourseRoomInfo courseRoomInfo) {
                        mNeedPassword = courseRoomInfo.isNeedPassword();
                        mPassword = courseRoomInfo.getPassword();
                        docServerStarted = true;
                        getDocServer();
                    }

                    @Override
                    public void onFailure(String error) {
                        if (!docServerStarted) {
                            docServerStarted = true;
                            getDocServer();
                        }
                    }
                });
            } else if (command.equals("EnterRoom")) {
                mUserID = jsonObject.getInt("UserID");
                mUserName = jsonObject.getString("UserName");
                mUserType = jsonObject.getInt("UserType");
                timestamp = jsonObject.getLong("Timestamp");
                mExtKey = jsonObject.getString("ExtKey");
                if (jsonObject.has("RoomInfo")) {
                    JSONObject roomInfo = jsonObject.getJSONObject("RoomInfo");
                    mHostID = roomInfo.getInt("HostID");
                    mRoomType = roomInfo.getInt("RoomType");
                    mRoomID = roomInfo.getInt("RoomID");
                    mRoomName = roomInfo.getString("RoomName");
                    mNeedPassword = roomInfo.getBoolean("NeedPassword");
                    mPassword = roomInfo.getString("Password");
                }
                if (jsonObject.has("FileInfo")) {
                    JSONArray fileInfoArr = jsonObject.getJSONArray("FileInfo");
                    for (int i = 0; i < fileInfoArr.length(); i++) {
                        JSONObject file = fileInfoArr.getJSONObject(i);
                        String fileDir = file.getString("FileDir");
                        int fileID = file.getInt("FileID");
                        String fileName = file.getString("FileName");
                        String pageNums = file.getString("PageNums");
                        FileInfo fileInfo = new FileInfo(fileID, pageNums, fileName, fileDir, "JPG");
                        mFileInfoLists.add(fileInfo);
                    }
                }
                if (jsonObject.has("HtmlFileInfo")) {
                    JSONArray fileInfoArr = jsonObject.getJSONArray("HtmlFileInfo");
                    Logger.debug("html", "html szie:" + fileInfoArr.length());
                    for (int i = 0; i < fileInfoArr.length(); i++) {
                        JSONObject file = fileInfoArr.getJSONObject(i);
                        String fileUrl = file.getString("FileDir");
                        int fileId = file.getInt("FileID");
                        String fileName = file.getString("FileName");
                        FileInfo fileInfo = new FileInfo(fileId, "0", fileName, fileUrl, "H5");
                        mFileInfoLists.add(fileInfo);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed voucher ends init here, before any server call and before the receiver
            // is registered, and the listener is not told.
            e.printStackTrace();
            return;
        }
        //优先获取im服务器和获取资源服务地址
        if (!isRun) {
            getDocServer();
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerWifiStrenghtReceiver();
            }
        });
    }


    /**
     * Posts UA, Version and VerificationKey, then picks the chat server list by CountryCode. From
     * that list it takes the priority-1 entry of type 1 for normal rooms, or type 3 for room type
     * 3, and splits it into host and port for ImConfig. For example, an entry "a:9000" becomes
     * host "a" and port 9000. On every outcome, whether success, a non-200 reply or an exception,
     * it continues to verifyConnectionTime with whatever address ImConfig then holds.
     */
    private static void getDocServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ImConfig.getDocServerUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    String UA = URLEncoder.encode("Android", "UTF-8");
                    String Version = URLEncoder.encode("2.2", "UTF-8");
                    String verification = URLEncoder.encode(Codec.verificationKey(ImConfig.getVerifySeed()), "UTF-8");
                    String data = "" +
                            "UA" + "=" + UA +
                            "&" + "Version" + "=" + Version +
                            "&" + "VerificationKey" + "=" + verification;
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", data.length() + "");
                    //下面设置参数
                    conn.setDoOutput(true);
                    Logger.debug("request", data);
                    conn.getOutputStream().write(data.getBytes());
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String info = StreamUtil.readString(conn.getInputStream());
                        Logger.debug("imdocserver", info);
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        String port = "";
                        String port1 = "";
                        DocServerBean docServerBean = mGson.fromJson(info, DocServerBean.class);
                        if (docServerBean.isResult()) {
                            String CountryCode = docServerBean.getCountryCode();
                            List<DocServerBean.IMIPListBean.IPBean> ip = null;
                            // The country code also selects the region server address stored in
                            // ImConfig, before the list of chat servers is chosen.
                            if (CountryCode.equals("CN")) {
                                ImConfig.setRegionServerIp("203.0.113.10");
                                ip = docServerBean.getIMIPList().getCN();
                            } else if (CountryCode.equals("EN")) {
                                ImConfig.setRegionServerIp("203.0.113.20");
                                ip = docServerBean.getIMIPList().getEN();
                            }
                            // If several entries match the same priority and type, the last one in
                            // the list wins.
                            for (DocServerBean.IMIPListBean.IPBean b : ip) {
                                if (b.getPriority() == 1 && b.getType() == 1) {
                                    port = b.getIP();
                                } else if (b.getPriority() == 1 && b.getType() == 3) {
                                    port1 = b.getIP();
                                }
                            }
                            String[] portStr;
                            String[] portStr1;
                            String port_;
                            String port1_;

                            // Room type 3 connects through the type-3 entry; every other room type
                            // uses the type-1 entry.
                            if (mRoomType == 3) {
                                portStr1 = port1.split(":");
                                port1_ = portStr1[0];
                                //此为房间的端口
                                if (!TextUtils.isEmpty(port1_) && !TextUtils.isEmpty(portStr1[1])) {
                                    ImConfig.setImIp(port1_);
                                    ImConfig.setImPort(Integer.parseInt(portStr1[1]));
                                }
                            } else {
                                portStr = port.split(":");
                                port_ = portStr[0];
                                //此为房间的端口
                                if (!TextUtils.isEmpty(port_) && !TextUtils.isEmpty(portStr[1])) {
                                    ImConfig.setImIp(port_);
                                    ImConfig.setImPort(Integer.parseInt(portStr[1]));
                                }
                            }
                        }
                        // Time verification runs whether or not the reply had a true result, and
                        // also after a non-200 reply or an exception below.
                        verifyConnectionTime(timestamp, ImConfig.getVerifySeed());
                    } else {
                        verifyConnectionTime(timestamp, ImConfig.getVerifySeed());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    verifyConnectionTime(timestamp, ImConfig.getVerifySeed());
                }
            }
        }).start();
    }


    /**
     * The second parameter is the seed used for the verification key, not a URI. After a true
     * result, a nonzero requestTimestamp more than 1800 behind the server's Unix value rejects the
     * voucher. For example, voucher 1000 against server 2801 differs by 1801 and is rejected,
     * while 2800 passes. A voucher ahead of server time gives a negative difference and passes.
     * Once the voucher passes, a new chat listener is built and a forced registration starts.
     */
    static void verifyConnectionTime(final long requestTimestamp, final String uri) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ImConfig.getTimestampUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    String UA = URLEncoder.encode("Android", "UTF-8");
                    String Version = URLEncoder.encode("2.2", "UTF-8");
                    String verification = URLEncoder.encode(Codec.verificationKey(uri), "UTF-8");
                    String data = "" +
                            "UA" + "=" + UA +
                            "&" + "Version" + "=" + Version +
                            "&" + "VerificationKey" + "=" + verification;
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", data.length() + "");
                    //下面设置参数
                    conn.setDoOutput(true);
                    Logger.debug("request", data);
                    conn.getOutputStream().write(data.getBytes());
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String info = StreamUtil.readString(conn.getInputStream());
                        Logger.debug("timestamp", info);
                        JSONObject jsonObject = new JSONObject(info);
                        // Result is compared as the string "true"; any other value, like a non-200
                        // reply, ends the thread without calling the listener.
                        String result = jsonObject.getString("Result");
                        if (result.equals("true")) {
                            String unix = jsonObject.getString("Unix");
                            Logger.debug("timestamp", unix + "||" + requestTimestamp);
                            //对获取的时间戳进行验证
                            if (requestTimestamp != 0) {
                                if (Long.parseLong(unix) - requestTimestamp > (60 * 30)) {
                                    mOnIMListener.onIMVoucherVerfity(unix, false);
                                    return;
                                }
                            }
                            mOnIMListener.onIMVoucherVerfity(unix, true);
                            // Replaced on every call, so the receiver and later sessions use the
                            // listener from the most recent verification.
                            imListener = new IMListener() {
                                @Override
                                public void OnConnectionError(int error) {
                                    try {
                                        if (isConnectionError) {
                                            mOnIMListener.onIMError(10000);
                                            Logger.debug("onConnection", "OnConnectionError:" + error);
                                            if (mImInstance == null) {
                                                Logger.debug("onConnection", "new");
                                                mImInstance = new ChatSession(imListener);
                                            }
                                            mImInstance.registerForce(mUserID, mUserName, mUserType, "YOUR_APP_KEY");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(int errcode) {
                                    Logger.debug("OnError", "||" + errcode);
                                    mOnIMListener.onIMError(errcode);
                                }

                                @Override
                                public void OnGroupUserList(int errcode, String groupid, String userlist) {
                                    Logger.info("IMHelper", "OnJoinGroup: group =" + groupid + ", userList" + userlist);
                                    if (errcode == 0) {
                                        mOnIMListener.onIMGroupUserList(groupid, userlist);
                                    } else {
                                        mOnIMListener.onIMError(errcode);
                                    }
                                }

                                @Override
                                public void OnJoinGroup(int errcode, String groupid, String userlist) {
                                    Logger.info("IMHelper", "OnJoinGroup: errcode =" + errcode);
                                    if (errcode == 0) {
                                        Logger.debug("OnJoinGroup", groupid + "||" + userlist);
                                        mGroupID = groupid;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mUserType == 3 || mUserType == 4) {
                                                    return;
                                                }
                                                if (mRoomType == 3 && mUserType == 2) {
                                                    return;
                                                }
                                                if (isIMReconnect) {
                                                    ReconnectIMBean recBean = new ReconnectIMBean();
                                                    ReconnectIMBean.MessageBean message = new ReconnectIMBean.MessageBean();
                                                    message.setType("reconnect");
                                                    message.setUserid(mUserID);
                                                    message.setUseraccount(mUserAccount);
                                                    recBean.setMessage(message);
                                                    String recText = mGson.toJson(recBean);
                                                    Logger.debug("reconnect", recText);
                                                    mImInstance.sendGroupMessage(3, mGroupID, recText);
                                                }
                                            }
                                        }).start();
                                        mOnIMListener.onIMJoinGroup(groupid, userlist);
                                    } else {
                                        mOnIMListener.onIMError(errcode);
                                    }
                                }

                                @Override
                                public void OnReceiveGroupMessage(String textMsg) {
                                    try {
                                        Logger.debug("ReceiveGroupMsg", textMsg);
                                        JSONObject object = new JSONObject(textMsg);
                                        String message = object.getString("message");
                                        // A message value that is not an object throws
                                        // ClassCastException here, which the catch below swallows.
                                        JSONObject jsonObject = (JSONObject) object.get("message");
                                        if (jsonObject.getString("type").equals("chat")) {
                                            String body = jsonObject.getString("body");
                                            mOnIMListener.onIMReceiveChatMsg(body);
                                        } else {
                                            if (jsonObject.getString("type").equals("whiteboard")) {
                                                String decodeMsg = Codec.decode(message);
                                                mOnIMListener.onIMReceiveWhiteBoardData(decodeMsg);
                                            } else {
                                                String decodeMsg = Codec.decode(message);
                                                mOnIMListener.onIMReceiveLiveData(decodeMsg);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void OnRegister(int errcode, int serverid, String ACCOUNT) {
                                    Logger.info("IMHelper", "OnRegister: errcode =" + errcode);
                                    if (errcode == 0) {
                                        isConnectionError = false;
                                        mUserAccount = ACCOUNT;
                                        mImInstance.joinGroup(mRoomID, "eclass", serverid);
                                    } else {
                                        mOnIMListener.onIMError(10000);
                                        mImInstance.registerForce(mUserID, mUserName, mUserType, "YOUR_APP_KEY");
                                    }
                                }

                                @Override
                                public void OnServerNotification(int errcode) {
                                    Logger.debug("OnServerNotification", "||" + errcode);
                                    if (errcode == -403) {
                                        Log.i("", "OnServerNotification: " + errcode + "用户在其他地方登记被迫下线");
                                        mOnIMListener.onIMReuse(errcode);
                                    }
                                }

                                @Override
                                public void OnUserJoinGroup(int errcode, String groupid, String useraccount, int serverid) {
                                    Logger.debug("OnUserJoinGroup", groupid + "||" + useraccount + "||" + serverid);
                                    if (errcode == 0) {
                                        mOnIMListener.onIMUserJoinGroup(groupid, useraccount, serverid);
                                    } else {
                                        mOnIMListener.onIMError(errcode);
                                    }
                                }

                                @Override
                                public void OnUserLeaveGroup(int errcode, String groupid, String useraccount, int serverid, int quittype) {
                                    Logger.debug("OnUserLeaveGroup", groupid + "||" + useraccount + "||" + serverid + "||" + quittype);
                                    if (errcode == 0) {
                                        mOnIMListener.onIMUserLeaveGroup(groupid, useraccount, serverid, quittype);
                                    } else {
                                        mOnIMListener.onIMError(errcode);
                                    }
                                }

                                @Override
                                public void onLockUserAccount(int userid, int serverid, int errcode) {
                                    Logger.debug("onLockUserAccount", userid + "||" + serverid + "||" + errcode);
                                }
                            };
                            Logger.debug("IMIP", ImConfig.getImIp());
                            Logger.debug("IMPORT", ImConfig.getImPort() + "");
                            // An existing session is reused so its connection is not replaced;
                            // only a null session is recreated.
                            if (mImInstance == null) {
                                mImInstance = new ChatSession(imListener);
                            }
                            // Starts the chain: OnRegister joins the group, and OnJoinGroup then
                            // reports to the listener.
                            mImInstance.registerForce(mUserID, mUserName, mUserType, "YOUR_APP_KEY"); //强制注册
                            Logger.info("IMHelper", "RegisterForce 强制注册");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 根据url获取房间密码
     */
    public static String getPassword(String uri) {
        String decodeUri = decodeUri(uri.toString().split("://")[1]);
        try {
            JSONObject jsonObject = new JSONObject(decodeUri);
            String command = jsonObject.getString("Command");
            if (command.equals("Run")) {
                mExtKey = jsonObject.getString("ExtKey");
                mFileInfoLists = new ArrayList<>();
                // the room query answers on its own thread: the password is read once it has answered
                final CountDownLatch answered = new CountDownLatch(1);
                getCourseRoomInfo(new OnIMCommandListener() {
                    @Override
                    public void onSuccess(CourseRoomInfo courseRoomInfo) {
                        mNeedPassword = courseRoomInfo.isNeedPassword();
                        mPassword = courseRoomInfo.getPassword();
                        answered.countDown();
                    }

                    @Override
                    public void onFailure(String error) {
                        answered.countDown();
                    }
                });
                // Waits until either callback has counted down; the password fields are written
                // before the count-down, so they are set when the wait ends.
                answered.await();
            } else if (command.equals("EnterRoom")) {
                if (jsonObject.has("RoomInfo")) {
                    JSONObject roomInfo = jsonObject.getJSONObject("RoomInfo");
                    mNeedPassword = roomInfo.getBoolean("NeedPassword");
                    mPassword = roomInfo.getString("Password");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the password only when the room needs one; for example NeedPassword false with
        // Password "x" returns "".
        return mNeedPassword ? mPassword : "";
    }

    /**
     * 获取房间的历史消息
     *
     * @param pageNow
     * @param pageSize
     */
    public static void getIMHistory(final int pageNow, final int pageSize, final OnIMHistoryListener onHistoryListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ImConfig.getImHistoryUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    String Version = URLEncoder.encode("2.2", "UTF-8");
                    String verification = URLEncoder.encode(Codec.verificationKey(ImConfig.getVerifySeed()), "UTF-8");
                    String data = "" +
                            "Version" + "=" + Version +
                            "&" + "RoomID" + "=" + mRoomID +
                            "&" + "UserID" + "=" + mUserID +
                            "&" + "PageNow" + "=" + pageNow +
                            "&" + "PageSize" + "=" + pageSize +
                            "&" + "VerificationKey" + "=" + verification;
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", data.length() + "");
                    //下面设置参数
                    conn.setDoOutput(true);
                    Logger.debug("request", data);
                    conn.getOutputStream().write(data.getBytes());
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String codedIMHistory = StreamUtil.readString(conn.getInputStream());
                        Logger.debug("imhistory", codedIMHistory);
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        IMHistoryInfoBean IMHistory = mGson.fromJson(codedIMHistory, IMHistoryInfoBean.class);
                        if (IMHistory.isResult()) {
                            List<IMHistoryInfoBean.MessageBean> list = IMHistory.getMessage();
                            List<ChatMsgBean> chatList = new ArrayList<>();
                            for (IMHistoryInfoBean.MessageBean b : list) {
                                ChatMsgBean bean = new ChatMsgBean();
                                // trim removes leading and trailing characters up to U+0020,
                                // including any NUL padding after the decoded JSON.
                                HistoryChatMsgBean historyChatMsg = mGson.fromJson(new String(Base64.decode(b.getMessageText(), Base64.DEFAULT), "utf-8").trim(), HistoryChatMsgBean.class);
                                bean.setTime(historyChatMsg.getMessage().getBody().getTime());
                                bean.setUser(historyChatMsg.getMessage().getBody().getUser());
                                bean.setText(historyChatMsg.getMessage().getBody().getText());
                                bean.setUsertype(historyChatMsg.getMessage().getBody().getUsertype());
                                chatList.add(bean);
                            }
                            onHistoryListener.onSuccess(chatList);
                        } else {
                            onHistoryListener.onFailure(IMHistory.getCode());
                        }
                    } else {
                        onHistoryListener.onFailure("error:" + code);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onHistoryListener.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Listens for connectivity changes, Wi-Fi state changes and signal strength changes; each call
     * creates a new receiver and overwrites the stored reference that destroy unregisters.
     */
    static void registerWifiStrenghtReceiver() {
        mWifiChangeBroadcastReceiver = new WifiChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mContext.registerReceiver(mWifiChangeBroadcastReceiver, intentFilter);
    }

    /**
     * 发送聊天信息
     */
    public static void sendChatMessage(final String user, final int usertype, final String message) {
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String time = TimeUtil.getCurrentTime();
                Map<String, Object> body = new HashMap<>();
                body.put("text", message);
                body.put("user", user);
                body.put("time", time);
                body.put("usertype", usertype);
                JSONObject bdjson = new JSONObject(body);
                Map<String, Object> msgContent = new HashMap<>();
                msgContent.put("type", "chat");
                msgContent.put("body", bdjson);
                JSONObject rootJson = new JSONObject(msgContent);
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("message", rootJson);
                JSONObject group = new JSONObject(msgMap);
                if (mImInstance != null) {
                    mImInstance.sendGroupMessage(1, mGroupID, group.toString());
                }
            }
        });
    }

    /**
     * 发送直播数据
     */
    public static void sendLiveData(final String message) {
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String baseMsg = Codec.encode(message);
                if (mImInstance != null) {
                    mImInstance.sendGroupMessage(3, mGroupID, baseMsg);
                }
            }
        });
    }

    /**
     * 发送白板Json
     */
    public static void sendWhiteboardData(final String message) {
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String baseMsg = Codec.encode(message);
                if (mImInstance != null) {
                    mImInstance.sendGroupMessage(2, mGroupID, baseMsg);
                }
            }
        });
    }

    /**
     * 锁定用户账号
     */
    public static void lockUserAccount(final int userId, final int roomId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mImInstance != null) {
                    mImInstance.lockUserAccount(userId, roomId);
                }
            }
        }).start();
    }

    /**
     * 发送日志
     */
    public static void setLogFile(String message) {
        String crashDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EclassSDKCrash/";
        File logFile1 = new File(crashDirPath + "crash-eclass_SDK.log");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date date = new Date();
        String nowStr = simpleDateFormat.format(date);
        String logName = nowStr + "-" + message + "-crash-eclass_SDK.log";
        File logFile = new File(crashDirPath + "crash-eclass_SDK.log");
        String fileZipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/examplesdk/Log/";
        // The crash log is moved only if it exists; files already in the log folder are still
        // zipped below.
        if (logFile.exists() && logFile.isFile()) {
            File file = new File(fileZipPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            logFile.renameTo(new File(fileZipPath + File.separator + logName));
        }
        File files = new File(fileZipPath);
        // When the log folder does not exist, nothing is zipped or uploaded.
        if (files.exists()) {
            try {
                String zipName = "";//压缩文件名
                String uploadName = "";//上传文件名

                // 获取当前时间
                String CurDate = nowStr;
                fileZipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/examplesdk/Log/";//压缩文件路径
                String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/examplesdk/";//生成的压缩文件名
                File file1 = new File(fileZipPath);
                // With more than two entries in the folder the upload name gets the "CRASH--"
                // prefix, while the zip file name is the same in both branches.
                if (file1.listFiles().length > 2) {
                    zipName = CurDate + "-" + message + ".zip";
                    uploadName = "CRASH--" + zipName;
                } else {
                    zipName = CurDate + "-" + message + ".zip";
                    uploadName = zipName;
                }
                logFilePath = logFilePath + zipName;
                ZipUtil.zipFolder(fileZipPath, logFilePath);// 压缩文件

                //先把日志文件删除
                for (File fileName : file1.listFiles()) {
                    if (fileName.isFile()) {
                        fileName.delete();
                    }
                }
                file1.delete();


                // The upload thread reads this static field, and uploadForm deletes it after a
                // successful reply.
                mLogZipFile = new File(logFilePath);//日志的上传
                final String finalUploadName = uploadName;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, String> mapUpload = new HashMap<>();
                            mapUpload.put("Version", "2.2");
                            mapUpload.put("UA", "Android");
                            mapUpload.put("Source", "Android");
                            mapUpload.put("FileName", finalUploadName);
                            // The verification key for the log upload is built from the literal
                            // text "null".
                            mapUpload.put("VerificationKey", Codec.verificationKey("null"));
                            uploadForm(mapUpload, "file", mLogZipFile, finalUploadName, ImConfig.getLogUploadUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取文档列表
     *
     * @return 文档信息集合
     */
    public static List<FileInfo> getFileInfoList() {
        return mFileInfoLists;
    }

    /**
     * On WIFI or MOBILE it re-registers a lost session, but only when no session exists, the user
     * identity is set, the connection was lost before and no re-registration has started. On no
     * network it unregisters the session and resets those flags. MOBILE also shows a data-cost
     * toast, and WIFI checks signal strength.
     */
    public static class WifiChangeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Overrides the outer static context inside this class and holds the context from the
         * latest broadcast.
         */
        private Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.mContext = context;
            Log.e("ContentValues", "Wifi发生变化");
            switch (getNetWorkType(mContext)) {
                case NETWORKTYPE_WIFI:
                    //wifi网络
                    // 连接wifi的时候获取当前wifi的信息。
                    getWifiInfo();

                    // Every condition must hold; for example a WIFI broadcast while a session
                    // still exists, or before any loss (cutNet false), does nothing beyond the
                    // signal check.
                    if (mImInstance == null && mUserID != 0 && !TextUtils.isEmpty(mUserName) && mUserType != 0 && !registerTag && cutNet) {
                        mOnIMListener.onNetWorkStatus(true);
                        registerTag = true;
                        cutNet = false;
                        // Makes OnJoinGroup post a reconnect notice once the new session has
                        // joined the group.
                        isIMReconnect = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mImInstance == null) {
                                    mImInstance = new ChatSession(imListener);
                                }
                                mImInstance.registerForce(mUserID, mUserName, mUserType, "YOUR_APP_KEY");
                            }
                        }).start();
                    }
                    break;
                case NETWORKTYPE_MOBILE:
                    //流量网络
                    Toast.makeText(mContext, "当前网络为移动网络，可能会产生流量费用，建议切换WIFI网络", Toast.LENGTH_SHORT).show();
                    if (mImInstance == null && mUserID != 0 && !TextUtils.isEmpty(mUserName) && mUserType != 0 && !registerTag && cutNet) {
                        mOnIMListener.onNetWorkStatus(true);
                        registerTag = true;
                        cutNet = false;
                        isIMReconnect = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mImInstance == null) {
                                    mImInstance = new ChatSession(imListener);
                                }
                                mImInstance.registerForce(mUserID, mUserName, mUserType, "YOUR_APP_KEY");
                            }
                        }).start();
                    }
                    break;
                case NETWORKTYPE_NONE:
                    //无网络
                    cutNet = true;
                    isIMReconnect = false;
                    mOnIMListener.onNetWorkStatus(false);
                    Toast.makeText(mContext, "网络连接异常，断线重连中，请检查网络！", Toast.LENGTH_SHORT).show();
                    if (mImInstance != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mImInstance.unRegister();
                                mImInstance = null;
                            }
                        }).start();
                    }
                    // Cleared so that the next network return is allowed to start one
                    // re-registration.
                    registerTag = false;
                    break;
            }
        }

        /***
         * 获取当前网络的类型
         */

        public int getNetWorkType(Context context) {
            int mNetWorkType = -1;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String type = networkInfo.getTypeName();
                if (type.equalsIgnoreCase("WIFI")) {
                    mNetWorkType = NETWORKTYPE_WIFI;
                } else if (type.equalsIgnoreCase("MOBILE")) {
                    mNetWorkType = NETWORKTYPE_MOBILE;
                }
            } else {
                mNetWorkType = NETWORKTYPE_NONE;
            }
            return mNetWorkType;
        }

        /**
         * Returns at once when the BSSID is null, which the platform reports when no access point
         * is associated. Signal strength is mapped onto levels 0 to 4, and a level below 3 shows a
         * toast at most once per 60000 ms. For example, after a toast at 0 ms a weak reading at
         * 45000 is skipped, while one at 61000 shows the toast and becomes the new reference time.
         */
        private void getWifiInfo() {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() == null)
                return;
            String SSID = wifiInfo.getSSID();
            //获取信号强度，后面数值表示几个层次
            int signalLevel = WifiManager.calculateSignalLevel((wifiInfo.getRssi()), 5);
            //获取连接的速度
            int speed = wifiInfo.getLinkSpeed();
            //获取连接速度的单位
            String unit = WifiInfo.LINK_SPEED_UNITS;
            Log.e("---", "ssid=" + SSID + ",signalLevel=" + signalLevel + ",speed=" + speed + ",units=" + unit);
            long currentTimeMillis = System.currentTimeMillis();
            if (signalLevel < 3) {
                if ((currentTimeMillis - mShowWifiMsgTime) > 60 * 1000) {
                    mShowWifiMsgTime = currentTimeMillis;
                    Toast.makeText(mContext, "您的网络质量较差，有可能影响音视频通话效果，请保证信号满格!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * 上传文件的多表单格式，用于上传日志
     *
     * @param data
     * @param fieldName
     * @param file
     * @param filename
     * @param actionUrl
     * @throws IOException
     */
    static void uploadForm(Map<String, String> data, final String fieldName, File file, String filename, String actionUrl) throws IOException {
        // Every delimiter line in the body is "--" followed by this string, and the last one also
        // ends with "--".
        final String boundary = "------WebKitFormBoundarybZeLGbA1pOqftLvk";
        // A null or blank filename falls back to the file's own name.
        if (filename == null || filename.trim().equals("")) {
            filename = file.getName();
        }
        //设置目标内容
        StringBuilder body = new StringBuilder();
        //设置数据
        for (Iterator<String> keys = data.keySet().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            body.append("--").append(boundary).append("\r\n");
            body.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
            body.append("\r\n");
            body.append(data.get(key) + "\r\n");
        }
        //设置文件
        body.append("--").append(boundary).append("\r\n");//开始标志
        body.append("Content-Disposition: form-data; name=\"" + fieldName + "\"" + "; filename=\"" + filename + "\"\r\n");
        body.append("Content-Type: image/jpeg\r\n");//根据实际改变
        body.append("\r\n");

        //二进制数据不能用StringBuilder
        byte[] bodyBegin = body.toString().getBytes("UTF-8");
        byte[] bodyEnd = (
                "\r\n--" +  boundary + "--" + "\r\n"
        ).getBytes("UTF-8");
        System.out.println(body.toString());

        //连接
        HttpURLConnection con = (HttpURLConnection) new URL(actionUrl).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        //calc size
        long fileSize = bodyBegin.length + file.length() + bodyEnd.length;
        con.setRequestProperty("Content-Length", String.valueOf(fileSize));

        con.setDoOutput(true);
        OutputStream out = null;
        InputStream is = null;
        try {
            out = con.getOutputStream();
            is = new FileInputStream(file);
            out.write(bodyBegin);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.write(bodyEnd);
            // The streams are closed before the response code is read, so the whole body has been
            // written first; the finally block closes them again.
            is.close();
            out.close();

            // Any other reply code leaves the zip on disk and is not reported to the caller.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                System.out.println("日志上传成功");
                if (mLogZipFile.exists()) {
                    mLogZipFile.delete();
                }
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } finally {
                con.disconnect();
            }
        }
    }


}
