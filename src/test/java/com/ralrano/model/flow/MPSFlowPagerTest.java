/*
 * Drives the launcher through its three routes against the REST test server from WithRestServer.
 * With no stored token it hands over to the login screen. With a token from a real login it opens
 * the main screen, and the token check refreshes the stored account. With a token the server
 * refuses, the main screen raises the expired-login alert, and that alert's confirm button clears
 * the token and returns to login. start builds the launcher, checks that it finished and yields
 * the intent it started; expiredAlert picks the alert out of the shown dialogs by its message
 * text.
 */
package com.ralrano.model.flow;

import static com.ralrano.utils.Screen.tap;
import static com.ralrano.utils.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: the login screen without a token, the main screen with one, back to login when it has expired. */
@RunWith(RobolectricTestRunner.class)
public class MPSFlowPagerTest extends WithRestServer {

    /** Starts the launcher and returns the screen it hands over to (it finishes itself). */
    private static Intent start() {
        // setup() runs create, start and resume, and the launcher picks its route and finishes
        // within them, so the started intent is already recorded when get() returns.
        MPSFlowPager flow = Robolectric.buildActivity(MPSFlowPager.class).setup().get();
        assertTrue(flow.isFinishing());
        return shadowOf(flow).getNextStartedActivity();
    }

    /** The alert of LogicUtils.showAlertAfterTokenExpired, once it is up. */
    private static Dialog expiredAlert() {
        // getShownDialogs keeps dialogs that were dismissed, so each one is checked for isShowing
        // as well as for the alert's text; a null message view means a dialog built from another
        // layout.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(ralrano.core.R.id.core_dialog_message);
            if (dialog.isShowing() && message != null && "登录已过期，请重新登录".equals(message.getText().toString())) {
                return dialog;
            }
        }
        // Null until the alert is up, which keeps the until poll in the test waiting.
        return null;
    }

    @Test
    public void aFirstStartShowsTheLoginScreen() {
        Intent next = start();
        assertEquals(BaseLoginPager.class.getName(), next.getComponent().getClassName());
        BaseLoginPager login = Robolectric.buildActivity(BaseLoginPager.class, next).setup().get();
        assertTrue(login.mUserNameEdit.isShown() && login.mPasswordEdit.isShown() && login.mLoginBtn.isShown());
        assertEquals(View.GONE, login.mDomainInputLayout.getVisibility());
        // The first start also records the first-login flag in Preferences.
        assertTrue(Preferences.getBoolean("is_first_login", false));
    }

    @Test
    public void aStoredTokenIsCheckedAndTheMainScreenOpens() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        // The login through Reply leaves the account name unset, so a later value can only come
        // from the launcher's token check.
        assertNull(Preferences.getString("account_name", null));
        Intent next = start();
        assertEquals(MPSMainPager.class.getName(), next.getComponent().getClassName());
        // the check's reply refreshes the user's stored details
        assertTrue(until(() -> "xueyuan".equals(Preferences.getString("account_name", null))));
    }

    @Test
    public void anExpiredTokenLeadsBackToTheLoginScreen() throws Exception {
        // The test server does not accept this token, so the main screen's first request is
        // refused and the alert follows.
        Preferences.putString("token", "expired");
        Intent next = start();
        Activity main = Robolectric.buildActivity(MPSMainPager.class, next).setup().get();
        assertTrue(until(() -> expiredAlert() != null));
        Dialog alert = expiredAlert();
        tap(alert.findViewById(ralrano.core.R.id.core_dialog_positive));
        // A single tap on confirm does three things: it starts login from the main screen, clears
        // the stored token and finishes the main screen.
        assertEquals(BaseLoginPager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(Preferences.getString("token", null));
        assertTrue(main.isFinishing());
    }
}
