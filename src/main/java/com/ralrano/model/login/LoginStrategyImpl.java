/*
 * Drives the package-specific parts of the login screen: it picks an optional custom layout,
 * restyles a BaseLoginPager's views, runs two alternative login flows, and reports device details
 * to the server. Every decision compares AppConfig.getPackage() with AppConfig constants, and the
 * class keeps no state of its own beyond its single eagerly built instance. Each login flow shows
 * the caller's MPSWaitDialog, posts through the caller's VolleyRequestHelper and dismisses the
 * dialog in its listeners. On success it saves user data through LoginTools and Preferences, calls
 * doReportDeviceInfoRequest, opens MPSMainPager and finishes the pager. The two-step flow sends
 * its first request through doLoginForITValue, and only an "ok" status leads to the second request
 * in onITValuePreloginResponse. The other flow sends an encrypted password in one request and
 * reads a server error body on status 400.
 */
package com.ralrano.model.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type argument ties every strategy callback to BaseLoginPager, so the methods here read and
 * change the pager's view fields directly (mLoginLogo, mUserNameEdit and so on). Those fields must
 * be reachable from this package and already bound to views before any method below runs.
 */
public class LoginStrategyImpl implements LoginStrategyIf<BaseLoginPager> {
    /**
     * Built once when the class loads. The class has no other fields, so callers share only
     * behaviour through this object, never data.
     */
    private static LoginStrategyImpl instance = new LoginStrategyImpl();
    /**
     * The private constructor leaves getInstance as the only way to obtain the strategy, so the
     * success paths below and outside callers all use the same object.
     */
    private LoginStrategyImpl() {}

    /**
     * Always returns the same instance created in the static field, never null, since the field is
     * assigned at class initialisation and never reassigned.
     */
    public static LoginStrategyImpl getInstance() {
        return instance;
    }
    /**
     * Returns a layout resource id for the login pager, or 0 when no custom layout applies. 0 is
     * not a valid resource id, so callers must treat it as "use the default layout".
     */
    @Override
    public int getCustomLayout() {
        int layoutId = 0;
        // Three tests must all hold: the package is not PKG_BASE, it is not SUNWAH_PACKAGE, and
        // DAYU_PACKAGE ends with the package string. The last test uses endsWith, so it accepts
        // DAYU_PACKAGE itself and also any shorter string that forms its tail.
        if(!AppConfig.PKG_BASE.equals(AppConfig.getPackage()) && !AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())
                && AppConfig.DAYU_PACKAGE.endsWith(AppConfig.getPackage())) {
            // Only this assignment changes the result, so a package that passes the test above
            // gets custom_login_pager and every other package keeps 0.
            layoutId = R.layout.custom_login_pager;
        }
        // A single exit keeps the default of 0 for the base package, for SUNWAH_PACKAGE and for
        // any package that fails the suffix test.
        return layoutId;
    }

    /**
     * Reports this device to the server and stores the id the server returns. The Context
     * parameter is named pager because both login success paths pass their BaseLoginPager. It is
     * called through getInstance() after user data has been saved, and the request is queued
     * before the pager finishes.
     */
    public void doReportDeviceInfoRequest(Context pager, VolleyRequestHelper requestHelper) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("notification_type", "2");
        // Reads the token saved under "token" in Preferences. If nothing was saved, an empty
        // string is sent instead of omitting the key.
        params.put("device_token", Preferences.getString("token", ""));
        // Wrapped by getMacAddress, so a missing Wi-Fi service or any exception still yields a
        // value and this map never gets a null for mac_addr.
        params.put("mac_addr", getMacAddress(pager));
        params.put("device_name", Build.MODEL);
        params.put("client_version", GeneralTools.getVersion(pager));
        // Appending an empty string turns the int API level into text, e.g. SDK_INT 29 becomes
        // "29". The server therefore receives a string, as it does for the other fields.
        params.put("os_version", Build.VERSION.SDK_INT + "");
        params.put("os", "1");

        // Runs only for responses the request helper hands back as JSON. It looks only at "code"
        // and, when that is 0, at the nested "detail" object.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // optInt returns 0 when "code" is missing or not numeric. A body without
                    // "code" therefore counts as success and takes the branch below.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject detailObj = jsonObject.optJSONObject("detail");
                        // optString gives "" when "id" is absent, so device_id can be overwritten
                        // with an empty string. An earlier stored id is replaced on every
                        // successful report.
                        String deviceId = detailObj.optString("id");
                        Preferences.putString("device_id", deviceId);
                    }
                }
            }
        };
        // Failures are ignored here: no toast, no retry and no change to Preferences. A failed
        // report therefore leaves any previous device_id in place and does not affect the login
        // that triggered it.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
        // Built from AppConfig.getHost(), not getCustomHost(), so this report goes to the general
        // host even when the login itself used the custom host.
        String httpUrl = AppConfig.getHost() + "notification/client/";
        //上报设备token时使用
        requestHelper.getJSONObject4PostWithJsonParam(httpUrl, params, 180000, true, listener, errorListener);
    }

    /**
     * Returns the Wi-Fi MAC string when the platform supplies a non-empty one, otherwise a fixed
     * twelve-character default. No exception leaves this method, since the whole lookup runs
     * inside the try.
     */
    private String getMacAddress(Context context) {
        // This default is returned unchanged when the service is missing, the connection info is
        // null, the reported address is null or empty, or any call throws.
        String macAddress = "000000000000";
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getSystemService can return null, so the null test guards the getConnectionInfo
            // call. A null WifiInfo then falls through to the default.
            WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
            // TextUtils.isEmpty covers both null and "", so only a real non-empty value replaces
            // the default. The platform getter is called twice, once to test and once to store.
            if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                macAddress = info.getMacAddress();
            }
        } catch (Exception e) {
            // The exception is only printed, and the method still returns whatever macAddress
            // held, which is the default unless the assignment above had already run.
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Restyles the pager's views for the current package through one if/else-if chain. Only the
     * first matching constant applies, so if two AppConfig constants held the same value, the
     * later branch would never run. When no constant matches, nothing is changed and the views
     * keep the state their layout gave them.
     */
    @Override
    public void onUIChangeStrategy(BaseLoginPager base) {
        // This is the only branch that explicitly shows the domain input. Users of the base
        // package therefore enter a domain along with username and password, while most other
        // branches hide that row.
        if(AppConfig.PKG_BASE.equals(AppConfig.getPackage())) {
            base.mDomainInputLayout.setVisibility(View.VISIBLE);
            base.mRegisterBtn.setVisibility(View.GONE);

            // Each LinearLayout.LayoutParams cast needs the view's parent to be a LinearLayout,
            // otherwise it throws ClassCastException. The params object is changed in place
            // without setLayoutParams or requestLayout, so the new margin shows once the view is
            // next laid out.
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            // applyDimension multiplies the dp value by the screen density and the int cast
            // truncates. For example, 40 dp at density 2.0 gives 80.0 and then 80 px, and 37 dp at
            // density 1.5 gives 55.5 and then 55 px.
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());

        } else if(AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage())) {
            // Hides the domain, register and preview controls and moves only the logo (30 dp). The
            // username input keeps the margin its layout defines.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if(AppConfig.AURORA_PACKAGE.equals(AppConfig.getPackage())) {
            // Hides four controls, including the powered-by button, and switches the inputs to one
            // red tone. Lines, text and hint colours are all set, so the result does not depend on
            // the layout's colours.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
            // anything else. Each literal in this method must stay in one of those forms or the
            // pager crashes while styling.
            base.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#e50113"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#e50113"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#e50113"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#e50113"));
            // The hints use a lighter shade than the typed text, so empty fields look weaker than
            // filled ones while keeping the same hue.
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#f6a3a9"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#f6a3a9"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, base.getResources().getDisplayMetrics());
        }else if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
            // Uses one grey for lines, typed text, hints and the find-password text and underline.
            // Only the logo margin is changed (80 dp), and the username input keeps its layout
            // margin.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.GRAY);
            base.mPasswordLine.setBackgroundColor(Color.GRAY);
            base.mUserNameEdit.setHintTextColor(Color.GRAY);
            base.mUserNameEdit.setTextColor(Color.GRAY);
            base.mPasswordEdit.setHintTextColor(Color.GRAY);
            base.mPasswordEdit.setTextColor(Color.GRAY);

            base.mFindPasswordText.setTextColor(Color.GRAY);
            base.mFindPasswordLine.setBackgroundColor(Color.GRAY);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
        } else if(AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage())) {
            // Hides seven elements, including the find-password text and the custom layout, and
            // frames the username and password rows with one drawable. Only the username line is
            // recoloured here, so the password line keeps the colour its layout gives it.
            base.mFindPasswordText.setVisibility(View.GONE);
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);

            base.mUserAndPsdLayout.setBackgroundResource(R.drawable.user_and_psd_bg);
            // setPadding takes raw pixels, not dp, so the 2-pixel top and bottom inset stays 2 px
            // on every screen. At density 3.0 that is less than one dp.
            base.mUserAndPsdLayout.setPadding(0, 2, 0, 2);
            LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) base.mUserAndPsdLayout.getLayoutParams();
            bgParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            bgParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, base.getResources().getDisplayMetrics());
            bgParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, base.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            // A zero top margin and a 50 dp height on both rows stack them directly inside the
            // framed container. At density 2.0 each row is 100 px high.
            userParams.topMargin = 0;
            userParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams psdParams = (LinearLayout.LayoutParams) base.mPasswordInputLayout.getLayoutParams();
            psdParams.topMargin = 0;
            psdParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

            base.mUserNameLine.setBackgroundColor(Color.GRAY);
            base.mUserNameEdit.setHintTextColor(Color.GRAY);
            base.mUserNameEdit.setTextColor(Color.GRAY);
            base.mPasswordEdit.setHintTextColor(Color.GRAY);
            base.mPasswordEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
        } else if(AppConfig.ZIZHU_PACKAGE.equals(AppConfig.getPackage())) {
            // Turns every text, hint and line white, including the custom text and its line. It
            // then sets a large logo margin (90 dp) and a small gap before the username input (10
            // dp).
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.WHITE);
            base.mPasswordLine.setBackgroundColor(Color.WHITE);
            base.mFindPasswordText.setTextColor(Color.WHITE);
            base.mFindPasswordLine.setBackgroundColor(Color.WHITE);

            // mCostomTv and mCostomLine are recoloured here but the custom layout's visibility is
            // not changed, so they appear only if the layout shows them.
            base.mCostomTv.setTextColor(Color.WHITE);
            base.mCostomLine.setBackgroundColor(Color.WHITE);

            base.mUserNameEdit.setHintTextColor(Color.WHITE);
            base.mUserNameEdit.setTextColor(Color.WHITE);
            base.mPasswordEdit.setHintTextColor(Color.WHITE);
            base.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, base.getResources().getDisplayMetrics());
        } else if(AppConfig.SIMO_PACKAGE.equals(AppConfig.getPackage())) {
            // Also hides the find-password button. Typed text is near-black (#101010) over
            // mid-grey hints and lines, and the username input sits 80 dp below the logo.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#939596"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#939596"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#101010"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#101010"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
        } else if(AppConfig.XMZ_PACKAGE.equals(AppConfig.getPackage())) {
            // Hides the logo with INVISIBLE rather than GONE, so it still takes its space. The 90
            // dp logo margin set below therefore still pushes the form down.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);

            base.mUserNameLine.setBackgroundColor(Color.WHITE);
            base.mPasswordLine.setBackgroundColor(Color.WHITE);
            base.mUserNameEdit.setHintTextColor(Color.WHITE);
            base.mUserNameEdit.setTextColor(Color.WHITE);
            base.mPasswordEdit.setHintTextColor(Color.WHITE);
            base.mPasswordEdit.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
        } else if(AppConfig.SHYOUYOU_PACKAGE.equals(AppConfig.getPackage())) {
            // Same white styling as the branch above, but the logo stays visible and the margins
            // are smaller (50 dp and 30 dp).
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.WHITE);
            base.mPasswordLine.setBackgroundColor(Color.WHITE);
            base.mUserNameEdit.setHintTextColor(Color.WHITE);
            base.mUserNameEdit.setTextColor(Color.WHITE);
            base.mPasswordEdit.setHintTextColor(Color.WHITE);
            base.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if (AppConfig.WXY_PACKAGE.equals(AppConfig.getPackage())) {
            // Matches the earlier white branch that keeps an invisible logo, but uses 50 dp for
            // both the logo and username margins. Its blank top area is therefore shorter.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);

            base.mUserNameLine.setBackgroundColor(Color.WHITE);
            base.mPasswordLine.setBackgroundColor(Color.WHITE);
            base.mUserNameEdit.setHintTextColor(Color.WHITE);
            base.mUserNameEdit.setTextColor(Color.WHITE);
            base.mPasswordEdit.setHintTextColor(Color.WHITE);
            base.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if(AppConfig.SJTU_PACKAGE.equals(AppConfig.getPackage())) {
            // Grey underlines with the dark text and mid-grey hint colours used elsewhere. Four
            // controls are hidden and both margins are 50 dp.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.GRAY);
            base.mPasswordLine.setBackgroundColor(Color.GRAY);
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#101010"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#101010"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.PORTQHD_PACKAGE.equals(AppConfig.getPackage())) {
            // Also hides the powered-by button and the custom layout. It uses black text and lines
            // with a #6d6d6d hint, for a light background.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.BLACK);
            base.mPasswordLine.setBackgroundColor(Color.BLACK);
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#6d6d6d"));
            base.mUserNameEdit.setTextColor(Color.BLACK);
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#6d6d6d"));
            base.mPasswordEdit.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.GIKOOSPACE_PACKAGE.equals(AppConfig.getPackage())) {
            // Sets the register, find-password, powered-by and custom controls to VISIBLE
            // explicitly, so the result does not depend on the layout's default visibility for
            // them.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.VISIBLE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.VISIBLE);
            base.mPowerByBtn.setVisibility(View.VISIBLE);
            base.mCostomLayout.setVisibility(View.VISIBLE);
            // Both input rows get the same drawable background, and the separator lines are
            // removed (GONE below), so the drawable alone marks the fields.
            base.mUserNameInputLayout.setBackgroundResource(R.drawable.ic_v4_login_edit_bg);
            base.mPasswordInputLayout.setBackgroundResource(R.drawable.ic_v4_login_edit_bg);
            base.mUserNameLine.setVisibility(View.GONE);
            base.mPasswordLine.setVisibility(View.GONE);
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.EAGLE_PACKAGE.equals(AppConfig.getPackage())) {
            // White styling with a visible logo, a 40 dp logo margin and only 10 dp above the
            // username input.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.WHITE);
            base.mPasswordLine.setBackgroundColor(Color.WHITE);
            base.mUserNameEdit.setHintTextColor(Color.WHITE);
            base.mUserNameEdit.setTextColor(Color.WHITE);
            base.mPasswordEdit.setHintTextColor(Color.WHITE);
            base.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, base.getResources().getDisplayMetrics());
        } else if(AppConfig.VW_PACKAGE .equals(AppConfig.getPackage())) {
            // Leaves the register button visible and the find-password button unchanged, unlike
            // most branches. It hides the domain, preview and custom controls.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);
            // setText with a resource id takes the label from the core library's strings. The
            // button keeps its existing click handling; only the text changes.
            base.mRegisterBtn.setText(ralrano.core.R.string.register_btn_vw_text);

            base.mUserNameLine.setBackgroundColor(Color.WHITE);
            base.mPasswordLine.setBackgroundColor(Color.WHITE);
            base.mUserNameEdit.setHintTextColor(Color.WHITE);
            base.mUserNameEdit.setTextColor(Color.WHITE);
            base.mPasswordEdit.setHintTextColor(Color.WHITE);
            base.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
        } else if(AppConfig.HIALL_PACKAGE.equals(AppConfig.getPackage())) {
            // Gold tones: lines and typed text share #ed9e2e, hints are darker (#ba8919), and the
            // login button text is #c49d43. Only the logo margin (80 dp) is changed.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mLoginBtn.setTextColor(Color.parseColor("#c49d43"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#ed9e2e"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#ed9e2e"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#ba8919"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#ed9e2e"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#ba8919"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#ed9e2e"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
        } else if(AppConfig.BOLONI_PACKAGE.equals(AppConfig.getPackage())) {
            // White login text, #00b7ee underlines, black typed text and translucent black hints.
            // The username input sits 100 dp down, which at density 2.0 is 200 px.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#00b7ee"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#00b7ee"));
            // In #AARRGGBB form the leading 60 is the alpha, 0x60 = 96 of 255, so the hint is
            // black at roughly 38% opacity.
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#60000000"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#000000"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#60000000"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#000000"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, base.getResources().getDisplayMetrics());
        } else if(AppConfig.GJN_PACKAGE.equals(AppConfig.getPackage())) {
            // Gives both underlines 1 dp thickness and a blue tint, uses the same grey for text
            // and hints, and hides the custom layout at the end. Each setter is independent, so
            // the order inside the branch does not matter.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#43C8F2"));
            // The line views take RelativeLayout.LayoutParams, unlike the LinearLayout casts used
            // for the logo and inputs. The line's parent must therefore be a RelativeLayout or the
            // cast throws.
            RelativeLayout.LayoutParams usernameParams = (RelativeLayout.LayoutParams) base.mUserNameLine.getLayoutParams();
            usernameParams.height = GeneralTools.dip2px(base,1);
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#43C8F2"));
            RelativeLayout.LayoutParams psswordParams = (RelativeLayout.LayoutParams) base.mPasswordLine.getLayoutParams();
            psswordParams.height = GeneralTools.dip2px(base,1);

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#A3AFB2"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#A3AFB2"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#A3AFB2"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#A3AFB2"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, base.getResources().getDisplayMetrics());

            base.mCostomLayout.setVisibility(View.GONE);
        } else if (AppConfig.LGXZ_PACKAGE.equals(AppConfig.getPackage())) {
            // Same structure as the branch above with white lines, text and hints. Each underline
            // height is again set through dip2px with a value of 1.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));
            base.mUserNameLine.setBackgroundColor(Color.WHITE);

            RelativeLayout.LayoutParams usernameParams = (RelativeLayout.LayoutParams) base.mUserNameLine.getLayoutParams();
            usernameParams.height = GeneralTools.dip2px(base,1);
            base.mPasswordLine.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams psswordParams = (RelativeLayout.LayoutParams) base.mPasswordLine.getLayoutParams();
            psswordParams.height = GeneralTools.dip2px(base,1);

            base.mUserNameEdit.setHintTextColor(Color.WHITE);
            base.mUserNameEdit.setTextColor(Color.WHITE);
            base.mPasswordEdit.setHintTextColor(Color.WHITE);
            base.mPasswordEdit.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, base.getResources().getDisplayMetrics());
        } else if (AppConfig.QINGFENG_PACKAGE.equals(AppConfig.getPackage())) {
            // White underlines at dip2px(base, 1) and a hidden powered-by button, along with the
            // four controls most branches hide.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));
            base.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));

            RelativeLayout.LayoutParams usernameParams = (RelativeLayout.LayoutParams) base.mUserNameLine.getLayoutParams();
            usernameParams.height = GeneralTools.dip2px(base,1);
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams psswordParams = (RelativeLayout.LayoutParams) base.mPasswordLine.getLayoutParams();
            psswordParams.height = GeneralTools.dip2px(base,1);

            // #80ffffff is white with alpha 0x80 = 128 of 255, about 50% opacity, so the hints
            // read as dimmed white against the solid white text.
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, base.getResources().getDisplayMetrics());

        } else if (AppConfig.XTE_PACKAGE.equals(AppConfig.getPackage())) {
            // Removes the logo entirely (GONE), so no logo margin is set. The 160 dp top margin on
            // the username input alone gives the form its distance from the top; at density 2.0
            // that is 320 px.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);
            base.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));
            base.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));

            RelativeLayout.LayoutParams usernameParams = (RelativeLayout.LayoutParams) base.mUserNameLine.getLayoutParams();
            usernameParams.height = GeneralTools.dip2px(base,1);
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams psswordParams = (RelativeLayout.LayoutParams) base.mPasswordLine.getLayoutParams();
            psswordParams.height = GeneralTools.dip2px(base,1);

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, base.getResources().getDisplayMetrics());
        } else if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
            // Explicitly shows the powered-by button, the custom layout and the bottom logo, and
            // styles the inputs in dark grey with a grey-green hint.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);

            base.mPowerByBtn.setVisibility(View.VISIBLE);
            base.mCostomLayout.setVisibility(View.VISIBLE);
            // mLoginBottomLogo is touched only in this branch, so every other package leaves it in
            // whatever visibility its layout sets.
            base.mLoginBottomLogo.setVisibility(View.VISIBLE);
            base.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));
            base.mUserNameLine.setBackgroundColor(Color.parseColor("#434242"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#434242"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#849492"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#434242"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#849492"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#434242"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            // This branch converts through GeneralTools.dip2px instead of
            // TypedValue.applyDimension, so its rounding follows that helper rather than the int
            // truncation used elsewhere.
            logoParams.topMargin = GeneralTools.dip2px(base,66);
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = GeneralTools.dip2px(base,26);

            RelativeLayout.LayoutParams usernameParams = (RelativeLayout.LayoutParams) base.mUserNameLine.getLayoutParams();
            usernameParams.height = GeneralTools.dip2px(base,1);
            RelativeLayout.LayoutParams passwordParams = (RelativeLayout.LayoutParams) base.mPasswordLine.getLayoutParams();
            passwordParams.height = GeneralTools.dip2px(base,1);
        } else if (AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {
            // Dark red lines and text with a lighter hint, a 37 dp logo margin and a 30 dp input
            // margin. The find-password button is left as the layout has it.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#b92d33"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#b92d33"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#e59a9d"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#b92d33"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#e59a9d"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#b92d33"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if (AppConfig.YYZC_PACKAGE.equals(AppConfig.getPackage())) {
            // Changes only visibility and margins, with no colours. Six controls are hidden,
            // leaving the logo, the inputs and the login button.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());

        } else if (AppConfig.HISAP_PACKAGE.equals(AppConfig.getPackage())) {
            // Keeps the logo's space (INVISIBLE, 50 dp) and adds a 120 dp gap before the inputs,
            // so the form starts low on the screen.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);

            base.mLoginBtn.setTextColor(Color.parseColor("#cd444f"));
            base.mUserNameLine.setBackgroundColor(Color.parseColor("#fdf6f4"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#fdf6f4"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#fdf6f4"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#fdf6f4"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, base.getResources().getDisplayMetrics());

            // Moves the login button itself, which most branches leave alone. Its parent must also
            // be a LinearLayout for this cast.
            LinearLayout.LayoutParams loginBtnParams = (LinearLayout.LayoutParams) base.mLoginBtn.getLayoutParams();
            loginBtnParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());

        } else if (AppConfig.SZDS_PACKAGE.equals(AppConfig.getPackage())) {
            // Hides six controls and only recolours the login button text, leaving input colours
            // to the layout. Three margins are set: logo, username input and login button.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);

            base.mLoginBtn.setTextColor(Color.parseColor("#536edb"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams loginBtnParams = (LinearLayout.LayoutParams) base.mLoginBtn.getLayoutParams();
            loginBtnParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());

        } else if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            // White lines and text with near-opaque white hints. The find-password and custom
            // controls are not hidden here.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            // #ccffffff has alpha 0xcc = 204 of 255, about 80% opacity, so the hint is only
            // slightly dimmer than the #ffffff text.
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
        } else if (AppConfig.LENOVO_LOS_PACKAGE.equals(AppConfig.getPackage())) {
            // Hides the logo with INVISIBLE but sets no logo margin, so its space follows the
            // layout. The username input is pushed 100 dp down.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);
            // mLenovoEmailLayout is made visible only here, so every other package leaves it in
            // the state its layout defines.
            base.mLenovoEmailLayout.setVisibility(View.VISIBLE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, base.getResources().getDisplayMetrics());

        } else if (AppConfig.WUYUTAI_PACKAGE.equals(AppConfig.getPackage())) {
            // Hides the logo's content (INVISIBLE, 70 dp margin) and four controls, but leaves the
            // find-password button and all colours as the layout has them.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mPowerByBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if (AppConfig.KASIKORN_PACKAGE.equals(AppConfig.getPackage())) {
            // Only the underlines are recoloured here, to half-transparent black (#80000000, alpha
            // 128 of 255). Typed text and hints keep the layout's colours.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#80000000"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#80000000"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
            // This margin goes on the combined username/password container, not on the username
            // row. The variable name therefore refers to a different view than in the other
            // branches.
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserAndPsdLayout.getLayoutParams();
            // A negative dp value yields a negative margin that pulls the container upward into
            // the space above it. At density 2.0, -50 dp gives -100 px.
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.LOOKAHEAD_PACKAGE.equals(AppConfig.getPackage())) {
            // Sets the logo to VISIBLE explicitly and uses olive tones. The custom text, its line
            // and the hints share one translucent colour, while typed text uses the opaque colour.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);

            base.mLoginLogo.setVisibility(View.VISIBLE);
            // #64646356 is read as AARRGGBB: alpha 0x64 = 100 of 255, about 39%, over the colour
            // 646356. It is therefore a translucent version of the typed-text colour.
            base.mCostomTv.setTextColor(Color.parseColor("#64646356"));
            base.mCostomLine.setBackgroundColor(Color.parseColor("#64646356"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#676558"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#676558"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#64646356"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#646356"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#64646356"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#646356"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if (AppConfig.FS_PACKAGE.equals(AppConfig.getPackage())) {
            // White text and lines with the logo hidden but still taking space. The logo and
            // username margins are both 80 dp.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mLoginLogo.setVisibility(View.INVISIBLE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
        } else if (AppConfig.ZHIDING_PACKAGE.equals(AppConfig.getPackage())) {
            // The only branch that leaves the domain row's visibility as the layout has it and
            // restyles it, with a core-library hint plus the same grey line, hint and text colours
            // as the username and password fields.
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);
            // setHint with a resource id replaces the domain field's hint text. The hint colour is
            // set a few lines further down, so both apply together.
            base.mDomainEdit.setHint(ralrano.core.R.string.youyue_login_domain_hint);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            base.mDomainLine.setBackgroundColor(Color.parseColor("#aaaaaa"));

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            base.mDomainEdit.setHintTextColor(Color.parseColor("#aaaaaa"));

            base.mUserNameEdit.setTextColor(Color.GRAY);
            base.mPasswordEdit.setTextColor(Color.GRAY);
            base.mDomainEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.YOUYUE_PACKAGE.equals(AppConfig.getPackage())) {
            // Hides the domain row but still recolours mDomainLine. That colour only shows if the
            // domain row becomes visible through other code.
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);
            base.mDomainInputLayout.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            base.mDomainLine.setBackgroundColor(Color.parseColor("#aaaaaa"));

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#aaaaaa"));

            base.mUserNameEdit.setTextColor(Color.GRAY);
            base.mPasswordEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.HILLSTONE_PACKAGE.equals(AppConfig.getPackage())) {
            // Like the branch above, but it hides the powered-by button instead of the
            // find-password button.
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);
            base.mDomainInputLayout.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            base.mDomainLine.setBackgroundColor(Color.parseColor("#aaaaaa"));

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#aaaaaa"));

            base.mUserNameEdit.setTextColor(Color.GRAY);
            base.mPasswordEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.LEVOKE_PACKAGE.equals(AppConfig.getPackage())) {
            // Removes the logo (GONE) along with five controls, and relies on a 190 dp margin
            // above the username input for vertical placement. That is 380 px at density 2.0.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.GRAY);
            base.mPasswordLine.setBackgroundColor(Color.GRAY);
            base.mUserNameEdit.setHintTextColor(Color.GRAY);
            base.mUserNameEdit.setTextColor(Color.GRAY);
            base.mPasswordEdit.setHintTextColor(Color.GRAY);
            base.mPasswordEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, base.getResources().getDisplayMetrics());
        } else if (AppConfig.LZ_PACKAGE.equals(AppConfig.getPackage())) {
            // Red lines and text with a half-transparent red hint (#80d20d1b, alpha 128). A 130 dp
            // logo margin sets the form well down the screen.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#d20d1b"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#d20d1b"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

        } else if (AppConfig.ZJ_PACKAGE.equals(AppConfig.getPackage())) {
            // Same red styling and margins as the branch above, and it also hides the custom
            // layout and the powered-by button.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#d20d1b"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#d20d1b"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

        } else if (AppConfig.FSPM_PACKAGE.equals(AppConfig.getPackage())) {
            // Changes only visibility and margins. The logo is invisible but keeps its space, with
            // a 90 dp margin and 50 dp above the username input.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mLoginLogo.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

        } else if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
            // The logo stays invisible with a 190 dp top margin, so the blank area before the
            // inputs is that margin plus the logo's own height plus 80 dp. The login button text
            // turns pure red.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mLoginLogo.setVisibility(View.INVISIBLE);
            base.mCostomLayout.setVisibility(View.GONE);

            base.mLoginBtn.setTextColor(Color.parseColor("#FF0000"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());

        } else if (AppConfig.DFJZT_PACKAGE.equals(AppConfig.getPackage())) {
            // Four controls hidden and margins of 50 dp and 20 dp. Colours and the logo are left
            // as the layout defines them.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, base.getResources().getDisplayMetrics());

        } else if (AppConfig.RUNXIN_PACKAGE.equals(AppConfig.getPackage())) {
            // Same as the branch above except for a 60 dp logo margin and a 50 dp input margin.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

        } else if (AppConfig.FORNET_PACKAGE.equals(AppConfig.getPackage())) {
            // Dark translucent lines (#50000000, alpha 80 of 255, about 31%) and a lighter custom
            // line and text (#40000000, 25%). Typed text and hints keep the layout's colours.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#50000000"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#50000000"));
            base.mCostomLine.setBackgroundColor(Color.parseColor("#40000000"));
            base.mCostomTv.setTextColor(Color.parseColor("#40000000"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

        } else if (AppConfig.DFXY_PACKAGE.equals(AppConfig.getPackage())) {
            // White text and lines with half-transparent white hints and find-password text. The
            // find-password button stays visible so that styling shows.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#FFFFFF"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#FFFFFF"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#FFFFFF"));

            base.mFindPasswordText.setTextColor(Color.parseColor("#80FFFFFF"));
            base.mFindPasswordLine.setBackgroundColor(Color.parseColor("#80FFFFFF"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());

        } else if (AppConfig.MANULA_PACKAGE.equals(AppConfig.getPackage())) {
            // Dark grey (#333333) text and lines with a half-transparent hint. The logo is hidden
            // but keeps its space, with an 80 dp margin.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mFindPasswordBtn.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mLoginLogo.setVisibility(View.INVISIBLE);

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#333333"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#333333"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80333333"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#333333"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80333333"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#333333"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());

        } else if (AppConfig.NDYY_PACKAGE.equals(AppConfig.getPackage())) {
            // Uses the same translucent colour for the find-password text and the custom text and
            // line. This matches the earlier olive branch, while input text here is dark grey.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);

            base.mFindPasswordText.setTextColor(Color.parseColor("#64646356"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#333333"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#333333"));
            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80333333"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#333333"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80333333"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#333333"));

            base.mCostomTv.setTextColor(Color.parseColor("#64646356"));
            base.mCostomLine.setBackgroundColor(Color.parseColor("#64646356"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, base.getResources().getDisplayMetrics());

        } else if (AppConfig.NJWIWJ_PACKAGE.equals(AppConfig.getPackage())) {
            // White inputs and white find-password and custom controls, with blue login button
            // text. The find-password button is not hidden, so its recoloured text stays visible.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#FFFFFF"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#FFFFFF"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#FFFFFF"));

            base.mFindPasswordText.setTextColor(Color.parseColor("#FFFFFF"));
            base.mFindPasswordLine.setBackgroundColor(Color.parseColor("#FFFFFF"));

            base.mLoginBtn.setTextColor(Color.parseColor("#4470ff"));

            base.mCostomTv.setTextColor(Color.WHITE);
            base.mCostomLine.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());

        } else if (AppConfig.HULI_PACKAGE.equals(AppConfig.getPackage())) {
            // White inputs, but only the username underline is recoloured, so the password line
            // keeps the layout's colour. The login button is also moved down 50 dp.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#FFFFFF"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#FFFFFF"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            // Like the username row, the login button's parent must be a LinearLayout for this
            // cast. The margin is changed in place.
            LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) base.mLoginBtn.getLayoutParams();
            loginParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());

        } else if (AppConfig.DANGJIAN_PACKAGE.equals(AppConfig.getPackage())) {
            // Grey inputs, a grey find-password link and white login text. The logo is invisible
            // but still takes space, and the logo, username and login-button margins are set (60,
            // 60 and 50 dp).
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#bebebe"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#9d9d9d"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#bebebe"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#9d9d9d"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#9d9d9d"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#9d9d9d"));

            base.mFindPasswordText.setTextColor(Color.parseColor("#9d9d9d"));
            base.mFindPasswordLine.setBackgroundColor(Color.parseColor("#9d9d9d"));
            base.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            base.mLoginLogo.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) base.mLoginBtn.getLayoutParams();
            loginParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, base.getResources().getDisplayMetrics());
        } else if (AppConfig.RAINIER_PACKAGE.equals(AppConfig.getPackage())) {
            // Medium grey (#858585) for text, lines and the find-password link, with
            // half-transparent hints. The custom layout and powered-by button are hidden.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);

            base.mUserNameEdit.setHintTextColor(Color.parseColor("#80858585"));
            base.mUserNameEdit.setTextColor(Color.parseColor("#858585"));
            base.mPasswordEdit.setHintTextColor(Color.parseColor("#80858585"));
            base.mPasswordEdit.setTextColor(Color.parseColor("#858585"));

            base.mUserNameLine.setBackgroundColor(Color.parseColor("#858585"));
            base.mPasswordLine.setBackgroundColor(Color.parseColor("#858585"));

            base.mFindPasswordText.setTextColor(Color.parseColor("#858585"));
            base.mFindPasswordLine.setBackgroundColor(Color.parseColor("#858585"));
            base.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if (AppConfig.CFSAT_PACKAGE.equals(AppConfig.getPackage())) {
            // Blue find-password text and underline, with the button centred horizontally below.
            // Input colours are left to the layout.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);

            base.mFindPasswordText.setTextColor(Color.parseColor("#052BAB"));
            base.mFindPasswordLine.setBackgroundColor(Color.parseColor("#052BAB"));
            base.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            // A child's gravity in LinearLayout.LayoutParams works only across the parent's
            // orientation, so CENTER_HORIZONTAL centres the button only when its parent is a
            // vertical LinearLayout.
            LinearLayout.LayoutParams findPasswordBtnParams = (LinearLayout.LayoutParams) base.mFindPasswordBtn.getLayoutParams();
            findPasswordBtnParams.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());

        } else if(AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) {
            // getCustomLayout returns 0 for this package, so these changes apply to the pager's
            // default layout. Only visibility, login text colour and two margins are adjusted.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.GONE);
            base.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if (AppConfig.FINSCHOOL_PACKAGE.equals(AppConfig.getPackage())) {
            // Sets the custom layout to VISIBLE explicitly rather than relying on the layout
            // default, and uses white login button text.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.VISIBLE);
            base.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if(AppConfig.JSYX_PACKAGE.equals(AppConfig.getPackage())) {
            // Same visibility and margins as the branch above, but it leaves the login button text
            // colour unchanged.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        } else if(AppConfig.ROMPY_PACKAGE.equals(AppConfig.getPackage())) {
            // Explicitly shows both the powered-by button and the custom layout, which most
            // branches hide.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.VISIBLE);
            base.mCostomLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) base.mLoginLogo.getLayoutParams();
            logoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, base.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams userEditParams = (LinearLayout.LayoutParams) base.mUserNameInputLayout.getLayoutParams();
            userEditParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, base.getResources().getDisplayMetrics());
        }else if(AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
            // The only branch that sets no margins, and the only one that sets a root background.
            // This is the package for which getCustomLayout can return custom_login_pager, so
            // these fields refer to views in whichever layout the pager inflated.
            base.mDomainInputLayout.setVisibility(View.GONE);
            base.mRegisterBtn.setVisibility(View.GONE);
            base.mPreviewBtn.setVisibility(View.GONE);
            base.mPowerByBtn.setVisibility(View.GONE);
            base.mCostomLayout.setVisibility(View.VISIBLE);

            // mRootLayout is changed only here. A white root background replaces whatever the
            // layout or theme supplied.
            base.mRootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Runs the first of two login requests. Only a response whose "status" is "ok" reaches
     * onITValuePreloginResponse. "error1" hands the credentials to extendIf, "error2" shows the
     * server's message, and anything else, a null body or a network error shows the same failure
     * toast.
     */
    @Override
    public void onITValueLoginStrategy(final BaseLoginPager pager, final String username, final String password, final String domain, final MPSWaitDialog dialog, final VolleyRequestHelper requestHelper, final OnLoginStrategyExtendIf extendIf) {
        // The dialog is optional, so every show and dismiss in these flows is guarded by a null
        // check.
        if(dialog != null) {
            dialog.show();
        }
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed before the status is read, so it is down even on the
                // "ok" path. onITValuePreloginResponse shows it again for the second request.
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null body is handled like an unknown status, with the same toast, so the pager
                // stays open for another attempt.
                if(jsonObject == null) {
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                }else {
                    String status = jsonObject.optString("status");
                    if("ok".equals(status)) {
                        // optJSONObject returns null when "data" is missing or not an object. That
                        // null is passed on unchanged and ends up as the "data" entry of the
                        // second request's map.
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        onITValuePreloginResponse(pager, username, password, domain, dialog, requestHelper, dataObj);
                    }else if("error1".equals(status)) {
                        if(extendIf != null) {
                            extendIf.onLoginStrategyExtend(username, password, domain);
                        }
                    }else if("error2".equals(status)) {
                        // optString yields "" when "msg" is missing, so the toast can be empty.
                        // The text comes straight from the server response.
                        String message = jsonObject.optString("msg");
                        GeneralTools.showToast(pager, message);
                    }else {
                        GeneralTools.showToast(pager, "登录失败，请重试！");
                    }
                }
            }
        };
        // Every VolleyError, whatever its cause, leads to the same toast. Unlike the flow in
        // onKookoLoginStrategy, the error body is never read.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                GeneralTools.showToast(pager, "登录失败，请重试！");
            }
        };
        // The first step uses a fixed absolute address instead of AppConfig.getHost() or
        // getCustomHost(), so changing the configured hosts does not move this request.
        String httpUrl = "https://sso.example/tapi/login";
        // doLoginForITValue receives the raw username and password; how they are encoded on the
        // wire is decided inside the request helper.
        requestHelper.doLoginForITValue(httpUrl, username, password, 180000, listener, errorListener);
    }

    /**
     * Second step of the two-step flow: sends the first step's data object with the password and
     * device details to the custom host. On success it stores the session and replaces the login
     * pager with MPSMainPager.
     */
    private void onITValuePreloginResponse(final BaseLoginPager pager, final String username, final String password, final String domain, final MPSWaitDialog dialog, final VolleyRequestHelper requestHelper, JSONObject dataObj) {
        Map<String, Object> params = new HashMap<String, Object>();

        // The first response's data object is nested as the value of "data", not merged into the
        // top level. Its fields reach the server exactly as they were received.
        params.put("data", dataObj);
        // The password goes under the key "pw" and the username is not added to this map, so the
        // server must identify the user from the nested data object.
        params.put("pw", password);
        params.put("domain", domain);
        // auth, platform and os carry the same fixed values as the single-request flow, so both
        // flows describe the client in the same way.
        params.put("auth", "token");
        params.put("platform", "mlp");
        params.put("client_version", GeneralTools.getVersion(pager));
        params.put("device_name", Build.MODEL);
        params.put("os", "1");
        params.put("os_version", Build.VERSION.SDK_INT + "");
        // The dialog was dismissed by the first step's listener before this method ran, so it is
        // shown again to cover the second request.
        if(dialog != null) {
            dialog.show();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null body fails with the core library's login_failed string, while the first
                // step uses a literal message for the same case.
                if(jsonObject == null) {
                    GeneralTools.showToast(pager, ralrano.core.R.string.login_failed);
                }else {
                    // The try covers saving, the device report and navigation. If a later step
                    // throws, the Preferences writes already made stay in place while the toast
                    // reports failure and the pager remains open.
                    try {
                        //保存数据信息
                        LoginTools.saveUserInfoOnLoginSuccessed(jsonObject, username, password, domain, false);
                        //登陆成功之后将token_expired设置为false
                        Preferences.putBoolean("do_token_expired", false);
                        //上报设备信息
                        LoginStrategyImpl.getInstance().doReportDeviceInfoRequest(pager, requestHelper);
                        // Set only after the save and the device-report call, so an exception in
                        // either leaves is_first_login unchanged.
                        Preferences.putBoolean("is_first_login", false);
                        // MPSMainPager is started before finish() so the new screen is already
                        // requested. Finishing removes the login pager from the back stack, so
                        // Back does not return to it.
                        Intent intent = new Intent(pager, MPSMainPager.class);
                        pager.startActivity(intent);
                        pager.finish();
                    }catch (Exception e) {
                        // The exception is only printed. The user sees the generic failure toast
                        // and can retry from the still-open pager.
                        e.printStackTrace();
                        GeneralTools.showToast(pager, ralrano.core.R.string.login_failed);
                    }
                }
            }
        };
        // Network and server errors are not told apart here; every VolleyError dismisses the
        // dialog and shows login_failed.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                GeneralTools.showToast(pager, ralrano.core.R.string.login_failed);
            }
        };

        // Built from getCustomHost(), unlike the device report, which uses getHost(). The two
        // requests can therefore go to different servers.
        String httpUrl =  AppConfig.getCustomHost() + "user/itvalue/login_user_manage/";
        requestHelper.getJSONObject4PostWithJsonParam(httpUrl, params, 180000, false, listener, errorListener);
    }

    /**
     * Single-request login that sends username, encrypted password, domain and device details to
     * the custom host. It stores an optional access token, saves the session, reports the device
     * and opens MPSMainPager. A 400 response shows the server's "detail" text, and other failures
     * show a generic toast.
     */
    @Override
    public void onKookoLoginStrategy(final BaseLoginPager pager, final String username, final String password, final String domain, final MPSWaitDialog dialog, final VolleyRequestHelper requestHelper, final OnLoginStrategyExtendIf extendIf) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        // EncryptUtil.buildECBString receives the username joined with a fixed suffix as its first
        // argument and the password as its second, so the value sent depends on both the username
        // and the password. The plain password is still passed to saveUserInfoOnLoginSuccessed
        // below.
        params.put("password", EncryptUtil.buildECBString(username + "YOUR_KEY_SUFFIX", password));
        params.put("domain", domain);
        params.put("auth", "token");
        params.put("platform", "mlp");
        params.put("client_version", GeneralTools.getVersion(pager));
        params.put("device_name", Build.MODEL);
        params.put("os", "1");
        params.put("os_version", Build.VERSION.SDK_INT + "");
        // Unlike onITValueLoginStrategy, the dialog is shown only after the request map is built,
        // just before the request is queued.
        if(dialog != null) {
            dialog.show();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed before anything else in the listener, so it closes even
                // if saving or navigation fails.
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(jsonObject == null) {
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                }else {
                    try {
                        //保存返回的access_token
                        JSONObject extraObj = jsonObject.optJSONObject("extra_info");
                        // When "extra_info" is absent, kooko_access_token is left untouched and
                        // keeps any earlier value. When it is present without "access_token",
                        // optString stores "".
                        if(extraObj != null) {
                            String accessToken = extraObj.optString("access_token");
                            Preferences.putString("kooko_access_token", accessToken);
                        }
                        //保存数据信息
                        LoginTools.saveUserInfoOnLoginSuccessed(jsonObject, username, password, domain, false);
                        //登陆成功之后将token_expired设置为false
                        Preferences.putBoolean("do_token_expired", false);
                        //上报设备信息
                        LoginStrategyImpl.getInstance().doReportDeviceInfoRequest(pager, requestHelper);
                        // As in the two-step flow, the first-login flag is cleared only after the
                        // save and the device-report call have both returned without throwing.
                        Preferences.putBoolean("is_first_login", false);
                        Intent intent = new Intent(pager, MPSMainPager.class);
                        pager.startActivity(intent);
                        pager.finish();
                    }catch (Exception e) {
                        // On any exception the pager stays open with a generic toast. The access
                        // token and user data written before the failure stay in Preferences.
                        e.printStackTrace();
                        GeneralTools.showToast(pager, "登录失败，请重试！");
                    }
                }
            }
        };
        // Tries to show the server's own error text before falling back to the generic toast.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                JSONObject errorJsonObj = null;
                // Only an HTTP 400 that came with a network response is parsed. Timeouts,
                // connection failures and every other status go straight to the generic toast.
                if(volleyError != null && volleyError.networkResponse != null
                        && volleyError.networkResponse.statusCode == 400) {
                    try {
                        // new String(byte[]) decodes with the platform default charset, which is
                        // UTF-8 on Android. If the body is not valid JSON, errorJsonObj stays null
                        // and the generic toast is shown.
                        errorJsonObj = new JSONObject(new String(volleyError.networkResponse.data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(errorJsonObj != null) {
                    // optString returns "" when "detail" is missing, so a 400 body without that
                    // key produces an empty toast instead of the generic message.
                    String errorMsg = errorJsonObj.optString("detail");
                    GeneralTools.showToast(pager, errorMsg);
                }else {
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                }
            }
        };
        // Like the second ITValue step, this goes to getCustomHost(), so both flows depend on the
        // custom host being configured.
        String httpUrl =  AppConfig.getCustomHost() + "user/multi-login/sync-info/";
        // Uses the same helper method, 180000 argument and false flag as the second ITValue step.
        requestHelper.getJSONObject4PostWithJsonParam(httpUrl, params, 180000, false, listener, errorListener);
    }
}
