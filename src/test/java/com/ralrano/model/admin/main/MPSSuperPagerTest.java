/*
 * Hosts MPSMineFragment alone in a plain FragmentActivity, clicks its admin entry and checks where
 * that leads. The admin gets MPSSuperPager with four tabs and the create tab active, while a
 * learner gets MPSMobileTaskPager. When the company's expired_time is moved into the past, a
 * dialog mentioning 停用 appears, and confirming it starts no activity. The expiry test edits the
 * stored company record and restores the original term in a finally block.
 */
package com.ralrano.model.admin.main;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.model.admin.AdminLogin;
import com.ralrano.model.mobiletask.MPSMobileTaskPager;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The admin console is reached from Me, past the company's expiry check. */
@RunWith(RobolectricTestRunner.class)
public class MPSSuperPagerTest extends WithRestServer {

    /** Me's admin entry, clicked (Me hosted on its own). */
    private FragmentActivity clickAdminEntry() {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be waited for straight
        // after.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MPSMineFragment()).commitNow();
        // The entry view may only appear after the fragment loads, hence the wait before clicking.
        waitFor(() -> main.findViewById(R.id.tab_mine_toadmin) != null);
        AdminLogin.click(main.findViewById(R.id.tab_mine_toadmin));
        return main;
    }

    @Test
    public void theAdminOpensTheConsoleWithItsTabs() throws Exception {
        AdminLogin.login("guanli", "654321");
        FragmentActivity main = clickAdminEntry();
        // peek leaves the intent queued, and the get below then consumes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MPSSuperPager.class.getName(), next.getComponent().getClassName());

        // The console is built from the exact intent Me sent, so any extras it carries reach the
        // activity.
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class, next).setup().get();
        RadioGroup tabs = console.findViewById(R.id.super_tabs);
        StringBuilder names = new StringBuilder();
        // Each tab label is followed by one space, giving the four expected labels in order.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("创建 记录 成员 素材 ", names.toString());
        assertEquals(R.id.super_tab_create, tabs.getCheckedRadioButtonId());
        assertTrue(console.findViewById(R.id.super_create_course_btn).isShown());
    }

    @Test
    public void aLearnerGetsHisMobileTasksInstead() throws Exception {
        AdminLogin.login("xueyuan", "123456");
        FragmentActivity main = clickAdminEntry();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MPSMobileTaskPager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEndedServiceTermKeepsTheConsoleClosed() throws Exception {
        JsonObject company = server.store.first("companies", c -> true);
        String term = company.get("expired_time").getAsString();
        // An expiry far in the past makes the term check fail.
        company.addProperty("expired_time", "2020-01-31 00:00:00");
        try {
            AdminLogin.login("guanli", "654321");
            FragmentActivity main = clickAdminEntry();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.core_dialog_message) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            String message = ((TextView) dialog.findViewById(ralrano.core.R.id.core_dialog_message)).getText().toString();
            assertTrue(message, message.contains("停用"));
            dialog.findViewById(ralrano.core.R.id.core_dialog_positive).performClick();
            // Running pending main-looper work lets any start triggered by the positive button
            // happen before the test asserts that none did.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(shadowOf(main).peekNextStartedActivity());
        } finally {
            // Restores the original term even when an assertion fails.
            company.addProperty("expired_time", term);
        }
    }
}
