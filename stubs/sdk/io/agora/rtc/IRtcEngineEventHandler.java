// Stand-in for the Agora RTC SDK's event handler (io.agora.rtc.IRtcEngineEventHandler). The native
// engine can't run here and the served 3.x SDK lacks calls the code makes; the stand-in engine
// (RtcEngine) reports to this handler on the main thread. Each callback does nothing unless a
// subclass (the classroom's RtcEventAdapter) overrides it.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** The roles of a user in a live-broadcast channel, for RtcEngine.setClientRole. */
    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = 1;
        public static final int CLIENT_ROLE_AUDIENCE = 2;
    }

    /** Figures of a call, handed over when the channel is left. */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
        public int users;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason 0: the user left the channel. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }
}
