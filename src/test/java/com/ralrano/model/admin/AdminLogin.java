package com.ralrano.model.admin;

import android.view.View;

import com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest;
import com.ralrano.utils.Reply;

/**
 * Logs a seed user in as the login screen does (user/login/'s reply saved by LoginTools: token and
 * permissions), and clicks as a person does: the screens drop a second click within half a second.
 */
public final class AdminLogin {

    private AdminLogin() {
    }

    public static void login(String username, String password) throws Exception {
        new Reply().signIn(username, password);
    }

    /** Clicks the view once the double-click guard (GKUtils.isFastDoubleClick) has passed. */
    public static void click(View view) {
        long end = System.currentTimeMillis() + 600;
        WhiteboardTest.waitFor(() -> System.currentTimeMillis() > end);
        view.performClick();
    }
}
