package com.obnelor.talklive.easylive.interfaces;

/**
 * What the live engine reports to the classroom.
 */
public interface OnListHandlerListener {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onLiveInitSuccess();

    void onUserOffline(int uid, int reason);
}
