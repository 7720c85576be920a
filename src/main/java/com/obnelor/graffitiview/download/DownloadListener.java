package com.obnelor.graffitiview.download;

/**
 * Outcome of a download.
 */
public interface DownloadListener {
    void onDownloadSuccess();

    void onDownloadFailure();
}
