/*
 * Sends a local file to the storage service on a new background thread per call and reports
 * progress and the result through callbacks. send streams the file as the raw POST body, carrying
 * the upload token in the Authorization header, and reads the stored URL from the JSON reply. Any
 * exception on that thread, including a refused status or a reply without a url, ends in onError.
 * Every callback except onStart is posted through a handler on the main looper.
 */
package com.ralrano.utils;

import android.os.Handler;
import android.os.Looper;

import com.ralrano.app.MPSApplication;
import com.ralrano.phone.dayu.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a file to the file storage under a key, with the upload token the platform hands out
 * (GET {host}util/uptoken/). The storage is found at the setting qiniu_upload_host (a JVM system
 * property of that name, else the string resource); it answers {"key": key, "url": stored URL}.
 * The callbacks come on the main thread.
 */
public class QiNiuUploadHelper {

    /**
     * onStart runs on the thread that called upload; the other callbacks that fire run on the main
     * thread.
     */
    public interface UploadCallback {
        void onStart();

        void onProgress(int percent);

        void onError();

        void onCancelled();

        void onCompletion(String refUrl);
    }

    private static QiNiuUploadHelper sInstance;
    /**
     * Bound to the main looper, so posts made from the upload thread run on the main thread
     * wherever this object was created.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized QiNiuUploadHelper getInstance() {
        if (sInstance == null) {
            sInstance = new QiNiuUploadHelper();
        }
        return sInstance;
    }

    /**
     * The system property is checked on every upload and overrides the string resource when set.
     */
    private static String uploadHost() {
        String host = System.getProperty("qiniu_upload_host");
        return host != null ? host : MPSApplication.instance().getString(R.string.qiniu_upload_host);
    }

    public void upload(final String localPath, final String keyName, final String uptoken, final UploadCallback callback) {
        callback.onStart();
        new Thread() {
            @Override
            public void run() {
                try {
                    final String url = send(new File(localPath), keyName, uptoken, callback);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompletion(url);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        }.start();
    }

    private String send(File file, String key, String uptoken, final UploadCallback callback) throws Exception {
        // The encoded key is appended directly to the host, so the host setting has to end where
        // the key belongs.
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadHost() + URLEncoder.encode(key, "UTF-8")).openConnection();
        conn.setConnectTimeout(30 * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Authorization", "UpToken " + uptoken);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setDoOutput(true);
        long total = file.length();
        // Fixed-length mode sets Content-Length to the file size and streams the body instead of
        // buffering the whole file in memory.
        conn.setFixedLengthStreamingMode(total);
        InputStream in = new FileInputStream(file);
        OutputStream out;
        try {
            out = conn.getOutputStream();
        } catch (Exception e) {
            // The finally block below has not been entered yet, so the file stream is closed here
            // before the error is passed on.
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[16 * 1024];
            long sent = 0;
            int last = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                // Integer percent of bytes sent: for a 40000-byte file the 16384-byte chunks give
                // 40, then 81, then 100. An empty file never enters the loop, so total is never
                // zero here.
                final int percent = (int) (sent * 100 / total);
                // Posting only when the value changes limits progress posts to at most 101 per
                // upload.
                if (percent != last) {
                    last = percent;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(percent);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
        // The status is read only after the whole body is written; any status other than 200
        // throws and so reaches onError.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("upload refused: " + conn.getResponseCode());
        }
        InputStream reply = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = reply.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
        } finally {
            reply.close();
        }
        // The reply has to be JSON with a string "url"; otherwise a JSONException ends the upload
        // in onError.
        return new JSONObject(body.toString("UTF-8")).getString("url");
    }
}
