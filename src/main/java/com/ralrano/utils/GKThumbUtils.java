package com.ralrano.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Thumbnails that are also saved as a file (a video's cover to upload with it), made by
 * ThumbnailTools.
 */
public class GKThumbUtils {

    public enum ThumbType {
        Image, Video
    }

    public static class ThumbEntity {
        private final Bitmap bitmap;
        private final String path;

        ThumbEntity(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /** The saved thumbnail file. */
        public String getPath() {
            return path;
        }
    }

    public interface OnThumbLoadListener {
        void onThumbLoad(ThumbEntity entity, String key);
    }

    private static GKThumbUtils sInstance;
    private final Map<String, String> mSaved = new HashMap<String, String>();

    public static synchronized GKThumbUtils getInstance() {
        if (sInstance == null) {
            sInstance = new GKThumbUtils();
        }
        return sInstance;
    }

    /**
     * The thumbnail of the file at path, fitting in width x height. A cached one is returned at
     * once; otherwise null is returned and the listener gets it (or null) on the main thread.
     */
    public ThumbEntity getThumbnail(ThumbType type, final String path, int width, int height,
                                    final OnThumbLoadListener listener) {
        Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.valueOf(type.name()),
                path, width, height, new ThumbnailTools.LoadThumbnailCallBack() {
                    @Override
                    public void onLoad(Bitmap bitmap, String p) {
                        listener.onThumbLoad(bitmap == null ? null : entity(bitmap, path), path);
                    }
                });
        return bitmap == null ? null : entity(bitmap, path);
    }

    private ThumbEntity entity(Bitmap bitmap, String path) {
        String saved = mSaved.get(path);
        if (saved == null) {
            saved = ThumbnailTools.getInstance().saveBitmap(bitmap, "thumb_" + Integer.toHexString(path.hashCode()) + ".jpg");
            mSaved.put(path, saved);
        }
        return new ThumbEntity(bitmap, saved);
    }
}
