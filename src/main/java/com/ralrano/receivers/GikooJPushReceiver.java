/*
 * Handles JPush broadcasts but acts only when a notification is opened, reading the payload from
 * EXTRA_EXTRA. When the app's task is in front, it starts GikooJPushAlert with the raw payload and
 * the top activity's simple name. Otherwise it parses the payload itself: exam results still open
 * the alert, and other types go straight to LogicUtils. Both task helpers read mActivityManager,
 * which onReceive sets first.
 */
package com.ralrano.receivers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ralrano.app.AppManager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JPush接收器，处理用户点击通知后的操作
 */
public class GikooJPushReceiver extends BroadcastReceiver {
	
	/**
	 * Set at the start of each onReceive; the task helpers read it, so they work only after that
	 * point.
	 */
	private ActivityManager mActivityManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			// The registration, message, notification-received and rich-push actions have empty
			// branches and do nothing.
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				String jpushInfo = null;
				// Any key other than EXTRA_EXTRA is ignored; jpushInfo stays null when that key is
				// absent.
				for (String key: bundle.keySet()) {			
					if (key.equals(JPushInterface.EXTRA_EXTRA)) {
						jpushInfo = bundle.getString(key);
					}
				}			
				GeneralTools.dazhi("push---------------"+jpushInfo);
				// The foreground path starts the alert even with a null payload; GikooJPushAlert
				// then finishes itself on an empty payload.
				if (isMPSRunningInForeground()) {
					String runningName = getMPSRunningActivityName();
					Intent pendingIntent = new Intent(context, GikooJPushAlert.class);
					pendingIntent.putExtra("jpush_info", jpushInfo);
					pendingIntent.putExtra("running_name", runningName);
					// The context here is not an activity, so the new-task flag is needed to start
					// one.
					pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pendingIntent);
				} else {
					// In the background, a null payload does nothing, and an unparsable one is
					// logged and dropped.
					if (jpushInfo != null) {
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(jpushInfo.trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonObj == null) {
							return;
						}
						if (jsonObj.optString("type").equals("newexamresult")) {
							Intent pendingIntent = new Intent(context, GikooJPushAlert.class);
							pendingIntent.putExtra("jpush_info", jpushInfo);
							pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(pendingIntent);
						} else {
							// Other types go straight to LogicUtils with a null running name,
							// because no app activity is in front.
							LogicUtils.getInstance().doJPushAlert(context , jsonObj, null);
						}
					}
				}
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			}
		}
	}

//	判断当前app是否在前台运行
	private boolean isMPSRunningInForeground() {
		// Only the top task is checked; the app counts as foreground when that task's top activity
		// belongs to AppConfig.getPackage().
		List<RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
		if (taskInfo != null && taskInfo.size() > 0) {
			ComponentName cn = taskInfo.get(0).topActivity;
			if (cn != null) {
				String currentPackage = cn.getPackageName();
				if (currentPackage.equals(AppConfig.getPackage())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the top activity's simple class name, or null when no task or component is reported;
	 * GikooJPushAlert compares it with MPSExamAndSurveyPager.
	 */
	private String getMPSRunningActivityName() {
		String runningName = null;
		List<RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
		if (taskInfo != null && taskInfo.size() > 0) {
			ComponentName cn = taskInfo.get(0).topActivity;
			if (cn != null) {
				String className = cn.getClassName();
				if (className != null) {
					// For example, "com.ralrano.model.exam.MPSExamAndSurveyPager" becomes
					// "MPSExamAndSurveyPager". A name with no dot gives -1 + 1 = 0, which keeps
					// the whole name.
					int index = className.lastIndexOf(".") + 1;
					runningName = className.substring(index);
				}
			}
		}
		return runningName;
	}
	
	
	
    /** 
     * 判断APP是否已经启动
     * @param context 
     */  
    public boolean isAppStart(Context context){  
        // The app counts as started when AppManager reports a current activity, whatever the task
        // order; the result is logged through GeneralTools.dazhi.
        Activity activity=AppManager.getAppManager().getCurrentActivity();
        if(activity!=null){
        	GeneralTools.dazhi("已经启动----");
        	return true;
        }else{
        	GeneralTools.dazhi("未运行----");
        	return false;
        }
    }  
	
}
