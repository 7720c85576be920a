package com.obnelor.graffitiview.image;

import android.content.Context;

/**
 * Loads the image at a path and reports it to the callback with the given position.
 */
public interface ImageLoader2 {
    void loadImage(Context context, String path, int position, ImageCallback callback);
}
