// Stand-in for the listener of the customised JiaoZi video player (cn.jzvd.MPSVideoPlayListener),
// a fork no registry serves: what the video screen hears from its player (share pressed, audio or
// video chosen, paused, playing, finished, gone full screen).
package cn.jzvd;

public interface MPSVideoPlayListener {

    void clickShareBtn();

    void switchMP3();

    void switchVideo();

    void pauseVideo();

    void playingVideo();

    void videoAutoComlete();

    /** The player went full screen: the screen puts its watermark on it again. */
    void addUserMark();
}
