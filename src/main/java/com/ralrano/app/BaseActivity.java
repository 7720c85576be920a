/*
 * Base for the app's activities: it drops the title bar, registers each activity with AppManager
 * on create and removes it on destroy. It can also wrap the content layout in a GestureCloseView
 * whose close callback runs prepareDestroy and then finish. For the KOOKO_PACKAGE package with a
 * stored token, onStop records in the shared MPSApplication.mAppIsBackgroud flag whether the app
 * has left the foreground. The next onResume that sees the flag set clears it and sends a
 * login-record request. Subclasses enable the gesture wrapper by overriding isUseGestureView and
 * getAsGestureViewScale.
 */
package com.ralrano.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {
	
    private GestureCloseView myGestureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so it sits here ahead of the
		// setContentView calls subclasses make after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		AppManager.getAppManager().pushActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// When enabled, the inflated layout becomes a child of a GestureCloseView, and that view
		// is set through the View overload, so this int overload is not re-entered.
		if(isUseGestureView()){
			//如果使用滑动删除功能，则将contentview放在一个view中
			myGestureView=new GestureCloseView(BaseActivity.this);
			myGestureView.setMyGestureViewChanged(new GestureCloseView.MyGestureViewChanged() {
				
				@Override
				public void onClosed() {
					close();
				}
			});
			myGestureView.addOneView(LayoutInflater.from(BaseActivity.this).inflate(layoutResID, null));
			//设置删除的比例
			myGestureView.setAsGestureViewScale(getAsGestureViewScale());
			setContentView(myGestureView);
		}else{
			super.setContentView(layoutResID);
		}
		
	}

	/**
	 * Has no effect unless setContentView built the gesture view, which needs isUseGestureView to
	 * return true.
	 */
	public void setIsGestureViewEnable(boolean isEnable){
		if(myGestureView!=null){
			myGestureView.setGestureViewEnable(isEnable);
		}
	}
	
	//设置是否使用滑动删除的功能
	public boolean isUseGestureView(){
		return false;
	}
	
	//是否在引导页
	public boolean isGotoSlideGuide(){
		return true;
	}
	
	 //设置删除的比例
	 public int getAsGestureViewScale(){
		 return 1;
	 }
	
	public void setWindowShowWhenLocked(){
		Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
	        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	}
	/**
	 * finish之前调用
	 */
	protected void prepareDestroy(){}
	/**
	 * prepareDestroy runs before finish, so subclass work placed there happens while the activity
	 * is still running; the gesture view's onClosed also comes through here.
	 */
	protected void close(){
		prepareDestroy();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onStop() {
	    // For any package other than KOOKO_PACKAGE, or with an empty "token" preference, onStop
	    // and onResume add nothing to the default behaviour.
	    if (AppConfig.getPackage().equals(AppConfig.KOOKO_PACKAGE)) {
	        if (!TextUtils.isEmpty(Preferences.getString("token", ""))) {
                // isAppOnForeground is checked while stopping; if no process of this package has
                // foreground importance, the flag becomes true and stays so until an onResume
                // consumes it.
                MPSApplication.mAppIsBackgroud = !isAppOnForeground();
                GeneralTools.dazhi( "mAppIsBackgroud--->" + MPSApplication.mAppIsBackgroud);
	        }
	    }
	    super.onStop();
	}
	
	@Override
	protected void onResume() {
        if (AppConfig.getPackage().equals(AppConfig.KOOKO_PACKAGE)) {
            // The flag is cleared before the request, so only the first activity resumed after the
            // app returns sends it.
            if (!TextUtils.isEmpty(Preferences.getString("token", ""))
                    && MPSApplication.mAppIsBackgroud) {
                MPSApplication.mAppIsBackgroud = false;
                doKookoLoginNum();
                
            }
        }
        super.onResume();
	}
	
    /**
     * 程序是否在前台运行
     */
    public boolean isAppOnForeground() {
        // Scans running processes for one whose name equals this app's package and whose
        // importance is IMPORTANCE_FOREGROUND; a null list or no match gives false.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    private void doKookoLoginNum() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("库克部落统计--->" + response.toString());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 401 or 403 responses raise the token-expired alert. Other failures, or
                // errors without a network response, are ignored; a success only logs the reply.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(BaseActivity.this);
                    }
                }
            }
        };
        // Sends a GET to the host's active-users/detail_login_record/ path through the helper
        // obtained for the "kooko_login" tag; the listeners above handle the reply.
        AppConfig
                .getRequestHelper("kooko_login")
                .getJSONObject4Get(
                        AppConfig.getHost()
                                + "active-users/detail_login_record/",
                        180000, true, successListener, errorListener);
    }
}
