/*
 * Installs itself as the default uncaught-exception handler, writes each crash, with the device
 * info, to a time-stamped text file under EclassSDKCrash on external storage, and then passes the
 * crash to the handler that was there before. install must run before any crash is written with
 * the package name.
 */
package com.obnelor.graffitiview.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception with the device info to /sdcard/EclassSDKCrash/, then hands it on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * One shared instance, so every install call works on the same saved previous handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void install(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        // Without this check, a second install would record this handler as previous, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public String buildDeviceInfo() {
        // Before install the context is null, so PACKAGE is left empty.
        return "BRAND=" + Build.BRAND + "\nMODEL=" + Build.MODEL + "\nSDK_INT=" + Build.VERSION.SDK_INT
                + "\nRELEASE=" + Build.VERSION.RELEASE + "\nPACKAGE=" + (context == null ? "" : context.getPackageName());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "EclassSDKCrash");
            dir.mkdirs();
            // The name is precise to the second, so two crashes in the same second write to the
            // same file.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
            writer.println(buildDeviceInfo());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // A failed write is only printed, so the crash still reaches the previous handler
            // below.
            e.printStackTrace();
        }
        // Passing the crash on lets the earlier handler still run; when there was none, nothing
        // more happens here.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
