// Stand-in for xUtils 2's running request (com.lidroid.xutils.http.HttpHandler), which no registry
// serves: one request through HttpURLConnection on a worker thread, its callbacks posted to the
// main thread. A send reads the body as text; a download writes it to a file, resuming a partial
// file with a Range request when asked and, when asked to rename, taking the file name the server
// gives in Content-Disposition. cancel() stops it; a cancelled request reports nothing more.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one request on the thread that executes it: it builds the URL from the query parameters
 * (and, for GET, the fields), writes a form or multipart body for other methods, then reads the
 * body as UTF-8 text or streams it into the target file, appending to the partial file when a
 * Range request is answered with 206. Progress, success and failure are posted to the main looper,
 * with progress sent at most every 100 ms except for the final call, and any callback still queued
 * is dropped once cancel() has run. Unlike xUtils 2, which sends its requests through Apache
 * HttpClient, this stub uses HttpURLConnection.
 */
public class HttpHandler<T> implements Runnable {

    private static final long LOADING_INTERVAL_MS = 100;
    private static Handler mainHandler;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final int timeout;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastLoading;

    /** A send (target null) or a download to target. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
                       int timeout, File target, boolean autoResume, boolean autoRename) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new RequestParams();
        this.callBack = callBack;
        this.timeout = timeout;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        try {
            boolean get = method == HttpRequest.HttpMethod.GET;
            String address = url;
            if (!params.queries.isEmpty()) {
                address += (address.contains("?") ? "&" : "?") + formBody(params.queries);
            }
            if (get && !params.fields.isEmpty()) {
                address += (address.contains("?") ? "&" : "?") + formBody(params.fields);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            connection = c;
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod(method.name());
            long resumeFrom = target != null && autoResume && target.isFile() ? target.length() : 0;
            if (resumeFrom > 0) {
                c.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
            }
            if (!get) {
                writeBody(c);
            }
            int code = c.getResponseCode();
            if (target != null && code == 416 && resumeFrom > 0) {
                deliverSuccess(target); // the partial file is already whole
                return;
            }
            if (code < 200 || code >= 300) {
                String body = readText(c.getErrorStream());
                deliverFailure(new HttpException(code + " " + c.getResponseMessage()),
                        body.length() > 0 ? body : c.getResponseMessage());
                return;
            }
            if (target == null) {
                deliverSuccess(readText(c.getInputStream()));
            } else {
                deliverSuccess(receiveFile(c, code == 206 ? resumeFrom : 0));
            }
        } catch (IOException e) {
            deliverFailure(new HttpException(e), e.getMessage());
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private String formBody(List<String[]> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** Sends the fields as a form, or everything as multipart/form-data when there is a file. */
    private void writeBody(HttpURLConnection c) throws IOException {
        c.setDoOutput(true);
        if (params.files.isEmpty()) {
            byte[] body = formBody(params.fields).getBytes(StandardCharsets.UTF_8);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            return;
        }
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder text = new StringBuilder();
        for (String[] field : params.fields) {
            text.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n")
                    .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                    .append(field[1] == null ? "" : field[1]).append("\r\n");
        }
        byte[] head = text.toString().getBytes(StandardCharsets.UTF_8);
        byte[][] fileHeads = new byte[params.files.size()][];
        long total = head.length;
        for (int i = 0; i < fileHeads.length; i++) {
            Object[] f = params.files.get(i);
            File file = (File) f[1];
            String mime = f[2] != null ? (String) f[2] : "application/octet-stream";
            fileHeads[i] = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + mime + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            total += fileHeads[i].length + file.length() + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        total += tail.length;
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (OutputStream out = c.getOutputStream()) {
            out.write(head);
            sent += head.length;
            byte[] buffer = new byte[8192];
            for (int i = 0; i < fileHeads.length; i++) {
                out.write(fileHeads[i]);
                sent += fileHeads[i].length;
                try (InputStream in = new FileInputStream((File) params.files.get(i)[1])) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        checkCancelled();
                        out.write(buffer, 0, n);
                        sent += n;
                        deliverLoading(total, sent, true, false);
                    }
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                sent += 2;
            }
            out.write(tail);
            deliverLoading(total, total, true, true);
        }
    }

    private File receiveFile(HttpURLConnection c, long offset) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long length = c.getContentLengthLong();
        long total = length < 0 ? -1 : offset + length;
        long current = offset;
        byte[] buffer = new byte[8192];
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target, offset > 0)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                checkCancelled();
                out.write(buffer, 0, n);
                current += n;
                deliverLoading(total, current, false, false);
            }
        }
        deliverLoading(total < 0 ? current : total, current, false, true);
        if (autoRename) {
            String name = fileNameOf(c.getHeaderField("Content-Disposition"));
            if (name != null && !name.equals(target.getName())) {
                File renamed = new File(dir, name);
                if (target.renameTo(renamed)) {
                    return renamed;
                }
            }
        }
        return target;
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
        return m.find() ? new File(m.group(1).trim()).getName() : null;
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
    }

    private void deliverLoading(final long total, final long current, final boolean uploading, boolean last) {
        long now = SystemClock.uptimeMillis();
        if (!last && now - lastLoading < LOADING_INTERVAL_MS) {
            return;
        }
        lastLoading = now;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(final Object result) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result));
            }
        });
    }

    private void deliverFailure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void post(final Runnable r) {
        if (callBack == null) {
            return;
        }
        synchronized (HttpHandler.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
