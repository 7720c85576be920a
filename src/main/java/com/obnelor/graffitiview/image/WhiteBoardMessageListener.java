package com.obnelor.graffitiview.image;

import android.graphics.Bitmap;

/**
 * Results of the board's downloads: page images and music files.
 */
public interface WhiteBoardMessageListener {
    void downLoadImageSuc(Bitmap bitmap, int page);

    void downLoadImageFal();

    void downLoadMusicSuc();

    void downLoadMusicFal();
}
