/*
 * Tests the login activity against the test server. An empty password is refused on the screen
 * with a toast and no token is stored. A wrong password shows the server's message and leaves the
 * screen open. The right one stores a token, registers the device with the server and starts the
 * main screen. loginScreen and logIn are package-visible so FindPasswordPagerTest reuses them;
 * logIn returns once the screen either finishes or shows a toast.
 */
package com.ralrano.model.login;

import static com.ralrano.utils.Screen.tap;
import static com.ralrano.utils.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen: the fields' checks, the server's answer to a wrong password, a login. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginPagerTest extends WithRestServer {

    /**
     * Each call builds a fresh login screen through create, start and resume.
     */
    static BaseLoginPager loginScreen() {
        return Robolectric.buildActivity(BaseLoginPager.class).setup().get();
    }

    /** Types the account and taps the login button; the screen's answer is awaited. */
    static BaseLoginPager logIn(BaseLoginPager login, String username, String password) throws InterruptedException {
        login.mUserNameEdit.setText(username);
        login.mPasswordEdit.setText(password);
        tap(login.mLoginBtn);
        // Either outcome ends the wait, since success finishes the screen and failure shows a
        // toast; the result of until is asserted, so a screen that does neither fails here.
        assertTrue(until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null));
        return login;
    }

    @Test
    public void anEmptyPasswordIsToldAndNothingSent() throws Exception {
        BaseLoginPager login = loginScreen();
        login.mUserNameEdit.setText("xueyuan");
        tap(login.mLoginBtn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // With no token stored, no login reached the server successfully.
        assertNull(Preferences.getString("token", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersReason() throws Exception {
        BaseLoginPager login = logIn(loginScreen(), "xueyuan", "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the screen open for another try.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void theRightPasswordStoresTheTokenReportsTheDeviceAndOpensTheMainScreen() throws Exception {
        BaseLoginPager login = logIn(loginScreen(), "xueyuan", "123456");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MPSMainPager.class.getName(), next.getComponent().getClassName());
        // The stored token must map to a user in the server's store, and that user must be the
        // account typed.
        JsonObject user = server.store.userOfToken(Preferences.getString("token", ""));
        assertNotNull(user);
        assertEquals("xueyuan", user.get("account_name").getAsString());
        // The device id is written after the login answer, so the test waits for it; the server
        // must then hold a client record under that id.
        assertTrue(until(() -> !Preferences.getString("device_id", "").isEmpty()));
        assertNotNull(server.store.byId("clients", Preferences.getString("device_id", "")));
    }

    @Test
    public void theLoginKeepsOnlyTheLengthOfThePassword() throws Exception {
        logIn(loginScreen(), "xueyuan", "123456");
        // Six asterisks for the six-character password: the stored value keeps the password's
        // length, not its characters.
        assertEquals("******", Preferences.getString("password", null));
    }
}
