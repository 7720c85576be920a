/*
 * Compresses a bitmap to JPEG in memory and returns the bytes as a stream ready for upload.
 */
package com.obnelor.graffitiview.upload;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Encodes a bitmap as JPEG for upload.
 */
public class BitmapEncoder {
    public static ByteArrayInputStream encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100 trades detail for size, and JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
