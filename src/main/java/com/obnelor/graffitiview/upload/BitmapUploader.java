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
        // With a null bitmap nothing runs, and the earlier value is returned unchanged.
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
        // 压缩为异步操作，此处返回的是上一次的结果
        return uploadedUrl;
    }
}
