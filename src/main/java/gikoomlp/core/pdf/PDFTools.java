package gikoomlp.core.pdf;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Page images of a document kept on the SD card; the page on show is copied to "temp.pdf". */
public class PDFTools {
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo/pdf/";
    private static final String TEMP_FN = "temp.pdf";

    /** Saves a downloaded page under its own file name. */
    public static void saveBitmap(byte[] data, String fn) {
        new File(SAVE_DIR).mkdirs();
        try {
            OutputStream out = new FileOutputStream(SAVE_DIR + fn);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(SAVE_DIR + fn).delete();
        }
    }

    /** Copies the saved page fn to the file the viewer decodes. */
    public static void createTempBitmap(String fn) {
        try {
            InputStream in = new FileInputStream(SAVE_DIR + fn);
            try {
                OutputStream out = new FileOutputStream(SAVE_DIR + TEMP_FN);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(SAVE_DIR + TEMP_FN).delete();
        }
    }
}
