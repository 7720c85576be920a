package com.ralrano.model.mobiletask;

/**
 * Told by MoblieTaskJZVideoPlayerStandard when its video starts.
 */
public interface VideoPlayListener {

    void startVideoPlay();
}
