package com.obnelor.graffitiview.image;

import android.graphics.Bitmap;

/**
 * A loaded image with the position it was asked for.
 */
public interface ImageCallback {
    void onBitmapLoaded(Bitmap bitmap, int position);
}
