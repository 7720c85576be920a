/*
 * Checks the shared request helper against the stub server. A logged-in GET must carry the token
 * and call back on the main thread. A JSON POST must create a record in the store. A bad token
 * must reach the error listener as a 401. A request cancelled at once must call neither listener.
 * Each wait goes through Reply, which idles the main looper for up to 5 s.
 */
package com.ralrano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The requests every screen sends through the shared helper, against the REST replacement. */
@RunWith(RobolectricTestRunner.class)
public class VolleyRequestHelperTest extends WithRestServer {

    private final Reply reply = new Reply();

    @Test
    public void getAndJsonPostCarryTheTokenAndReplyOnTheMainThread() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        reply.login(helper);

        // A one-element array lets the lambda record which thread ran the listener.
        Thread[] thread = new Thread[1];
        helper.getJSONObject4Get(AppConfig.getHost() + "user/login/token/", 180000, true, response -> {
            thread[0] = Thread.currentThread();
            reply.set(response);
        }, reply.onError);
        assertEquals("xueyuan", ((JSONObject) reply.await()).getJSONObject("detail").getString("account_name"));
        // The listener ran on the main looper's thread, not on a network thread.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mac_addr", "02:00:00:00:00:01");
        params.put("device_name", "测试机");
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "notification/client/", params, 180000, true,
                reply.onReply, reply.onError);
        assertEquals("测试机", ((JSONObject) reply.await()).getJSONObject("detail").getString("device_name"));
        // The POST left exactly one stored client with that device name.
        assertEquals(1, server.store.where("clients", c -> "测试机".equals(c.get("device_name").getAsString())).size());
    }

    @Test
    public void anErrorReplyReachesTheErrorListener() throws Exception {
        // An unknown token is stored so the server refuses the request with 401.
        Preferences.putString("token", "expired");
        AppConfig.getRequestHelper("test").getJSONObject4Get(AppConfig.getHost() + "user/login/token/", 180000, false,
                reply.onReply, reply.onError);
        assertEquals(401, ((VolleyError) reply.await()).networkResponse.statusCode);
    }

    @Test
    public void cancelRequestDropsThePendingRequest() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        // An empty login body, cancelled at once, so neither listener should run and await returns
        // null after its 5 s.
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", new HashMap<String, Object>(), 180000,
                false, reply.onReply, reply.onError);
        helper.cancelRequest();
        assertNull(reply.await());
    }
}
