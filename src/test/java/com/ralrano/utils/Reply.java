package com.ralrano.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.ralrano.oem.controller.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The reply to a request of the app in a test: handed to the listeners, awaited on the main looper. */
public class Reply {
    private Object got;
    public final Response.Listener<JSONObject> onReply = response -> got = response;
    public final Response.ErrorListener onError = error -> got = error;

    public void set(Object value) {
        got = value;
    }

    /** The next reply, or null after 5 s; the main looper is idled meanwhile, so it can come. */
    public Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object reply = got;
        got = null;
        return reply;
    }

    /** Logs the seed's learner in through the helper and keeps the token that later requests carry. */
    public void login(VolleyRequestHelper helper) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", "xueyuan");
        params.put("password", "123456");
        params.put("domain", AppConfig.getDomain());
        helper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", params, 180000, true, onReply, onError);
        Preferences.putString("token", ((JSONObject) await()).getString("token"));
    }

    /** Logs a seed user in as the login screen does: LoginTools keeps the reply (token, account, profile, permissions). */
    public void signIn(String username, String password) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        params.put("domain", AppConfig.getDomain());
        AppConfig.getRequestHelper("login").getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", params,
                180000, true, onReply, onError);
        LoginTools.saveUserInfoOnLoginSuccessed((JSONObject) await(), username, password, AppConfig.getDomain(), false);
    }
}
