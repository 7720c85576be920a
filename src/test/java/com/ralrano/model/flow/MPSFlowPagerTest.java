package com.ralrano.model.flow;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

/** The launcher: the login screen without a token, the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class MPSFlowPagerTest extends WithRestServer {

    /** Starts the launcher and returns the screen it hands over to (it finishes itself). */
    private static Intent start() {
        MPSFlowPager flow = Robolectric.buildActivity(MPSFlowPager.class).setup().get();
        assertTrue(flow.isFinishing());
        return shadowOf(flow).getNextStartedActivity();
    }

    @Test
    public void aFirstStartShowsTheLoginScreen() {
        Intent next = start();
        assertEquals(BaseLoginPager.class.getName(), next.getComponent().getClassName());
        BaseLoginPager login = Robolectric.buildActivity(BaseLoginPager.class, next).setup().get();
        assertTrue(login.mUserNameEdit.isShown() && login.mPasswordEdit.isShown() && login.mLoginBtn.isShown());
        assertEquals(View.GONE, login.mDomainInputLayout.getVisibility());
        assertTrue(Preferences.getBoolean("is_first_login", false));
    }

    @Test
    public void aStoredTokenIsCheckedAndTheMainScreenOpens() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        assertNull(Preferences.getString("account_name", null));
        Intent next = start();
        assertEquals(MPSMainPager.class.getName(), next.getComponent().getClassName());
        // the check's reply refreshes the user's stored details
        waitFor(() -> "xueyuan".equals(Preferences.getString("account_name", null)));
    }
}
