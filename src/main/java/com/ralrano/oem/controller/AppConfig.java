/*
 * Gives the rest of the app static access to the active variant's settings. Host and domain
 * getters forward to the application's config, request helpers come from the application per tag,
 * and the user getters read stored preferences. Nothing is cached here, so each call returns the
 * application's current config or the value stored at that moment.
 */
package com.ralrano.oem.controller;

import com.ralrano.app.MPSApplication;
import com.ralrano.persistence.Constants;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

/**
 * Static front over the running variant's BaseConfig (MPSApplication.getAppConfig()) and the
 * logged-in user's settings. Each variant's package is PKG_BASE plus its short name, the name its
 * com.ralrano.oem.controller.com_ralrano_phone_* class carries.
 */
public class AppConfig {

    /**
     * Each constant below appends a dot and a short name to this base. For example, DAYU_PACKAGE
     * is "com.ralrano.phone.dayu", the package of the R class the screens import.
     */
    public static final String PKG_BASE = "com.ralrano.phone";
    public static final String GIKOO_PACAKAGE = PKG_BASE + ".gikoo";
    public static final String AURORA_PACKAGE = PKG_BASE + ".aurora";
    public static final String BOLONI_PACKAGE = PKG_BASE + ".boloni";
    public static final String CFSAT_PACKAGE = PKG_BASE + ".cfsat";
    public static final String CMATC_PACKAGE = PKG_BASE + ".cmatc";
    public static final String CRTC_PACKAGE = PKG_BASE + ".crtc";
    public static final String DANGJIAN_PACKAGE = PKG_BASE + ".dangjian";
    public static final String DAYU_PACKAGE = PKG_BASE + ".dayu";
    public static final String DFJZT_PACKAGE = PKG_BASE + ".dfjzt";
    public static final String DFXY_PACKAGE = PKG_BASE + ".dfxy";
    public static final String EAGLE_PACKAGE = PKG_BASE + ".eagle";
    public static final String EDUQX_PACKAGE = PKG_BASE + ".eduqx";
    public static final String FINSCHOOL_PACKAGE = PKG_BASE + ".finschool";
    public static final String FORNET_PACKAGE = PKG_BASE + ".fornet";
    public static final String FSPM_PACKAGE = PKG_BASE + ".fspm";
    public static final String FS_PACKAGE = PKG_BASE + ".fs";
    public static final String GIKOOSPACE_PACKAGE = PKG_BASE + ".gikoospace";
    public static final String GJN_PACKAGE = PKG_BASE + ".gjn";
    public static final String HIALL_PACKAGE = PKG_BASE + ".hiall";
    public static final String HILLSTONE_PACKAGE = PKG_BASE + ".hillstone";
    public static final String HISAP_PACKAGE = PKG_BASE + ".hisap";
    public static final String HOMEINNS_PACKAGE = PKG_BASE + ".homeinns";
    public static final String HULI_PACKAGE = PKG_BASE + ".huli";
    public static final String ITVALUE_PACKAGE = PKG_BASE + ".itvalue";
    public static final String JSYX_PACKAGE = PKG_BASE + ".jsyx";
    public static final String KASIKORN_PACKAGE = PKG_BASE + ".kasikorn";
    public static final String KOOKO_PACKAGE = PKG_BASE + ".kooko";
    public static final String LENOVO_LOS_PACKAGE = PKG_BASE + ".lenovolos";
    public static final String LEVOKE_PACKAGE = PKG_BASE + ".levoke";
    public static final String LGXZ_PACKAGE = PKG_BASE + ".lgxz";
    public static final String LOOKAHEAD_PACKAGE = PKG_BASE + ".lookahead";
    public static final String LZ_PACKAGE = PKG_BASE + ".lz";
    public static final String MANULA_PACKAGE = PKG_BASE + ".manula";
    public static final String NDYY_PACKAGE = PKG_BASE + ".ndyy";
    public static final String NJWIWJ_PACKAGE = PKG_BASE + ".njwiwj";
    public static final String PORTQHD_PACKAGE = PKG_BASE + ".portqhd";
    public static final String QINGFENG_PACKAGE = PKG_BASE + ".qingfeng";
    public static final String RAINIER_PACKAGE = PKG_BASE + ".rainier";
    public static final String ROMPY_PACKAGE = PKG_BASE + ".rompy";
    public static final String RUNXIN_PACKAGE = PKG_BASE + ".runxin";
    public static final String RYBBABY_PACKAGE = PKG_BASE + ".rybbaby";
    public static final String SHYOUYOU_PACKAGE = PKG_BASE + ".shyouyou";
    public static final String SIMO_PACKAGE = PKG_BASE + ".simo";
    public static final String SJTU_PACKAGE = PKG_BASE + ".sjtu";
    public static final String SUNWAH_PACKAGE = PKG_BASE + ".sunwah";
    public static final String SZDS_PACKAGE = PKG_BASE + ".szds";
    public static final String VW_PACKAGE = PKG_BASE + ".vw";
    public static final String WUYUTAI_PACKAGE = PKG_BASE + ".wuyutai";
    public static final String WXY_PACKAGE = PKG_BASE + ".wxy";
    public static final String XMZ_PACKAGE = PKG_BASE + ".xmz";
    public static final String XTE_PACKAGE = PKG_BASE + ".xte";
    public static final String YOUYUE_PACKAGE = PKG_BASE + ".youyue";
    public static final String YYZC_PACKAGE = PKG_BASE + ".yyzc";
    public static final String ZHIDING_PACKAGE = PKG_BASE + ".zhiding";
    public static final String ZIZHU_PACKAGE = PKG_BASE + ".zizhu";
    public static final String ZJ_PACKAGE = PKG_BASE + ".zj";

    /**
     * Looked up on every call, so each getter follows whatever config the application holds at
     * that moment. The application instance must exist before any getter here is used.
     */
    private static BaseConfig config() {
        return MPSApplication.instance().getAppConfig();
    }

    /**
     * Comes from the config object, not from the running Context's package.
     */
    public static String getPackage() {
        return config().getAppPackageName();
    }

    public static String getDomain() {
        return config().getDomain();
    }

    /**
     * The group list builds its URL on this host, while the Q&A search builds its URL on
     * getHostV2.
     */
    public static String getHost() {
        return config().getHost();
    }

    public static String getHostV2() {
        return config().getHostV2();
    }

    public static String getHostV3() {
        return config().getHostV3();
    }

    public static String getCustomHost() {
        return config().getCustomHost();
    }

    /**
     * Screens pass their own TAG, and the wait dialogs later call cancelRequest on the helper
     * returned for that tag.
     */
    public static VolleyRequestHelper getRequestHelper(String tag) {
        return MPSApplication.instance().getAppRequestHelper(tag);
    }

    /** The login token that every request carries. */
    public static String getToken() {
        // Returns an empty string when no token is stored.
        return Preferences.getString(Constants.UserInfo.TOKEN, "");
    }

    /** The user's real name, or the account name when none is stored. */
    public static String getShowName() {
        // For example, with no real name stored and account name "user01", the result is "user01".
        // With both missing, the result is the empty string.
        String realName = Preferences.getString(Constants.UserInfo.REAL_NAME, "");
        return GeneralTools.isEmpty(realName) ? Preferences.getString(Constants.UserInfo.ACCOUNT_NAME, "") : realName;
    }

    /** Set at login from the login reply's open_course. */
    public static boolean isHasOpenClass() {
        // Returns false until login has stored a value.
        return Preferences.getBoolean(Constants.Settings.HAS_OPEN_CLASS, false);
    }

    /**
     * The exam, PDF and video screens mark their content with the user's name (PDFWaterMark), and
     * a given-up exam is reported, so that the exam's give-ups left ("还可放弃N次") count down.
     */
    public static boolean isMIHasWaterMark() {
        // Returns true for every variant. No setting is read.
        return true;
    }

    public static String getWXShareAppID(String packageName) {
        // Returns the same fixed string for any package name. The argument is not read.
        return "YOUR_WX_APP_ID";
    }

    public static String getWXShareAppSecret(String packageName) {
        // Like getWXShareAppID, returns one fixed string whatever package is passed.
        return "YOUR_WX_APP_SECRET";
    }

    public static String getTencetUpdateKey() {
        // Returns a fixed string. No variant or preference is read.
        return "YOUR_BUGLY_APP_ID";
    }
}
