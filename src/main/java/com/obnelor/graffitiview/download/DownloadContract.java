package com.obnelor.graffitiview.download;

import android.content.Context;

/**
 * Starts the download of a file into the download folder.
 */
public interface DownloadContract {
    void startDownload(Context context, String url, String fileName);
}
