package com.ralrano.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrano.app.MPSApplication;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.settings.MPSSettingPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The daily reminder: the alarm the settings set fires AlarmsReceiver, which tells of the ongoing tasks. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsReceiverTest extends WithRestServer {

    @Test
    public void theAlarmPostsTheOngoingTasksAndTheNoticeOpensTheMainScreen() throws Exception {
        MPSApplication app = MPSApplication.instance();
        Reply reply = new Reply();
        reply.signIn("xueyuan", "123456");
        AppConfig.getRequestHelper("test").getJSONObject4Get(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6", 180000, true, reply.onReply, reply.onError);
        JSONObject ongoing = (JSONObject) reply.await();

        // the settings screen sets the reminder (21:00 when none is kept)
        Robolectric.buildActivity(MPSSettingPager.class, new Intent(app, MPSSettingPager.class)).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();

        final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(Screen.until(() -> notices.size() == 1));
        Notification notice = notices.getAllNotifications().get(0);
        String text = app.getString(ralrano.core.R.string.alarm_clock_worn,
                ongoing.getJSONArray("results").getJSONObject(0).getString("title"), ongoing.getInt("count"));
        assertEquals(text, shadowOf(notice).getContentText().toString());
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MPSMainPager.class.getName(), opens.getComponent().getClassName());
    }
}
