/*
 * Checks the daily reminder. The settings screen schedules an alarm, and the test sends that
 * alarm's PendingIntent itself. The receiver then posts one notification naming the first ongoing
 * task and the task count, and tapping it opens the main screen. The expected text comes from the
 * server's answer to the ongoing-plan request, not from fixed seed values. The second test fires
 * the alarm once, then changes the hour on the settings wheel and checks that a single alarm
 * remains, now at the new hour.
 */
package com.ralrano.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrano.app.MPSApplication;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.settings.MPSSettingPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;
import com.ralrano.views.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/** The daily reminder: the alarm the settings set fires AlarmsReceiver, which tells of the ongoing tasks. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsReceiverTest extends WithRestServer {

    @Test
    public void theAlarmPostsTheOngoingTasksAndTheNoticeOpensTheMainScreen() throws Exception {
        MPSApplication app = MPSApplication.instance();
        Reply reply = new Reply();
        reply.signIn("xueyuan", "123456");
        // Asks for the same ongoing-plan list the notice reports on, so the expected title and
        // count come from the server's current data.
        AppConfig.getRequestHelper("test").getJSONObject4Get(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6", 180000, true, reply.onReply, reply.onError);
        JSONObject ongoing = (JSONObject) reply.await();

        // the settings screen sets the reminder (21:00 when none is kept)
        Robolectric.buildActivity(MPSSettingPager.class, new Intent(app, MPSSettingPager.class)).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the scheduled operation stands in for the alarm going off, and no clock is
        // advanced.
        alarms.getNextScheduledAlarm().operation.send();

        final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The receiver's work finishes asynchronously, so the main looper is run until one notice
        // is posted, for up to 15 s.
        assertTrue(Screen.until(() -> notices.size() == 1));
        Notification notice = notices.getAllNotifications().get(0);
        // The expected text fills the format with the first result's title and the total count, in
        // that order.
        String text = app.getString(ralrano.core.R.string.alarm_clock_worn,
                ongoing.getJSONArray("results").getJSONObject(0).getString("title"), ongoing.getInt("count"));
        assertEquals(text, shadowOf(notice).getContentText().toString());
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MPSMainPager.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aTimeChangedAfterTheAlarmFiredLeavesOneReminder() throws Exception {
        MPSApplication app = MPSApplication.instance();
        new Reply().signIn("xueyuan", "123456");
        MPSSettingPager settings = Robolectric.buildActivity(MPSSettingPager.class, new Intent(app, MPSSettingPager.class)).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        // The fired alarm's work is run to the end first, so the reschedule below happens after a
        // reminder has already gone off.
        shadowOf(Looper.getMainLooper()).idle();

        Screen.tap(settings.findViewById(R.id.setting_alarm_btn));
        ((WheelView) settings.findViewById(R.id.wv_alarmsetting_hour)).setCurrentItem(7);
        Screen.tap(settings.findViewById(R.id.setting_alarm_ok));
        // Exactly one alarm means the new time replaced the earlier one and was not added beside
        // it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        // The trigger time in milliseconds is read back as an hour of the day in the default time
        // zone.
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
    }
}
