/*
 * Connects a whiteboard view to a music downloader. startDownload hands the request to the
 * MusicDownloader built in the constructor and passes the presenter itself as listener. The
 * downloader's success or failure callback is then forwarded to the view's downLoadMusicSuc or
 * downLoadMusicFal.
 */
package com.obnelor.graffitiview.download;

import android.content.Context;

import com.obnelor.graffitiview.image.WhiteBoardMessageListener;

public class DownloadPresenter implements DownloadContract, DownloadListener {
    private Context context;
    private Downloader downloader;
    private WhiteBoardMessageListener view;

    public DownloadPresenter(Context context, WhiteBoardMessageListener view) {
        this.view = view;
        this.downloader = new MusicDownloader();
        this.context = context;
    }

    @Override
    public void onDownloadSuccess() {
        view.downLoadMusicSuc();
    }

    @Override
    public void startDownload(Context context, String url, String fileName) {
        // The Context passed here goes to the downloader; the one stored by the constructor is not
        // used by this call.
        downloader.download(context, url, fileName, this);
    }

    @Override
    public void onDownloadFailure() {
        view.downLoadMusicFal();
    }
}
