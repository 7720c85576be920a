/*
 * Holds launch-flow decisions as a single shared instance. ifShowBootImage decides from the
 * configured package whether the launch image appears. doTokenValidJudgeRequest sends a background
 * token check and, when a response arrives, saves user info using the credentials stored in
 * Preferences.
 */
package com.ralrano.model.flow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import org.json.JSONObject;

public class FlowStrategyImpl implements FlowStrategyIf{
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way in.
     */
    private static FlowStrategyImpl instance = new FlowStrategyImpl();
    private FlowStrategyImpl(){}
    public static FlowStrategyImpl getInstance(){
        return instance;
    }


    @Override
    public boolean ifShowBootImage() {
        // True only when the configured package equals none of the constants in this chain; any
        // package not listed gets the launch image.
        return !AppConfig.getPackage().equals(AppConfig.SHYOUYOU_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.SJTU_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.EAGLE_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.VW_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.GJN_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.LGXZ_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.SJTU_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.EAGLE_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.VW_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.GJN_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.XTE_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.CRTC_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.LOOKAHEAD_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.FS_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.ZHIDING_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.YOUYUE_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.LEVOKE_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.LZ_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.ZJ_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.FSPM_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.DFJZT_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.RUNXIN_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.MANULA_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.KASIKORN_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.CFSAT_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.SUNWAH_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.FINSCHOOL_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.JSYX_PACKAGE) && !AppConfig.getPackage().equals(AppConfig.ROMPY_PACKAGE)
                && !AppConfig.getPackage().equals(AppConfig.DAYU_PACKAGE);
    }


    /**
     * Does nothing if the helper is null. The caller gets no result back, because all handling
     * happens in the callbacks.
     */
    public  void doTokenValidJudgeRequest(VolleyRequestHelper mRequestHelper) {

        if (mRequestHelper != null) {
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Unlike the splash screen's check, this one does not look at the response's
                    // "code" field. Any non-null response saves the "detail" object together with
                    // the stored username, password and domain.
                    if (response != null) {
                        JSONObject detailJson = response.optJSONObject("detail");
                        String username = Preferences.getString("username", null);
                        String password = Preferences.getString("password", null);
                        String domain = Preferences.getString("domain", null);
                        LoginTools.saveUserInfoOnLoginSuccessed(detailJson, username, password, domain,true);
                    }
                }
            };

            // Errors are ignored, so a failed check leaves saved user info untouched here.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
            // The same token endpoint that MPSFlowPager calls.
            String httpUrl = AppConfig.getHost() + "user/login/token/";
            mRequestHelper.getJSONObject4Get(httpUrl, 1 * 3 * 60 * 1000, true, responseListener, errorListener);
        }
    }

}
