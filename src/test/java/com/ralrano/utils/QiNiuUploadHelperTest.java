package com.ralrano.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import java.util.HashMap;
import java.util.Map;

import stubserver.rest.RestServer;

/** An upload as the answer, exam and mobile-task screens make it: token from util/uptoken/, then the file. */
@RunWith(RobolectricTestRunner.class)
public class QiNiuUploadHelperTest {
    private static RestServer server;
    private final Object[] got = new Object[1];
    private int progress = -1;

    // before the Application starts: it reads the host setting
    @BeforeClass
    public static void start() throws Exception {
        server = RestServer.start(0);
        System.setProperty("qiniu_upload_host", server.baseUrl() + "upload/");
    }

    @AfterClass
    public static void stop() {
        server.stop();
        System.clearProperty("api_host");
        System.clearProperty("qiniu_upload_host");
    }

    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object reply = got[0];
        got[0] = null;
        return reply;
    }

    private final Response.Listener<JSONObject> onReply = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            got[0] = response;
        }
    };
    private final Response.ErrorListener onError = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            got[0] = error;
        }
    };

    @Test
    public void uploadReachesTheStorageAndReportsTheStoredUrl() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", "xueyuan");
        params.put("password", "123456");
        params.put("domain", AppConfig.getDomain());
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", params, 180000, true, onReply, onError);
        Preferences.putString("token", ((JSONObject) await()).getString("token"));
        helper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/", 180000, true, onReply, onError);
        String uptoken = ((JSONObject) await()).getJSONObject("detail").getString("token");

        File file = File.createTempFile("answer", ".jpg");
        byte[] content = new byte[40000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(file.toPath(), content);
        QiNiuUploadHelper.getInstance().upload(file.getPath(), "abc123.jpg", uptoken, new QiNiuUploadHelper.UploadCallback() {
            public void onStart() {
            }

            public void onProgress(int percent) {
                progress = percent;
            }

            public void onError() {
                got[0] = "error";
            }

            public void onCancelled() {
            }

            public void onCompletion(String refUrl) {
                got[0] = refUrl;
            }
        });
        String refUrl = (String) await();
        assertEquals(server.baseUrl() + "files/abc123.jpg", refUrl);
        assertEquals(100, progress);
        try (InputStream in = new URL(refUrl).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
        file.delete();
    }
}
