/*
 * Downloads a URL into a download folder on external storage and tells the listener only whether
 * it succeeded or failed; the resulting file is not passed on.
 */
package com.obnelor.graffitiview.download;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class MusicDownloader implements Downloader {
    @Override
    public void download(Context context, String url, String fileName, final DownloadListener listener) {
        // The target is always the external storage root plus /download/ plus fileName, so
        // song.mp3 lands at root/download/song.mp3. The passed Context plays no part in the path.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + fileName;
        // 断点续传并自动重命名
        new HttpUtils().download(url, path, true, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                listener.onDownloadSuccess();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.onDownloadFailure();
            }
        });
    }
}
