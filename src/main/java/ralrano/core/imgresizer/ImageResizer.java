package ralrano.core.imgresizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ralrano.core.imgresizer.opers.ResizeMode;

/**
 * Decodes an image file shrunk to a bound, keeping its aspect ratio. Images already inside the
 * bound are not enlarged. Returns null when the file can't be decoded.
 */
public class ImageResizer {

    /** Fits the image inside width x height. */
    public static Bitmap resize(File file, int width, int height) {
        return resize(file, width, height, null);
    }

    /** FIT_TO_WIDTH shrinks the image to the width, FIT_TO_HEIGHT to the height. */
    public static Bitmap resize(File file, int width, int height, ResizeMode mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        double scale;
        if (mode == ResizeMode.FIT_TO_WIDTH) {
            scale = (double) width / w;
        } else if (mode == ResizeMode.FIT_TO_HEIGHT) {
            scale = (double) height / h;
        } else {
            scale = Math.min((double) width / w, (double) height / h);
        }
        scale = Math.min(scale, 1.0);
        int targetW = Math.max(1, (int) Math.round(w * scale));
        int targetH = Math.max(1, (int) Math.round(h * scale));

        // Decode at the largest power of two that still leaves the image at least the target size.
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (w / (options.inSampleSize * 2) >= targetW && h / (options.inSampleSize * 2) >= targetH) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }
        if (decoded.getWidth() == targetW && decoded.getHeight() == targetH) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetW, targetH, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
