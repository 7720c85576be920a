/*
 * Settings screen activity. It reads and writes Preferences flags for push, a daily reminder alarm
 * and mobile-network downloads, shows storage space and the app version, and offers clearing
 * downloads and caches and logging out. initViews, run once from onCreate, wires every view and
 * restores saved state into the switches and time wheels. A bottom time-picker panel toggled by
 * setAlarmLayout sets mIsAlarmShow, which blocks the about and logout actions while it is open;
 * confirming it calls setAlarmData, which saves the time and re-schedules one AlarmManager
 * broadcast. Logout reaches the login screen on server success or error alike.
 */
package com.ralrano.model.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.AppManager;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.receivers.AlarmsReceiver;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.wheelview.NumericWheelAdapter;
import com.ralrano.views.wheelview.WheelView;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.UISwitchButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MPSSettingPager extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MPSSettingPager.class.getSimpleName();
	
	
	private ImageView mTitleBackBtn;
	private TextView mVersionCode;
	private RelativeLayout mAboutUsArea;
	private TextView mClearDownloadBtn;
	private TextView mClearCacheBtn;
	private RelativeLayout mAlarmBtn;
	private TextView mLogoutBtn;
	
	private UISwitchButton m2G3GSwitchBtn;
	private TextView mSdcardStroage;
	/**
	 * Created with TAG so that cancelRequest, called when the wait dialog is cancelled, can stop
	 * the pending logout request.
	 */
	private VolleyRequestHelper mRequestHelper;

	private UISwitchButton mPushSwitch;
	private UISwitchButton mAlarmSwitch;
	// 闹钟设置区域
	private TextView mSetting_alarm_ok, mSetting_alarm_cancel, mSetting_alarm_time;
	private WheelView mWheelView_hour, mWheelView_min;
	private LinearLayout mAlarmLayout;

	private RelativeLayout mVersonLayout;

	/**
	 * Wait dialog shown during the logout request; it is cancellable, and cancelling it calls
	 * mRequestHelper.cancelRequest().
	 */
	private MPSWaitDialog mDialog;
		
	private View mHotlineView;
	
	/**
	 * True while the time-picker panel is shown; onClick checks it to ignore the about and logout
	 * taps.
	 */
	private boolean mIsAlarmShow = false;
	
	private TextView mServiceHotline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_pager);
		initViews();
	}

	private void initViews() {
		// Must run before the wait dialog is built, because that dialog's cancel listener uses
		// mRequestHelper.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		mAlarmLayout = (LinearLayout) findViewById(R.id.ll_alarmsetting_select_time);
		// 闹钟时间的滚轮
		mWheelView_hour = (WheelView) findViewById(R.id.wv_alarmsetting_hour);
		mWheelView_min = (WheelView) findViewById(R.id.wv_alarmsetting_min);
		mSetting_alarm_cancel = (TextView) findViewById(R.id.setting_alarm_cancel);
		mSetting_alarm_ok = (TextView) findViewById(R.id.setting_alarm_ok);
		mSetting_alarm_time = (TextView) findViewById(R.id.setting_alarm_time);

		mVersonLayout = (RelativeLayout) findViewById(R.id.version_code_view);
		
		mTitleBackBtn = (ImageView) findViewById(R.id.setting_back);
		mVersionCode = (TextView) findViewById(R.id.version_code);
		//服务热线
		mServiceHotline = (TextView) findViewById(R.id.service_hotline);
		mHotlineView = findViewById(R.id.hotline_view);
		
		mAboutUsArea = (RelativeLayout) findViewById(R.id.setting_aboutus_layout);
		mAlarmBtn = (RelativeLayout) findViewById(R.id.setting_alarm_btn);
		mLogoutBtn = (TextView) findViewById(R.id.setting_logout_btn);
		
		mPushSwitch = (UISwitchButton) findViewById(R.id.setting_push_switch);
		mAlarmSwitch = (UISwitchButton) findViewById(R.id.setting_alarm_switch);
		
		mAlarmBtn.setOnClickListener(this);
		mTitleBackBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mAboutUsArea.setOnClickListener(this);

		mSetting_alarm_ok.setOnClickListener(this);
		mSetting_alarm_cancel.setOnClickListener(this);
		
		mServiceHotline.setOnClickListener(this);
		mServiceHotline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mServiceHotline.getPaint().setAntiAlias(true);
		
		
		//关于我们
		if (AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage()) || AppConfig.PKG_BASE.equals(AppConfig.getPackage()) || AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
			mAboutUsArea.setVisibility(View.VISIBLE);
		} else {
			mAboutUsArea.setVisibility(View.GONE);
		}
		if(AppConfig.PKG_BASE.equals(AppConfig.getPackage())){
			mVersonLayout.setVisibility(View.GONE);
		}
		// Default hotline visibility; the package checks further down may switch it back on and
		// replace the number text.
		if (AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) {
			mHotlineView.setVisibility(View.GONE);
		} else {
			mHotlineView.setVisibility(View.VISIBLE);
		}
		
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		}
		// If the package lookup failed, the fixed string "5.4.0" stands in as the version name.
		String version = packageInfo == null ? "5.4.0" : packageInfo.versionName;
		// Two packages show only the version name, for example "V5.4.0"; all others append a fixed
		// suffix, giving "V5.4.0(5.4.0)".
		if (AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage()) || AppConfig.PKG_BASE.equals(AppConfig.getPackage())) {
			mVersionCode.setText("V" + version);
		} else {
			mVersionCode.setText("V" + version + "(5.4.0)");
		}
		
		// These checks run after the earlier visibility branch, so for these two packages the
		// hotline is visible whatever that branch chose.
		if (AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {
		    mHotlineView.setVisibility(View.VISIBLE);
		    mServiceHotline.setText("13800000000");
		} else if (AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
		    mHotlineView.setVisibility(View.VISIBLE);
		    mServiceHotline.setText("400-0000-000");
		}
		
		// 推送开关
		boolean pushable = Preferences.getBoolean("can_push", true);
		mPushSwitch.setChecked(pushable);
		mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Preferences.putBoolean("can_push", isChecked);
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
		// The flag is fixed at true, so only the else branch runs and the alarm row is always
		// visible.
		boolean can = true;
		if (!can) {
			Preferences.putBoolean("can_alarm", can);
			mAlarmBtn.setVisibility(View.GONE);
		} else {
			mAlarmBtn.setVisibility(View.VISIBLE);
		}

		// 闹钟开关
		boolean alarmable = Preferences.getBoolean("can_alarm", true);
		mAlarmSwitch.setChecked(alarmable);
		mAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Preferences.putBoolean("can_alarm", isChecked);
			}
		});

		mWheelView_hour.setCyclic(true);
		mWheelView_hour.setVisibleItems(3);
		// Both adapters start at 0, so a wheel's item index equals the hour or minute it shows.
		// setAlarmData and the restore below rely on this when they pass values straight to
		// setCurrentItem and read getCurrentItem as the time.
		mWheelView_hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelView_min = (WheelView) findViewById(R.id.wv_alarmsetting_min);
		mWheelView_min.setCyclic(true);
		mWheelView_min.setVisibleItems(3);
		mWheelView_min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelView_hour.setLabel(getString(ralrano.core.R.string.hour));
		mWheelView_min.setLabel(getString(ralrano.core.R.string.minute));

		// 闹钟
		int seconds = Preferences.getInt("my_alarm_id", -1);
		if (seconds != -1) { // 存在
			mSetting_alarm_time.setText(GeneralTools.intTo2String(seconds / 60) + ":" + GeneralTools.intTo2String(seconds % 60));
			mWheelView_hour.setCurrentItem(seconds / 60);
			mWheelView_min.setCurrentItem(seconds % 60);
		} else { // 不存在 -初始闹钟21:00
			mSetting_alarm_time.setText("21:00");
			Preferences.putInt("my_alarm_id", 21 * 60 + 0);
			mWheelView_hour.setCurrentItem(21);
			mWheelView_min.setCurrentItem(0);
			setAlarmData();
		}
		
		mClearDownloadBtn = (TextView) findViewById(R.id.setting_clear_download_layout);
		mClearCacheBtn = (TextView) findViewById(R.id.setting_clear_cache_layout);
		mSdcardStroage = (TextView) findViewById(R.id.setting_sdcard_stroage);
		// 2G/3G下载开关
		m2G3GSwitchBtn = (UISwitchButton) findViewById(R.id.setting_2g3g_download_switch);
		mClearDownloadBtn.setOnClickListener(this);
		mClearCacheBtn.setOnClickListener(this);
		// Mobile-network downloading is off by default, unlike push and alarm.
		boolean downableable = Preferences.getBoolean("can_download", false);
		m2G3GSwitchBtn.setChecked(downableable);
		m2G3GSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Preferences.putBoolean("can_download", isChecked);
			}
		});
		// Storage text is computed once here and is not refreshed after clearing files.
		setSdcardStroageInfo();
	}

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one are dropped.
		if (GKUtils.isFastDoubleClick()) {
			//快速点击
		} else {
			if (v == mTitleBackBtn) {
				goBack();
			} else if (v == mAboutUsArea) {
				if(!mIsAlarmShow) {
					startActivity(new Intent(this, MPSAboutPager.class));
					overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				}
			} else if (v == mLogoutBtn) {
				if(!mIsAlarmShow) {
					showLogoutDialog();
				}
			} else if (v == mAlarmBtn) {
				// The alarm row and the cancel button both just toggle the panel. OK toggles it
				// closed and then saves and schedules the chosen time.
				setAlarmLayout();
			} else if (v == mSetting_alarm_cancel) {
				setAlarmLayout();
			} else if (v == mSetting_alarm_ok) { // 闹钟操作
				setAlarmLayout();
				setAlarmData();
			} else if (v == mServiceHotline) {
				callHotline();
			} else if (v == mClearDownloadBtn) { // 清除下载
				showClearDownloadDialog();
			} else if (v == mClearCacheBtn) { // 清除缓存
				showClearCacheDialog();
			}
		}
	}

	private void showClearDownloadDialog() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.setting_clear_download_worn);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				try {
					// Three download folders under external storage are removed. The playback
					// progress preferences are then wiped, so no saved position outlives its file.
					// Any exception is only printed, so a failure part-way leaves the later steps
					// undone.
					String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/media/";
					File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH);
					deleteDir(file);
					
					File pdfFile = new File(Environment.getExternalStorageDirectory(), "gikoo/pdf_cache/");
					deleteDir(pdfFile);
					
					String PDF_SAVE_PATH2 = "Android/data/" + AppConfig.getPackage() + "/files/pdf/";
					File pdfFile2 = new File(Environment.getExternalStorageDirectory(), PDF_SAVE_PATH2);
					deleteDir(pdfFile2);
					
					SharedPreferences progressPref = MPSSettingPager.this.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
					progressPref.edit().clear().commit();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void showClearCacheDialog() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.setting_clear_cache_worn);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				try {
					// Removes the whole folder tree returned by getFile. It then clears both the
					// app's default shared preferences and the media progress preferences.
					delete(getFile());
					SharedPreferences pdfPref = PreferenceManager.getDefaultSharedPreferences(MPSSettingPager.this);
					pdfPref.edit().clear().commit();
					
					SharedPreferences progressPref = MPSSettingPager.this.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
					progressPref.edit().clear().commit();
					
				} catch (Exception e) {
	                e.printStackTrace();
				}
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Recursive delete that ignores each delete result: files are removed directly; a directory
	 * has its children removed first, then itself. A path that is neither a file nor a directory,
	 * such as one that does not exist, is left alone.
	 */
	public void delete(File file) {
        if(file.isFile()){
              file.delete();
              return;
        }
 
        if(file.isDirectory()){
              File[] childFile = file.listFiles();
              if(childFile == null || childFile.length == 0){
                    file.delete();
                    return;
              }
              for (File f : childFile) {
                    delete(f);
              }
              file.delete();
        }
  }

  /**
   * Builds the folder path from the external storage root; the folder itself may not exist.
   */
  public File getFile(){
        //取得根目录路径
        File sdCard = Environment.getExternalStorageDirectory();
        String rootPath = sdCard.getPath()+"/gikoo";

        return new File(rootPath);
  }
  
	/**
	 * Depth-first delete that stops and returns false at the first child that cannot be deleted,
	 * leaving the rest in place. A directory can only be deleted once it is empty, so children go
	 * first.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Shows available space over total space in GB. Total is computed as a float and keeps a
	 * fraction. Available is also computed as a float, so it keeps its fraction when formatted. For
	 * example, 4096-byte blocks × 1,000,000 available gives 3.8 GB, which is shown as "3.8".
	 */
	private void setSdcardStroageInfo() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File filePath = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(filePath.getPath());
			long blockSize = stat.getBlockSize(); // 块大小
			float totalBlocks = stat.getBlockCount(); // 总块数
			float totalGbSize = totalBlocks * blockSize / 1024 / 1024 / 1024;// 计算总容量
			DecimalFormat df = new DecimalFormat("#0.0");
			String totalGbSizeStr = df.format(totalGbSize);
			long availableBlocks = stat.getAvailableBlocks();
			// The result is free space, not used space, so the text reads free over total, for
			// example "3.8G/29.1G".
			String usedTotalGbSizeStr = df.format((float) availableBlocks * blockSize / 1024 / 1024 / 1024);
			mSdcardStroage.setText(usedTotalGbSizeStr + "G/" + totalGbSizeStr + "G");
		} else {
			// When external storage is not mounted, a string resource replaces the size text.
			mSdcardStroage.setText(ralrano.core.R.string.sd_unmount);
		}
	}

	private void callHotline() {
		// One package dials its own number; every other package dials the other number.
		// ACTION_CALL starts the call directly instead of opening the dialer.
		if(AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {
		    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://13800000000"));
		    startActivity(intent);
		}
		else {
    		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://4000000000"));
    		startActivity(intent);
		}
	}

	// 闹钟
	private void setAlarmData() {
		// Reads the time from the wheels, so callers must set the wheel positions first. Both the
		// panel's OK button and the first-run default go through here.
		int hour = mWheelView_hour.getCurrentItem();
		int min = mWheelView_min.getCurrentItem();
		mSetting_alarm_time.setText(GeneralTools.intTo2String(hour) + ":" + GeneralTools.intTo2String(min));
		Preferences.putInt("my_alarm_id", hour * 60 + min);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		// Seconds and milliseconds are zeroed so the alarm fires on the exact minute.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// 如果开始时间比当前时间早，就增加一天
		if (c.getTimeInMillis() < System.currentTimeMillis()) {
			c.add(Calendar.DATE, 1);
		}

		// The old alarm is cancelled before the new one is set. Both build the same action,
		// receiver class and request code 0, so the PendingIntents match and only one alarm stays
		// scheduled.
		removeAlarmManager(MPSSettingPager.this);
		Intent intent = new Intent("com.ralrano.phone.dayu.action.alarm.receiver").setClass(this, AlarmsReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// A one-shot RTC_WAKEUP alarm that can wake the device. It fires once at the computed
		// time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}

	/**
	 * Cancels whatever alarm matches this action, receiver class and request code 0. The context
	 * is taken from this activity, not from ctx.
	 */
	public void removeAlarmManager(Context ctx) {
		Intent intent = new Intent("com.ralrano.phone.dayu.action.alarm.receiver").setClass(this, AlarmsReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
	}
	
	/**
	 * Toggles the picker panel on its current visibility, sliding it in from the bottom or out,
	 * and keeps mIsAlarmShow in step with the visibility.
	 */
	private void setAlarmLayout() {
		if (mAlarmLayout.getVisibility() != View.VISIBLE) {
			Animation pushIn = AnimationUtils.loadAnimation(this, R.anim.v4_anim_bottom_in_3s);
			mAlarmLayout.setAnimation(pushIn);
			mAlarmLayout.setVisibility(View.VISIBLE);
			mIsAlarmShow = true;
		} else {
			Animation pushOut = AnimationUtils.loadAnimation(this, R.anim.v4_anim_bottom_out_3s);
			mAlarmLayout.setAnimation(pushOut);
			mAlarmLayout.setVisibility(View.GONE);
			mIsAlarmShow = false;
		}
	}

	private void showLogoutDialog() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.login_out_title);
		builder.setMessage(ralrano.core.R.string.login_out_msg);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				logout();
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * With an expired token, no server call is made and the login screen opens at once. Otherwise
	 * the wait dialog is re-shown and the device id is posted with a 180000 ms timeout. Success
	 * and error both close the dialog and open the login screen, so local logout never depends on
	 * the server.
	 */
	protected void logout() {
		boolean isTokenExpired = Preferences.getBoolean("do_token_expired", false);
		if(isTokenExpired){
			skipToLoginPager();
		}else{
			if(mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if(mDialog != null) {
				mDialog.show();
			}
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("device", Preferences.getString("device_id", ""));
			
			Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					skipToLoginPager();
				}
			};
			Response.ErrorListener error = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					skipToLoginPager();
				}
			};
			mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/logout/", params,
					180000, true, success, error);
		}
	}
	
	/**
	 * Clears the stored user data, opens the login screen, then asks AppManager to finish all
	 * tracked activities, including this one.
	 */
	private void skipToLoginPager() {
		LoginTools.clearUserInfoOnLogoutSuccessed();
		Intent intent = new Intent(this, BaseLoginPager.class);
		startActivity(intent);
		AppManager.getAppManager().finishAllActivity();
	}

	@Override
	public boolean isUseGestureView() {
		// Returns true to enable the gesture view that BaseActivity offers.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through goBack so it plays the same exit animation as the title back
		// button.
		goBack();
	}
	
	public void goBack() {
		this.finish();
		// Plays the reverse of the about page's entry animation pair: zoom in and slide out to the
		// right.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
