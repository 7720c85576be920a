/*
 * Helps the login flow in two ways: it offers to put an app shortcut on the home screen, and it
 * copies a login response into stored preferences or removes that data again on logout.
 * doShortcutAlert shows a two-button dialog whose confirm button dismisses it and then calls
 * doShortcut, which sends the launcher broadcast. saveUserInfoOnLoginSuccessed reads fields from
 * the response JSON, turns missing or "null" text into empty strings, and writes each one under a
 * preference key; clearUserInfoOnLogoutSuccessed removes most of those keys. The two methods share
 * only the key names, so a key renamed in one must be renamed in the other.
 */
package com.ralrano.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录协助类，提供一些方法接口
 */
public class LoginTools {

    /**
     * Action string of the launcher broadcast that asks the home screen to add a shortcut;
     * doShortcut builds its intent with it.
     */
    private static final String CREATE_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Shows a confirm/cancel dialog built from string resources. Only the confirm button does
     * work: it dismisses the dialog first and then sends the shortcut broadcast through
     * doShortcut. The cancel button gets no listener. The listener captures the context, so that
     * context must still be usable when the user taps confirm.
     */
    public static void doShortcutAlert(final Context context) {
        final MPSAlert2BDialog.Builder shortcutAlertDialog = new MPSAlert2BDialog.Builder(context);
        shortcutAlertDialog.setTitle(R.string.alert_title);
        shortcutAlertDialog.setMessage(R.string.shortcut);
        shortcutAlertDialog.setOnPositiveClickListener(R.string.confirm_exitdialog, new MPSAlertInterface.PositiveClickListener() {
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                doShortcut(context);
            }
        });

        shortcutAlertDialog.setOnNegativeClickListener(R.string.cancle_exitdialog, null);
        shortcutAlertDialog.create().show();

    }

    /**
     * Packs four things into one broadcast: the icon, the app name from resources, a no-duplicate
     * flag and the app's own launch intent. The shortcut opens whatever getLaunchIntentForPackage
     * returns for this package.
     */
    private static void doShortcut(Context context) {
        Intent shortcut = new Intent(CREATE_SHORTCUT_ACTION);
        // 指定图片
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, com.ralrano.phone.dayu.R.drawable.ic_launcher);
        // The icon is taken from the com.ralrano.phone.dayu.R class while the name comes from
        // ralrano.core.R, so both resource classes must be present in the build.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

        // 不允许重复创建
        shortcut.putExtra("duplicate", false);

        // 指定快捷方式所激活的程序
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // the extra is then null.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 发送广播
        context.sendBroadcast(shortcut);

    }

    /**
     * 登录成功需要保存的本地信息
     */
    public static void saveUserInfoOnLoginSuccessed(JSONObject loginResult, String usernaem, String password, String domain, boolean isJudgeToken) {
        // A null response writes nothing. Everything else runs inside one try whose catch is
        // empty, so an exception part way through skips every write after it. When isJudgeToken is
        // true, the open course flag, token, res_domain, last access time and group flag are not
        // written, so whatever those keys held before stays.
        if (loginResult != null) {
            try {

                // The username, domain and masked password are stored as passed in, with no empty
                // or "null" check, unlike the response fields below.
                Preferences.putString("username", usernaem);
                // Only the length is kept (the profile shows a '*' for each letter), not the password.
                Preferences.putString("password", password == null ? null : password.replaceAll(".", "*"));
                Preferences.putString("domain", domain);

                // company_id is stored exactly as optString returns it, with no "null" check; a
                // missing key yields an empty string.
                Preferences.putString("company_id", loginResult.optString("company_id"));
                String company_name = loginResult.optString("company_name");
                // Each text field below follows the same rule: optString gives an empty string for
                // a missing key and the text "null" for a JSON null, and both become "" before
                // storing. Example: {"company_name":null} stores "", while {"company_name":"Dept
                // A"} stores "Dept A".
                if (GeneralTools.isEmpty(company_name) || "null".equals(company_name)) {
                    company_name = "";
                }
                Preferences.putString("company_name", company_name);

                // 保存开放课堂的状态，判断逻辑在此处，显示直接调用
                if (!isJudgeToken) {
                    // optBoolean gives false when the key is missing, so has_open_class is then
                    // turned off.
                    boolean isopen = loginResult.optBoolean("open_course");
                    Preferences.putBoolean("has_open_class", isopen);

                }

                if (!isJudgeToken) {
                    // An empty or "null" token is stored as "", which replaces any token saved by
                    // an earlier login.
                    String use_groups = loginResult.optString("token");
                    if (GeneralTools.isEmpty(use_groups) || "null".equals(use_groups)) {
                        use_groups = "";
                    }
                    Preferences.putString("token", use_groups);
                }

                if (!isJudgeToken) {
                    String resDomain = loginResult.optString("res_domain");
                    if (GeneralTools.isEmpty(resDomain) || "null".equals(resDomain)) {
                        // Unlike the other fields, a missing res_domain does not become empty. It
                        // falls back to a fixed default host, so the value written here is never
                        // empty.
                        resDomain = "resources.example";
                    }
                    Preferences.putString("res_domain", resDomain);
                }

                String u_id = loginResult.optString("u_id");
                if (GeneralTools.isEmpty(u_id) || "null".equals(u_id)) {
                    u_id = "";
                }
                Preferences.putString("u_id", u_id);

                String ue_id = loginResult.optString("ue_id");
                if (GeneralTools.isEmpty(ue_id) || "null".equals(ue_id)) {
                    ue_id = "";
                }
                Preferences.putString("ue_id", ue_id);

                String accountname = loginResult.optString("account_name");
                if (GeneralTools.isEmpty(accountname) || "null".equals(accountname)) {
                    accountname = "";
                }
                Preferences.putString("account_name", accountname);

                String roletname = loginResult.optString("role_name");
                if (GeneralTools.isEmpty(roletname) || "null".equals(roletname)) {
                    roletname = "";
                }
                Preferences.putString("role_name", roletname);

                // 记录上次访问的时间
                if (!isJudgeToken) {
                    // On a full login this replaces the stored last access time; with isJudgeToken
                    // the previous value stays.
                    String lastAccessTime = loginResult.optString("last_access_time");
                    if (GeneralTools.isEmpty(lastAccessTime) || "null".equals(lastAccessTime)) {
                        lastAccessTime = "";
                    }
                    Preferences.putString("last_access_time", lastAccessTime);
                }

                String nichname = loginResult.optString("nick_name");
                if (GeneralTools.isEmpty(nichname) || "null".equals(nichname)) {
                    nichname = "";
                }
                Preferences.putString("nick_name", nichname);

                String real_name = loginResult.optString("real_name");
                if (GeneralTools.isEmpty(real_name) || "null".equals(real_name)) {
                    real_name = "";
                }
                Preferences.putString("real_name", real_name);

                String icon = loginResult.optString("icon");
                if (GeneralTools.isEmpty(icon) || "null".equals(icon)) {
                    icon = "";
                }
                Preferences.putString("icon", icon);

                String phone = loginResult.optString("phone");
                if (GeneralTools.isEmpty(phone) || "null".equals(phone)) {
                    phone = "";
                }
                Preferences.putString("phone", phone);
                
                String org_name = loginResult.optString("org_name");
                if (GeneralTools.isEmpty(org_name) || "null".equals(org_name)) {
                    org_name = "";
                }
                // Stored under user_org_name, not org_name, so readers must use that key; the
                // logout method does not remove it.
                Preferences.putString("user_org_name", org_name);

                String email = loginResult.optString("email");
                if (GeneralTools.isEmpty(email) || "null".equals(email)) {
                    email = "";
                }
                Preferences.putString("email", email);

                String province = loginResult.optString("province");
                if (GeneralTools.isEmpty(province) || "null".equals(province)) {
                    province = "";
                }
                Preferences.putString("province", province);

                // can_plan becomes true as soon as any entry equals "mobiletask". Each earlier
                // non-matching entry writes false first, and the true then overwrites it. Example:
                // ["exam","mobiletask"] writes false, then true. An empty array writes nothing, so
                // the previous value stays.
                JSONArray can_plan = loginResult.optJSONArray("learner_permissions");

                if (can_plan != null) {

                    for (int i = 0; i < can_plan.length(); i++) {
                        String per = can_plan.optString(i);
                        if ("mobiletask".equals(per)) {
                            Preferences.putBoolean("can_plan", true);
                            break;
                        } else {
                            Preferences.putBoolean("can_plan", false);
                        }
                    }
                } else {
                    // A missing learner_permissions, or one that is not an array, turns the flag
                    // off, since optJSONArray then returns null.
                    Preferences.putBoolean("can_plan", false);
                }

                String city = loginResult.optString("city");
                if (GeneralTools.isEmpty(city) || "null".equals(city)) {
                    city = "";
                }
                Preferences.putString("city", city);

                String gender = loginResult.optString("gender");
                if (GeneralTools.isEmpty(gender) || "null".equals(gender)) {
                    gender = "";
                }
                Preferences.putString("gender", gender);

                String role = loginResult.optString("role");
                if (GeneralTools.isEmpty(role) || "null".equals(role)) {
                    role = "";
                }
                Preferences.putString("role", role);

                // 课程分组权限
                if (!isJudgeToken) {
                    // The response's use_groups flag is stored under ask_selectorg_permisson, and
                    // defaults to false when the key is missing.
                    boolean use_groups = loginResult.optBoolean("use_groups", false);
                    Preferences.putBoolean("ask_selectorg_permisson", use_groups);
                }

                // 公司标记
                int company_flag = loginResult.optInt("company_flag", 0);
                // 是否为管理员
                boolean admin = loginResult.optBoolean("admin", false);

                // optInt gives 0 and optBoolean gives false when their keys are missing, so an
                // account without these fields is stored as a non-admin with flag 0.
                Preferences.putBoolean("admin", admin);
                Preferences.putInt("company_flag", company_flag);

                // Quick start is stored as true only for an admin whose company_flag is 1.
                // Example: admin true with flag 1 stores true; admin true with flag 2, or admin
                // false with flag 1, stores false.
                Preferences.putBoolean("has_quickstart", admin && company_flag == 1 ? true : false);

                // 管理员的权限
                JSONArray permissions = loginResult.optJSONArray("permissions");
                if (permissions != null) {
                    // The array is copied into a map keyed by position so that each check below
                    // can test membership with containsValue; duplicates and order of entries do
                    // not matter.
                    HashMap<Integer, String> prArray = new HashMap<Integer, String>();

                    boolean isHasAdmin = false;
                    for (int i = 0; i < permissions.length(); i++) {
                        prArray.put(i, permissions.getString(i));
                    }

                    // Each permission name below maps to one flag, which is written true or false
                    // every time, so while the array is present a flag from an earlier login is
                    // always overwritten. Every match except dashboard also sets isHasAdmin.
                    if (prArray.containsValue("plan")) {
                        Preferences.putBoolean("creat_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("creat_permisson", false);
                    }

                    if (prArray.containsValue("course")) {
                        Preferences.putBoolean("creat_course_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("creat_course_permisson", false);
                    }
                    if (prArray.containsValue("notice")) {
                        Preferences.putBoolean("creat_notice_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("creat_notice_permisson", false);
                    }

                    if (prArray.containsValue("survey")) {
                        Preferences.putBoolean("creat_survey_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("creat_survey_permisson", false);
                    }
                    if (prArray.containsValue("exam")) {
                        Preferences.putBoolean("creat_exam_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("creat_exam_permisson", false);
                    }
                    if (prArray.containsValue("mobiletask")) {
                        Preferences.putBoolean("creat_mobiletask_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("creat_mobiletask_permisson", false);
                    }
                    if (prArray.containsValue("lightapp")) {
                        Preferences.putBoolean("creat_lightapp_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("creat_lightapp_permisson", false);
                    }
                    if (prArray.containsValue("report")) {
                        Preferences.putBoolean("check_repord_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("check_repord_permisson", false);
                    }
                    if (prArray.containsValue("plane")) {
                        Preferences.putBoolean("check_question_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("check_question_permisson", false);
                    }

                    if (prArray.containsValue("material")) {
                        Preferences.putBoolean("check_material_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("check_material_permisson", false);
                    }

                    // The member-view flag is true if any of the four user permissions is present,
                    // so holding only delete_user still grants viewing. The three flags after it
                    // each test one of those names alone.
                    if (prArray.containsValue("check_user") || prArray.containsValue("update_user") || prArray.containsValue("add_user")
                            || prArray.containsValue("delete_user")) {
                        Preferences.putBoolean("check_member_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("check_member_permisson", false);
                    }
                    if (prArray.containsValue("update_user")) {
                        Preferences.putBoolean("update_member_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("update_member_permisson", false);
                    }
                    if (prArray.containsValue("add_user")) {
                        Preferences.putBoolean("add_member_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("add_member_permisson", false);
                    }
                    if (prArray.containsValue("delete_user")) {
                        Preferences.putBoolean("delete_member_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("delete_member_permisson", false);
                    }
                    if (prArray.containsValue("group")) {
                        Preferences.putBoolean("check_group_permisson", true);
                        isHasAdmin = true;
                    } else {
                        Preferences.putBoolean("check_group_permisson", false);
                    }

                    // dashboard sets its own flag but leaves isHasAdmin unchanged, so a list
                    // holding only dashboard stores admin_permisson as false.
                    if (prArray.containsValue("dashboard")) {

                        Preferences.putBoolean("check_dashboard_permisson", true);
                    } else {
                        Preferences.putBoolean("check_dashboard_permisson", false);

                    }

                    // True when at least one check above other than dashboard matched. If
                    // permissions is absent, this flag and all the flags above keep their earlier
                    // values.
                    Preferences.putBoolean("admin_permisson", isHasAdmin);
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * 退出登录需要清除的本地信息
     */
    public static void clearUserInfoOnLogoutSuccessed() {
        // All the removals are chained on one editor and end with a single commit. username,
        // res_domain, last_access_time, can_plan, user_org_name and ask_selectorg_permisson are
        // not in the list, so they stay stored after logout. An exception in the chain skips
        // setting is_first_login, since the catch does nothing.
        try {

            Preferences.getEditor().remove("password").remove("domain").remove("company_id")
                    .remove("company_name").remove("token").remove("u_id").remove("ue_id")
                    .remove("account_name").remove("role_name").remove("nick_name").remove("real_name")
                    .remove("icon").remove("phone").remove("email").remove("province")
                    .remove("city").remove("gender").remove("role").remove("admin")
                    .remove("company_flag").remove("has_quickstart").remove("admin_permisson")
                    .remove("creat_permisson").remove("creat_course_permisson").remove("creat_notice_permisson")
                    .remove("creat_survey_permisson").remove("creat_exam_permisson")
                    .remove("creat_mobiletask_permisson").remove("creat_lightapp_permisson").remove("check_repord_permisson")
                    .remove("check_question_permisson").remove("check_material_permisson")

                    .remove("check_member_permisson").remove("add_member_permisson")
                    .remove("update_member_permisson").remove("delete_member_permisson").remove("check_group_permisson")
                    .remove("check_dashboard_permisson").remove("has_open_class").commit();
            Preferences.putBoolean("is_first_login", true);

        } catch (Exception e) {

        }

    }
}
