package com.obnelor.graffitiview.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayInputStream;

public class BitmapUploader {
    /**
     * Static and shared by every call. It holds the result of the most recent finished write.
     */
    public static String uploadedUrl;

    public static String upload(final Context context, Bitmap bitmap, final String fileName) {
        // The earlier value belongs to another image, so it is cleared first. With a null bitmap
        // nothing runs.
        uploadedUrl = null;
        if (bitmap != null) {
            new ImageCompressor().compress(context, bitmap, fileName, new ImageCompressor.CompressCallback() {
                @Override
                public void onCompressed(ByteArrayInputStream bis) {
                    if (bis != null) {
                        uploadedUrl = ImageWriter.write(bis, fileName, context);
                        // A toast shows when either the returned URL or the fileName is empty.
                        if (TextUtils.isEmpty(uploadedUrl) || TextUtils.isEmpty(fileName)) {
                            Toast.makeText(context, "图片上传失败，未取得SD权限！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        // Compression is asynchronous, so this returns null; uploadedUrl gets this image's URL once
        // it is written.
        return uploadedUrl;
    }
}
