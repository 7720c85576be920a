package com.ralrano.model.admin;

import android.view.View;

import com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Reply;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs a seed user in as the login screen does (user/login/'s reply saved by LoginTools: token and
 * permissions), and clicks as a person does: the screens drop a second click within half a second.
 */
public final class AdminLogin {

    private AdminLogin() {
    }

    public static void login(String username, String password) throws Exception {
        Reply reply = new Reply();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        params.put("domain", AppConfig.getDomain());
        AppConfig.getRequestHelper("login").getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", params,
                180000, false, reply.onReply, reply.onError);
        LoginTools.saveUserInfoOnLoginSuccessed((JSONObject) reply.await(), username, password, AppConfig.getDomain(), false);
    }

    /** Clicks the view once the double-click guard (GKUtils.isFastDoubleClick) has passed. */
    public static void click(View view) {
        long end = System.currentTimeMillis() + 600;
        WhiteboardTest.waitFor(() -> System.currentTimeMillis() > end);
        view.performClick();
    }
}
