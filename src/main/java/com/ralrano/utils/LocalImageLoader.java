package com.ralrano.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows the pictures of the phone in a grid, as thumbnails made by ThumbnailTools. */
public class LocalImageLoader {
    private static LocalImageLoader sInstance;
    private final int mSize;

    private LocalImageLoader(Activity activity) {
        // three thumbnails side by side fill the screen's width
        mSize = activity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public static synchronized LocalImageLoader getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new LocalImageLoader(activity);
        }
        return sInstance;
    }

    /**
     * Shows the picture at path in view: at once when its thumbnail is cached, else defaultResId
     * until it is made. While busy (the grid is flinging) nothing new is made. id is the picture's
     * media-store id.
     */
    public void displayImage(final ImageView view, final String path, int defaultResId, long id, boolean busy) {
        view.setTag(path);
        if (busy) {
            view.setImageResource(defaultResId);
            return;
        }
        Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Image, path, mSize, mSize,
                new ThumbnailTools.LoadThumbnailCallBack() {
                    @Override
                    public void onLoad(Bitmap bitmap, String p) {
                        // the view may show another picture by now
                        if (bitmap != null && path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(defaultResId);
        }
    }
}
