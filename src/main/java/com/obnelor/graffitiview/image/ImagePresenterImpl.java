/*
 * Loads page images through BitmapLoader and hands each one to the board's
 * WhiteBoardMessageListener. It registers itself as the loader's callback, so the page number
 * passed in comes back as the position.
 */
package com.obnelor.graffitiview.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads page images with BitmapLoader and hands each to the board with its page number.
 */
public class ImagePresenterImpl implements ImagePresenter, ImageCallback {
    private final Context context;
    private final WhiteBoardMessageListener listener;
    private final ImageLoader2 loader = new BitmapLoader();

    public ImagePresenterImpl(Context context, WhiteBoardMessageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void loadImage(String url, int page) {
        // The page travels as the loader's position argument, which lets several page images load
        // at once and each still reach the right page.
        loader.loadImage(context, url, page, this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, int page) {
        // The position given back to the callback is the page number passed to loadImage.
        listener.downLoadImageSuc(bitmap, page);
    }
}
