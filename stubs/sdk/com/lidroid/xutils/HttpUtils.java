// Stand-in for xUtils 2's HTTP client (com.lidroid.xutils.HttpUtils), which no registry serves:
// send() makes a request (a form, a multipart upload with files, or a GET with the fields in the
// query) and download() saves a response to a file, each through HttpURLConnection on a worker
// thread, with the callbacks on the main thread (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    /** Connect and read timeout in milliseconds. */
    private int timeout = 15 * 1000;

    /** Sets the connect and read timeout, in milliseconds. */
    public HttpUtils configTimeout(long timeout) {
        this.timeout = (int) timeout;
        return this;
    }

    /** The callback gets the response body as text. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<>(method, url, params, callBack, timeout, null, false, false);
        executor.execute(handler);
        return handler;
    }

    /** The callback gets the written File. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(HttpRequest.HttpMethod.GET, url, null, callBack, timeout,
                new File(target), autoResume, autoRename);
        executor.execute(handler);
        return handler;
    }
}
