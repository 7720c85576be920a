// Stand-in for the Agora RTC SDK's engine (io.agora.rtc.RtcEngine), which EasyLiveHelper drives.
// The native engine can't run here and the served 3.x SDK lacks calls the code makes
// (setClientRole(int, String), start/stopRecordingService, setSpeakerphoneVolume), so this is a
// plain engine: the channels live in this process; joining and leaving are reported to the
// engine's own handler and to the other engines in the channel (user joined / offline, the first
// video frame of a user who sends video), always on the main thread. Renderer views are plain views.
// Methods return 0 on success and a negative code on failure.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every channel lives in static collections shared by all engines of the process, guarded by the
 * class lock. Join, leave and each video setting recheck which member has seen whose first frame,
 * then post the callbacks to the main looper. The real Agora SDK calls its handler on its own
 * worker thread instead, so handler code runs on the UI thread here but would not with the real
 * engine.
 */
public class RtcEngine {

    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final int ERR_REFUSED = -5;
    private static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static final List<RtcEngine> engines = new ArrayList<>();
    private static Handler mainHandler;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private final Set<Integer> seenVideo = new HashSet<>();
    private int channelProfile;
    private int clientRole = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;
    private boolean speakerphone;
    private int speakerphoneVolume = 255;
    private int videoProfile = 20;
    private boolean dualStream;
    private String logFile;
    private String recordingKey;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.length() == 0) {
            throw new RuntimeException("RtcEngine.create: context and app id are required");
        }
        RtcEngine engine = new RtcEngine(handler);
        engines.add(engine);
        return engine;
    }

    /** Releases the engines of this process; an engine still in a channel leaves it first. */
    public static synchronized void destroy() {
        for (RtcEngine engine : new ArrayList<>(engines)) {
            engine.leaveChannel();
        }
        engines.clear();
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            channelProfile = profile;
            return 0;
        }
    }

    public int setClientRole(int role, String permissionKey) {
        if (role != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
                && role != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (RtcEngine.class) {
            clientRole = role;
            reportVideo();
        }
        return 0;
    }

    public int enableVideo() {
        synchronized (RtcEngine.class) {
            videoEnabled = true;
            reportVideo();
        }
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        if (width(profile) == 0) {
            return ERR_INVALID_ARGUMENT;
        }
        videoProfile = profile;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        synchronized (RtcEngine.class) {
            localVideoEnabled = enabled;
            reportVideo();
        }
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (RtcEngine.class) {
            localVideoMuted = muted;
            reportVideo();
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean toSpeaker) {
        speakerphone = toSpeaker;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int setSpeakerphoneVolume(int volume) {
        if (volume < 0 || volume > 255) {
            return ERR_INVALID_ARGUMENT;
        }
        speakerphoneVolume = volume;
        return 0;
    }

    public int switchCamera() {
        return videoEnabled && localVideoEnabled ? 0 : ERR_NOT_READY;
    }

    public int setLogFile(String path) {
        logFile = path;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        show(canvas);
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null || canvas.uid == 0) {
            return ERR_INVALID_ARGUMENT;
        }
        remoteCanvases.put(canvas.uid, canvas);
        show(canvas);
        return 0;
    }

    /** No frames are decoded here: a video's view is a plain dark box. */
    private static void show(VideoCanvas canvas) {
        if (canvas != null && canvas.view != null) {
            // The real SDK draws the user's video into this view; here the view only turns dark
            // grey.
            canvas.view.setBackgroundColor(0xFF303030);
        }
    }

    /** Joins channelName as uid; the handler hears onJoinChannelSuccess, the others onUserJoined. */
    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.length() == 0) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            channel = channelName;
            // The uid is used as given, so 0 stays 0 in every callback, whereas the real SDK
            // treats 0 as a request to assign a uid and reports that uid in onJoinChannelSuccess.
            // channelKey and optionalInfo are ignored here, while the real SDK uses the key as the
            // token that authorizes the join.
            uid = optionalUid;
            joinedAt = SystemClock.elapsedRealtime();
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(channelName, members);
            }
            post(handler, h -> h.onJoinChannelSuccess(channelName, optionalUid, 0));
            for (final RtcEngine other : members) {
                post(other.handler, h -> h.onUserJoined(optionalUid, other.elapsed()));
                post(handler, h -> h.onUserJoined(other.uid, 0));
            }
            members.add(this);
            log("join " + channelName + " as " + optionalUid);
            reportVideo();
        }
        return 0;
    }

    /** Leaves the channel; the handler hears onLeaveChannel, the others onUserOffline. */
    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            for (final RtcEngine other : members) {
                other.seenVideo.remove(uid);
                post(other.handler, h -> h.onUserOffline(uid, 0));
            }
            if (members.isEmpty()) {
                channels.remove(channel);
            }
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = elapsed() / 1000;
            stats.users = members.size() + 1;
            post(handler, h -> h.onLeaveChannel(stats));
            log("leave " + channel);
            channel = null;
            seenVideo.clear();
            stopRecording();
        }
        return 0;
    }

    public int startRecordingService(String recordingKey) {
        synchronized (RtcEngine.class) {
            if (recordingKey == null || recordingKey.length() == 0) {
                return ERR_INVALID_ARGUMENT;
            }
            if (channel == null) {
                return ERR_NOT_READY;
            }
            this.recordingKey = recordingKey;
            log("recording started");
        }
        return 0;
    }

    public int stopRecordingService(String recordingKey) {
        synchronized (RtcEngine.class) {
            if (this.recordingKey == null || !this.recordingKey.equals(recordingKey)) {
                return ERR_INVALID_ARGUMENT;
            }
            stopRecording();
        }
        return 0;
    }

    private void stopRecording() {
        if (recordingKey != null) {
            recordingKey = null;
            log("recording stopped");
        }
    }

    private boolean sendsVideo() {
        return channel != null && videoEnabled && localVideoEnabled && !localVideoMuted
                && (channelProfile != CHANNEL_PROFILE_LIVE_BROADCASTING
                || clientRole == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
    }

    /** Tells each member of the channel of the first frame of every other member that sends video. */
    private void reportVideo() {
        if (channel == null) {
            return;
        }
        for (final RtcEngine viewer : channels.get(channel)) {
            for (final RtcEngine sender : channels.get(channel)) {
                if (viewer != sender && sender.sendsVideo() && viewer.seenVideo.add(sender.uid)) {
                    final int w = width(sender.videoProfile);
                    // Height is always three quarters of the profile's width, e.g. profile 20
                    // gives 320 by 240, whereas the real SDK reports the decoded stream's actual
                    // size.
                    post(viewer.handler, h -> h.onFirstRemoteVideoDecoded(sender.uid, w, w * 3 / 4, viewer.elapsed()));
                }
            }
        }
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    /** Width of a video profile: 10 small, 20 standard, 30/40 large, 50 high. */
    private static int width(int profile) {
        switch (profile) {
            case 10: return 160;
            case 20: return 320;
            case 30:
            case 40: return 640;
            case 50: return 1280;
            default: return 0;
        }
    }

    private void log(String line) {
        if (logFile == null) {
            return;
        }
        try (FileWriter out = new FileWriter(logFile, true)) {
            out.write(line + "\n");
        } catch (Exception e) {
            // the log is a help only; the engine works without it
        }
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    private static void post(final IRtcEngineEventHandler target, final Event event) {
        if (target == null) {
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> event.deliver(target));
    }
}
