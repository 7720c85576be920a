/*
 * Checks an upload the way the app's screens make one. The test logs in, fetches an upload token
 * from util/uptoken/ and writes a temp file of known bytes. It then uploads the file through
 * QiNiuUploadHelper to the stub server's upload path and waits for a callback. The stored URL, the
 * last progress value and the stored bytes are checked. One Reply carries both the token response
 * and the upload callbacks.
 */
package com.ralrano.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralrano.oem.controller.AppConfig;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** An upload as the answer, exam and mobile-task screens make it: token from util/uptoken/, then the file. */
@RunWith(RobolectricTestRunner.class)
public class QiNiuUploadHelperTest extends WithRestServer {
    private final Reply reply = new Reply();
    /**
     * Starts at -1, so the check for 100 fails if progress is never reported.
     */
    private int progress = -1;

    @BeforeClass
    public static void start() throws Exception {
        // Points the upload host at the stub server; the superclass's @BeforeClass runs first, so
        // server is already started.
        System.setProperty("qiniu_upload_host", server.baseUrl() + "upload/");
    }

    @AfterClass
    public static void stop() {
        // Cleared after the class so later test classes do not upload to this server.
        System.clearProperty("qiniu_upload_host");
    }

    @Test
    public void uploadReachesTheStorageAndReportsTheStoredUrl() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        reply.login(helper);
        helper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/", 180000, true, reply.onReply, reply.onError);
        String uptoken = ((JSONObject) reply.await()).getJSONObject("detail").getString("token");

        File file = File.createTempFile("answer", ".jpg");
        // 40000 bytes of i mod 256 (byte 256 is 0 again) give a non-uniform content that the
        // byte-for-byte comparison can check.
        byte[] content = new byte[40000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(file.toPath(), content);
        // The key abc123.jpg is expected to become the file name under files/ on the server.
        QiNiuUploadHelper.getInstance().upload(file.getPath(), "abc123.jpg", uptoken, new QiNiuUploadHelper.UploadCallback() {
            public void onStart() {
            }

            public void onProgress(int percent) {
                progress = percent;
            }

            public void onError() {
                reply.set("error");
            }

            public void onCancelled() {
            }

            public void onCompletion(String refUrl) {
                reply.set(refUrl);
            }
        });
        // An error callback stores "error", which then fails the URL check instead of hanging.
        String refUrl = (String) reply.await();
        assertEquals(server.baseUrl() + "files/abc123.jpg", refUrl);
        assertEquals(100, progress);
        // Reads the stored file back over HTTP to check that the whole content arrived unchanged.
        try (InputStream in = new URL(refUrl).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
        file.delete();
    }
}
