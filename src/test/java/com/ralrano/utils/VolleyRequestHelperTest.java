package com.ralrano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The requests every screen sends through the shared helper. */
@RunWith(RobolectricTestRunner.class)
public class VolleyRequestHelperTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/echo/", exchange -> {
            JSONObject reply = new JSONObject();
            try {
                reply.put("method", exchange.getRequestMethod());
                reply.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
                reply.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            send(exchange, 200, reply.toString());
        });
        server.createContext("/v1/denied/", exchange -> send(exchange, 401, "{\"detail\":\"no\"}"));
        server.createContext("/v1/slow/", exchange -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            send(exchange, 200, "{}");
        });
        server.start();
        System.setProperty("api_host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("api_host");
    }

    private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private final Object[] reply = new Object[2];

    private final Response.Listener<JSONObject> onReply = response -> {
        reply[0] = response;
        reply[1] = Thread.currentThread();
    };

    private final Response.ErrorListener onError = error -> reply[0] = error;

    private void await(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getAndJsonPostCarryTheTokenAndReplyOnTheMainThread() throws Exception {
        Preferences.putString("token", "t0k");
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");

        helper.getJSONObject4Get(AppConfig.getHost() + "echo/", 180000, true, onReply, onError);
        await(5000);
        JSONObject got = (JSONObject) reply[0];
        assertEquals("GET", got.getString("method"));
        assertEquals("Token t0k", got.getString("auth"));
        assertSame(Looper.getMainLooper().getThread(), reply[1]);

        reply[0] = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", "安全培训");
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "echo/", params, 180000, true, onReply, onError);
        await(5000);
        got = (JSONObject) reply[0];
        assertEquals("POST", got.getString("method"));
        assertEquals("Token t0k", got.getString("auth"));
        assertEquals("安全培训", new JSONObject(got.getString("body")).getString("title"));
    }

    @Test
    public void anErrorReplyReachesTheErrorListener() throws Exception {
        AppConfig.getRequestHelper("test").getJSONObject4Get(AppConfig.getHost() + "denied/", 180000, false,
                onReply, onError);
        await(5000);
        assertEquals(401, ((VolleyError) reply[0]).networkResponse.statusCode);
    }

    @Test
    public void cancelRequestDropsThePendingRequest() throws Exception {
        VolleyRequestHelper helper = AppConfig.getRequestHelper("test");
        helper.getJSONObject4Get(AppConfig.getHost() + "slow/", 180000, false, onReply, onError);
        helper.cancelRequest();
        await(1500);
        assertNull(reply[0]);
    }
}
