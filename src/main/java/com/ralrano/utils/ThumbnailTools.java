package com.ralrano.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.ralrano.persistence.Constants;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local pictures and videos, scaled to fit a bound and kept in memory; also the
 * picture helpers of GKImageUtils for callers that use this class.
 */
public class ThumbnailTools {

    public enum ThumbnailType {
        Image, Video
    }

    public interface LoadThumbnailCallBack {
        void onLoad(Bitmap bitmap, String path);
    }

    private static ThumbnailTools sInstance;
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThumbnailTools getInstance() {
        if (sInstance == null) {
            sInstance = new ThumbnailTools();
        }
        return sInstance;
    }

    /**
     * A thumbnail of the picture or video at path that fits in width x height. A cached one is
     * returned at once; otherwise null is returned and callBack gets it (or null) on the main
     * thread once it is made.
     */
    public Bitmap loadImageThumbnail(final ThumbnailType type, final String path, final int width, final int height,
                                     final LoadThumbnailCallBack callBack) {
        final String key = type + ":" + width + "x" + height + ":" + path;
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            return cached;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = type == ThumbnailType.Image ? getImageThumbnail(path, width, height)
                            : getVideoThumbnail(path, width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    mCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoad(result, path);
                    }
                });
            }
        });
        return null;
    }

    /** The picture at path decoded to fit in width x height (keeping its shape), or null. */
    public Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return fit(BitmapFactory.decodeFile(path, opts), width, height);
    }

    private Bitmap getVideoThumbnail(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return fit(retriever.getFrameAtTime(), width, height);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public int getImageRoateDegree(String path) {
        return GKImageUtils.getImageRoateDegree(path);
    }

    public Bitmap rotateImage(int angle, Bitmap bitmap) {
        return GKImageUtils.rotateImage(angle, bitmap);
    }

    /** Saves the picture under the app's image folder; gives its path, or null. */
    public String saveBitmap(Bitmap bitmap, String name) {
        return GKImageUtils.saveBitmap(bitmap, Constants.GIKOO_PRIVATE_DIR + "images/", name);
    }

    public void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
