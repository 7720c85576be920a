/*
 * Writes an encoded image into the "download" folder on external storage and returns its path. It
 * also makes time-stamped file names.
 */
package com.obnelor.graffitiview.upload;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an encoded image to the download folder on external storage.
 */
public class ImageWriter {
    public static String createTimeStampName() {
        // The name is only precise to the second, so two names made within the same second are
        // equal, and writing the second file overwrites the first.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * Returns the file's path, or "" when it could not be written.
     */
    public static String write(ByteArrayInputStream in, String fileName, Context context) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "download");
            // The result of mkdirs is ignored; if the folder is still missing, opening the file
            // throws and the method returns "".
            dir.mkdirs();
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closing in finally releases the file even when reading or writing throws midway.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must check for the empty string, because no exception reaches them.
            return "";
        }
    }
}
