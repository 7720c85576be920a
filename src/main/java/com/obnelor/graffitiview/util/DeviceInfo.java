package com.obnelor.graffitiview.util;

import android.os.Build;

/**
 * Describes this device for the upload verification keys.
 */
public class DeviceInfo {
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        return Build.FINGERPRINT;
    }
}
