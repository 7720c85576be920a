package com.ralrano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.rest.RestServer;

/** The requests every screen sends through the shared helper, against the REST replacement. */
@RunWith(RobolectricTestRunner.class)
public class VolleyRequestHelperTest {

    private static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RestServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("api_host");
    }

    private final Object[] reply = new Object[2];

    private final Response.Listener<JSONObject> onReply = response -> {
        reply[0] = response;
        reply[1] = Thread.currentThread();
    };

    private final Response.ErrorListener onError = error -> reply[0] = error;

    private Object await(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object got = reply[0];
        reply[0] = null;
        return got;
    }

    @Test
    public void getAndJsonPostCarryTheTokenAndReplyOnTheMainThread() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", "xueyuan");
        params.put("password", "123456");
        params.put("domain", AppConfig.getDomain());
        params.put("auth", "token");
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", params, 180000, true, onReply, onError);
        Preferences.putString("token", ((JSONObject) await(5000)).getString("token"));
        assertSame(Looper.getMainLooper().getThread(), reply[1]);

        helper.getJSONObject4Get(AppConfig.getHost() + "user/login/token/", 180000, true, onReply, onError);
        assertEquals("xueyuan", ((JSONObject) await(5000)).getJSONObject("detail").getString("account_name"));

        params.clear();
        params.put("mac_addr", "02:00:00:00:00:01");
        params.put("device_name", "测试机");
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "notification/client/", params, 180000, true,
                onReply, onError);
        assertEquals("测试机", ((JSONObject) await(5000)).getJSONObject("detail").getString("device_name"));
        assertEquals(1, server.store.where("clients", c -> "测试机".equals(c.get("device_name").getAsString())).size());
    }

    @Test
    public void anErrorReplyReachesTheErrorListener() throws Exception {
        Preferences.putString("token", "expired");
        AppConfig.getRequestHelper("test").getJSONObject4Get(AppConfig.getHost() + "user/login/token/", 180000, false,
                onReply, onError);
        assertEquals(401, ((VolleyError) await(5000)).networkResponse.statusCode);
    }

    @Test
    public void cancelRequestDropsThePendingRequest() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", new HashMap<String, Object>(), 180000,
                false, onReply, onError);
        helper.cancelRequest();
        assertNull(await(1500));
    }
}
