package com.ralrano.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.ralrano.app.MPSApplication;

/**
 * Shows a picture from the web in an image view through the app's Universal Image Loader,
 * cached in memory and on disk; showHttpImage fades it in.
 */
public class MPSImageLoader {

    private static DisplayImageOptions.Builder options(boolean anim) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (anim) {
            builder.displayer(new FadeInBitmapDisplayer(300));
        }
        return builder;
    }

    public static void showHttpImage(String url, ImageView view) {
        showHttpImage(url, view, true);
    }

    public static void showHttpImage(String url, ImageView view, boolean anim) {
        MPSApplication.getImageLoader().displayImage(url, view, options(anim).build());
    }

    /** Loads the picture decoded for a width x height view. */
    public static void showHttpImage(String url, ImageView view, int width, int height) {
        MPSApplication.getImageLoader().displayImage(url, new ImageViewAware(view), options(true).build(),
                new ImageSize(width, height), null, null);
    }

    /** With the pictures shown while loading, for no address and on failure. */
    public static void showHttpImage(String url, ImageView view, int loadingRes, int emptyRes, int failRes) {
        MPSApplication.getImageLoader().displayImage(url, view, options(true).showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes).showImageOnFail(failRes).build());
    }

    public static void showHttpImageNotAnim(String url, ImageView view) {
        showHttpImage(url, view, false);
    }

    public static void showHttpImageNotAnim(String url, ImageView view, int defaultRes) {
        MPSApplication.getImageLoader().displayImage(url, view, options(false).showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).build());
    }
}
