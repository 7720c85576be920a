package com.ralrano.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The media and document downloads of this run, each found again by its file name and url.
 */
public class DownloadManager {

    private static class DownloadInfo {
        final String url;
        final String fileName;
        HttpHandler<File> handler;

        DownloadInfo(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }
    }

    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

    /** Saves url to target; the callback hears the progress and the end, on the main thread. */
    public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback) throws DbException {
        DownloadInfo info = new DownloadInfo(url, fileName);
        info.handler = new HttpUtils().download(url, target, autoResume, autoRename, callback);
        downloadInfoList.add(info);
    }

    /** The index of the download of this file from this url, or -1. */
    public int getDownloadInfoIndex(String fileName, String url) {
        for (int i = 0; i < downloadInfoList.size(); i++) {
            DownloadInfo info = downloadInfoList.get(i);
            if (info.fileName.equals(fileName) && info.url.equals(url)) {
                return i;
            }
        }
        return -1;
    }

    /** Stops the download and forgets it. */
    public void removeDownload(int index) throws DbException {
        if (index < 0 || index >= downloadInfoList.size()) {
            throw new DbException("no download at " + index);
        }
        downloadInfoList.remove(index).handler.cancel();
    }
}
