/*
 * Tests the settings screen through taps made with Screen.tap. One test covers the three switches,
 * the reminder time and its alarm, clearing downloads, and About. The other covers logout. Results
 * are read back from Preferences, the alarm manager's shadow, the file system and the server's
 * store.
 */
package com.ralrano.model.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ralrano.app.MPSApplication;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;
import com.ralrano.views.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/** Settings (from Me): the switches, the reminder's time, clearing downloads, About, logout. */
@RunWith(RobolectricTestRunner.class)
public class MPSSettingPagerTest extends WithRestServer {

    private static void confirmDialog() throws InterruptedException {
        // Confirms whatever alert the last tap opened by tapping its positive button.
        Screen.tap(ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.core_dialog_positive));
    }

    @Test
    public void switchesReminderTimeClearingAndAbout() throws Exception {
        MPSApplication app = MPSApplication.instance();
        new Reply().login(AppConfig.getRequestHelper("test"));
        MPSSettingPager pager = Robolectric.buildActivity(MPSSettingPager.class, new Intent(app, MPSSettingPager.class)).setup().get();

        Screen.tap(pager.findViewById(R.id.setting_push_switch));
        Screen.tap(pager.findViewById(R.id.setting_alarm_switch));
        Screen.tap(pager.findViewById(R.id.setting_2g3g_download_switch));
        // Each default is the opposite of the expected value, so an assertion fails if the switch
        // never wrote its key.
        assertFalse(Preferences.getBoolean("can_push", true));
        assertFalse(Preferences.getBoolean("can_alarm", true));
        assertTrue(Preferences.getBoolean("can_download", false));

        // The reminder starts at 21:00.
        assertEquals("21:00", ((TextView) pager.findViewById(R.id.setting_alarm_time)).getText().toString());
        Screen.tap(pager.findViewById(R.id.setting_alarm_btn));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.ll_alarmsetting_select_time).getVisibility());
        ((WheelView) pager.findViewById(R.id.wv_alarmsetting_hour)).setCurrentItem(7);
        ((WheelView) pager.findViewById(R.id.wv_alarmsetting_min)).setCurrentItem(30);
        // Wheel indexes 7 and 30 give 07:30, as the time text shows.
        Screen.tap(pager.findViewById(R.id.setting_alarm_ok));
        assertEquals("07:30", ((TextView) pager.findViewById(R.id.setting_alarm_time)).getText().toString());
        // Stored as minutes since midnight: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, Preferences.getInt("my_alarm_id", -1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is scheduled, and it fires at 07:30.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // A file under the app's external media directory; clearing downloads must delete it.
        File media = new File(Environment.getExternalStorageDirectory(), "Android/data/" + AppConfig.getPackage() + "/files/media/1/clip.mp4");
        media.getParentFile().mkdirs();
        assertTrue(media.createNewFile());
        Screen.tap(pager.findViewById(R.id.setting_clear_download_layout));
        confirmDialog();
        assertFalse(media.exists());

        Screen.tap(pager.findViewById(R.id.setting_aboutus_layout));
        // About opens MPSAboutPager.
        assertEquals(MPSAboutPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutDropsTheTokenAndOpensTheLoginScreen() throws Exception {
        MPSApplication app = MPSApplication.instance();
        new Reply().login(AppConfig.getRequestHelper("test"));
        // Kept before logout so the test can check that the server no longer knows it.
        String token = Preferences.getString("token", "");
        MPSSettingPager pager = Robolectric.buildActivity(MPSSettingPager.class, new Intent(app, MPSSettingPager.class)).setup().get();

        Screen.tap(pager.findViewById(R.id.setting_logout_btn));
        confirmDialog();
        // Logout opens the login screen only after its request finishes, so the test polls for the
        // started activity.
        Screen.until(() -> shadowOf(pager).peekNextStartedActivity() != null);
        assertEquals(BaseLoginPager.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        // The server forgets the token and the stored token becomes empty.
        assertNull(server.store.userOfToken(token));
        assertEquals("", Preferences.getString("token", ""));
    }
}
