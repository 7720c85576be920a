package com.obnelor.graffitiview.download;

import android.content.Context;

/**
 * Downloads url into the download folder under fileName.
 */
public interface Downloader {
    void download(Context context, String url, String fileName, DownloadListener listener);
}
