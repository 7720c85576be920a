/*
 * Checks the main tabbed screen in Robolectric against the test REST server that WithRestServer
 * provides. The first test logs in, fetches the same home-page counts the screen asks for, and
 * builds the activity. It then reads the five tab labels in a fixed order, clicks one tab to check
 * the page switch, and compares the badges with the fetched counts. The second test starts the
 * screen with the OPEN_ZHILIAO extra and checks which page opens first. The preferences must be
 * written before the activity is built, so that they are in place while it is created.
 */
package com.ralrano.model.main.mps5;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.app.MPSApplication;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: the dayu tabs in order, a tab switches the page, the badges carry the server's counts. */
@RunWith(RobolectricTestRunner.class)
public class MPSMainPagerTest extends WithRestServer {

    /** The text of the badge put over a tab (BadgeView wraps the tab in a frame with the badge), or null when hidden. */
    private static String badge(View tab) {
        // The tab's parent is either the bottom bar itself or the frame that BadgeView put around
        // the tab.
        ViewGroup frame = (ViewGroup) tab.getParent();
        // A tab that sits straight in bottom_layout has never been wrapped, so it has no badge.
        if (frame.getId() == R.id.bottom_layout) {
            return null;
        }
        // Index 1 is read as the badge, which assumes the tab itself is child 0 of the frame.
        TextView badge = (TextView) frame.getChildAt(1);
        // A badge that exists but is not VISIBLE counts as absent, the same as a tab that was
        // never wrapped.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void showsTheTabsSwitchesThePageAndShowsTheCounts() throws Exception {
        MPSApplication app = MPSApplication.instance();
        Reply reply = new Reply();
        // Logging in first gives the request helper a session for the counts request and for the
        // screen.
        reply.login(AppConfig.getRequestHelper("test"));
        // Both flags are set before setup(), so the activity sees them as it is created; the
        // expected tab list below includes the open-class tab.
        Preferences.putBoolean("has_open_class", true);
        Preferences.putBoolean("is_first_start_main", false);
        // This is the notification endpoint the badges are fed from, so the fetched values become
        // the expected badge contents.
        AppConfig.getRequestHelper("test").getJSONObject4Get(AppConfig.getHostV2() + "notification/learner/homepage/info/new/",
                180000, true, reply.onReply, reply.onError);
        // await() blocks until onReply or onError fires and returns the reply's payload.
        JSONObject counts = (JSONObject) reply.await();

        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class, new Intent(app, MPSMainPager.class)).setup().get();
        final View taskBar = pager.findViewById(R.id.task_bar);
        // The badge is filled in by the screen's own asynchronous request, so the test polls until
        // the task tab shows one.
        Screen.until(() -> badge(taskBar) != null);

        List<String> tabs = new ArrayList<String>();
        // The order of these ids fixes the expected order of labels, and puts tool_bar at index 3.
        for (int id : new int[] {R.id.task_bar, R.id.open_bar, R.id.qa_bar, R.id.tool_bar, R.id.mine_bar}) {
            tabs.add(((TextView) pager.findViewById(id).findViewById(R.id.main_tab_text)).getText().toString());
        }
        assertEquals(Arrays.asList("任务", "开放课堂", app.getString(ralrano.core.R.string.menu_question_answer),
                app.getString(ralrano.core.R.string.super_record_tab_tool), app.getString(ralrano.core.R.string.setting_my)), tabs);

        // A click on the fourth tab must move the pager to the matching page.
        pager.findViewById(R.id.tool_bar).performClick();
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.tab_viewpager)).getCurrentItem());

        // The task badge shows the raw count as text; for example task_count 4 must show "4".
        assertEquals(String.valueOf(counts.getInt("task_count")), badge(taskBar));
        // For the Me tab only whether a badge is shown is compared, not its text: it is shown
        // exactly when message_count is above zero.
        assertEquals(counts.getInt("message_count") > 0, badge(pager.findViewById(R.id.mine_bar)) != null);
    }

    @Test
    public void theQAFlagOpensTheQAPageBehindTheOpenTab() throws Exception {
        new Reply().login(AppConfig.getRequestHelper("test"));
        Preferences.putBoolean("has_open_class", true);
        Preferences.putBoolean("is_first_start_main", false);
        // The extra is read when the screen is created, so it goes on the launch Intent.
        Intent intent = new Intent(MPSApplication.instance(), MPSMainPager.class).putExtra(MPSMainPager.OPEN_ZHILIAO, true);
        MPSMainPager pager = Robolectric.buildActivity(MPSMainPager.class, intent).setup().get();
        // Index 2 is qa_bar's position in the tab order checked above.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.tab_viewpager)).getCurrentItem());
    }
}
