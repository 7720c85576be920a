package com.ralrano.utils;

import android.os.Environment;
import android.os.StatFs;

/** The state of the external storage (SD card). */
public class GKSDCardUtils {
    /** Below this much free space a capture is refused. */
    private static final long MIN_FREE_BYTES = 10 * 1024 * 1024;

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 0: the card can be written; 1: too little free space; 2: the card can't be written. */
    public static int checkSDCard() {
        if (!isSDCardAvailable() || !Environment.getExternalStorageDirectory().canWrite()) {
            return 2;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() < MIN_FREE_BYTES ? 1 : 0;
    }
}
