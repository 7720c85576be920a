/*
 * Daily reminder receiver. When its own alarm fires, it asks the server for ongoing plans, posts a
 * notification about them and schedules the next alarm. After a device boot it only reschedules,
 * since alarms do not survive a reboot. The time of day comes from the MY_ALARM_ID preference, and
 * the reminder repeats only because each firing schedules the next one-shot alarm.
 */
package com.ralrano.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants.Settings;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmsReceiver extends BroadcastReceiver {
	public static final String TAG = AlarmsReceiver.class.getSimpleName();
	/**
	 * Set on the scheduled intent, so onReceive can tell the alarm apart from the boot broadcast.
	 */
	public static final String ACTION_ALARM_RECEIVER = "com.ralrano.phone.dayu.action.alarm.receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_ALARM_RECEIVER.equals(action)) {
			// The fetch is asynchronous, so the rescheduling on the next line does not wait for
			// the server reply.
			getTaskDatas(context);
			setRingTime(context);

		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			setRingTime(context);
		}

	}
	/**
	 * Schedules the next wakeup at the stored time: today if that time is still ahead, otherwise
	 * tomorrow; -1 schedules nothing.
	 */
	private void setRingTime(Context context) {
		int seconds = Preferences.getInt(Settings.MY_ALARM_ID, -1);
		if (seconds != -1) {

			Calendar c = Calendar.getInstance();
			// Although named seconds, the value is split by 60: 510 gives hour 510 / 60 = 8 and
			// minute 510 % 60 = 30, that is 08:30.
			c.set(Calendar.HOUR_OF_DAY, seconds / 60);
			c.set(Calendar.MINUTE, seconds % 60);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// If 08:30 has already passed today, one day is added; adding to DAY_OF_MONTH carries
			// over month and year ends.
			if (c.getTimeInMillis() < System.currentTimeMillis()) {
				// 上一个点,推迟到明天同一点
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			Intent ringIntent = new Intent(context, AlarmsReceiver.class);
			ringIntent.setAction(ACTION_ALARM_RECEIVER);
			// The same component, action and request code 0 give an equal PendingIntent each time,
			// so set replaces any pending alarm instead of adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, ringIntent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		}
	}

	private void showNotification(Context context, String text) {

		NotificationManager mNotifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean alarmable = Preferences.getBoolean(Settings.CAN_ALARM, true);
		if (alarmable) {

			Intent intent = new Intent(context, MPSMainPager.class);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
			Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true)
					.setContentTitle(context.getString(ralrano.core.R.string.app_name)).setContentText(text).setContentIntent(pi)
					.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setOngoing(true);
			Notification n = builder.build();
			// The small icon's resource id doubles as the notification id, so each new reminder
			// replaces the previous one.
			mNotifMan.notify(n.icon, n);

		}
		 
	}

	private void getTaskDatas(final Context context) {

		// Without a connection nothing is requested and no reminder appears, though onReceive
		// still schedules the next alarm.
		if (GeneralTools.isNetworkConnected()) {

			Listener<JSONObject> success = new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					JSONObject jsonObj = JSONDataConverter.convertTaskAndHistoryJson(response);
					if (jsonObj != null) {
						// A missing or zero count posts nothing.
						int count = jsonObj.optInt("count");
						// 看有多少进行计划
						if (count > 0) {
							JSONArray jsonArr = jsonObj.optJSONArray("results");
							String title = "";
							if (jsonArr != null) {
								JSONObject obj = jsonArr.optJSONObject(0);
								title = obj.optString("title");
							}
							// If the results array is absent or the first title is empty, the
							// generic text is shown; otherwise the format receives the title, then
							// the count.
							if (TextUtils.isEmpty(title)) {
								showNotification(context, context.getString(ralrano.core.R.string.alarm_clock_worn1));
							} else {
								String sInfoFormat = context.getString(ralrano.core.R.string.alarm_clock_worn);
								String sFinalInfo = String.format(sInfoFormat, title, count);
								showNotification(context, sFinalInfo);
							}
						}
					}

				}
			};
			// Request failures are ignored, so an error simply produces no notification.
			ErrorListener error = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			};
			VolleyRequestHelper mRequestHelper = AppConfig.getRequestHelper(TAG);
			mRequestHelper.getJSONObject4Get(AppConfig.getHostV2()
					+ "notification/learner/usertask/ongoing-plan/?is_message=2&count=6",
					180000, true, success, error);

		}
	}

}
