package com.ralrano.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's one DownloadManager; started with the first download, so that the downloads go
 * on while the app is in the background.
 */
public class DownloadService extends Service {

    private static DownloadManager downloadManager;

    public static DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
            context.startService(new Intent(context, DownloadService.class));
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
