/*
 * Shared constants: preference keys, extra keys, activity request codes, kind and module numbers,
 * and storage paths under the device's external storage root. Nested interfaces group the keys by
 * feature, and their fields are implicitly public static final. Most values are fixed literals.
 * The path fields and EXAM_SURVEY_CACHE_KEY are computed once, when the class is first loaded, so
 * AppConfig and Preferences must be usable by then.
 */
package com.ralrano.persistence;

import android.os.Environment;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.Preferences;

public class Constants {
    public static final String KEY_TRIM = "gikoo@2013";
    /**
     * Resolved once at class load from the primary external storage root, so every path below is
     * fixed for the life of the process.
     */
    public static final String SDCARD_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    /**
     * Plain concatenation onto the root, e.g. /storage/emulated/0 gives
     * /storage/emulated/0/RalraNo/; the trailing slash lets callers append a file name directly.
     */
    public static final String GIKOO_PUBLIC_DIR = SDCARD_DIR + "/RalraNo/";
    /**
     * Follows the Android per-app external files layout Android/data/<package>/files/, with the
     * package name taken from AppConfig when this class loads.
     */
    public static final String GIKOO_PRIVATE_DIR = SDCARD_DIR
            + "/Android/data/" + AppConfig.getPackage() + "/files/";

    public static final String APP_VERSION_CODE = "app_version_code";
    // 学习计划是否还可以继续加载学习
    public static final String HAS_MORE_PLANTASK = "has_more_plantask";

    // 考试或调研处理过的数据缓存
    public static String EXAM_SURVEY_CACHE_KEY = "gk_exam_or_survey_cache_"
            + Preferences.getString(UserInfo.UE_ID, "");
    /**
     * Two separate keys, so the first-start state of each screen is stored and cleared on its own.
     */
    public static final String IS_FIRST_START_SUPER = "is_first_start_super";
    public static final String IS_FIRST_START_MAIN = "is_first_start_main";

    // ####################需登录相关######################
    public static final String DO_TOKEN_EXPIRED = "do_token_expired";
    public static final String IS_FIRST_LOGIN = "is_first_login";
    // ################帮助引导################
    public static final String SHOW_SHORTCUT_ALERT = "show_shortcut_alert";
    public static final String QA_TAB_DATA = "qa_tab_data";

    /**
     * Every request code is an offset from this base, so changing it shifts all of them together;
     * ZXING is 0 + 1 = 1 and DES is 0 + 8 = 8, and distinct values let a result handler tell
     * callers apart.
     */
    public static final int MENU_REQUEST_CODE = 0;
    public static final int ZXING_REQUEST_CODE = MENU_REQUEST_CODE + 1;
    public static final int VIDEO_REQUEST_CODE = MENU_REQUEST_CODE + 2;
    public static final int PDF_REQUEST_CODE = MENU_REQUEST_CODE + 3;
    public static final int MATRIAL_REQUEST_CODE = MENU_REQUEST_CODE + 4;
    public static final int PLANTASK_REQUEST_CODE = MENU_REQUEST_CODE + 5;
    public static final int TYPE_REQUEST_CODE = MENU_REQUEST_CODE + 6;
    public static final int TITLE_REQUEST_CODE = MENU_REQUEST_CODE + 7;
    public static final int DES_REQUEST_CODE = MENU_REQUEST_CODE + 8;
    public static final int ADD_MEMBER_REQUEST_CODE = MENU_REQUEST_CODE + 9;
    /**
     * The offsets jump from 9 to 16 here, so a code added between ADD_MEMBER and APPEND_MEMBER
     * must use 10 to 15 to stay distinct.
     */
    public static final int APPEND_MEMBER_REQUEST_CODE = MENU_REQUEST_CODE + 16;
    public static final int PUBLISH_SUCCESS_REQUEST_CODE = MENU_REQUEST_CODE + 17;

    /**
     * Continues the same numbering at 18, so it cannot collide with the request codes above when
     * handled in the same place.
     */
    public static final int QUICK_LOGIN_SUCCESS = MENU_REQUEST_CODE + 18;

    /**
     * USER, GROUP and PLANTASK run from 0 to 2; NONE is -1, so it never equals a real kind.
     */
    public static final int USER = 0;
    public static final int GROUP = 1;
    public static final int PLANTASK = 2;
    public static final int NONE = -1;

    /**
     * HTML is 3, not 2, so compare against these constants rather than assuming a contiguous
     * range.
     */
    public static final int VIDEO = 0;
    public static final int PDF = 1;
    public static final int HTML = 3;

    /**
     * The explicit public static final on some lines adds nothing, because interface fields are
     * constants already.
     */
    public interface Addition {

        String SERVICE_ITEM = "service_item";
        String COURSE_NAME = "course_name";

        // 考试分享
        String EXAM_SCORE = "exam_score";
        String EXAM_TYPE = "exam_type";
        /**
         * The stored key is usertask_id, which is not built from the constant's name, so other
         * code must go through this constant.
         */
        String EXAM_TASK_ID = "usertask_id";
        String EXAM_ID = "exam_id";
        String EXAM_TIME = "exam_time";
        String EXAM_RESULT = "exam_result";
        String EXAM_IF_PASSED = "exam_if_passed";
        /**
         * Same value as Video.TASK_ID, so either constant reads and writes the same key.
         */
        String TASK_ID = "task_id";

        // 视频课程回放
        String LIVE_COURSE_ID = "live_course_id";
        String LIVE_COURSE_RATIO_FALSE = "live_course_ratio_false";
        String TASK_ROOT_ID = "task_root_id";
        /**
         * Same value as Video.TASK_IS_FIRE, so the two constants are interchangeable.
         */
        String TASK_IS_FIRE = "task_is_fire";
        String PLAYEDTIME = "playedtime";

        // cms视频学习
        public static final String VIDEO_SHARE_ENTITY = "video_share_entity";
        public static final String VIDEO_SHARE_ABLE = "video_share_able";
        public static final String QUESTION_ENTITY = "question_entity";

        // 通用
        String COURSE_ID = "course_id";
        String DESCRIPTION = "description";
        /**
         * An int among string keys; as a compile-time constant it can serve as a switch case
         * label.
         */
        int LOAD_PDF = 0;
        String APPLY_SYSTEM_ID = "apply_system_id";
        String APPLY_FROM_HISTORY = "apply_from_history";
        /**
         * These type tags are matched as exact strings, so the literals here, including their
         * spelling, are what must agree on both sides.
         */
        String TYPE_TEST = "test";
        String TYPE_QUIZ = "quzi";
        String TYPE_SURVEY = "survey";
        String TYPE_ANSWER = "answer";

        String LEFT_SPEND_TIME = "left_spend_time";
        String LEFT_ABANDON_TIME = "left_abandon_time";
        String UPDATE_SLIDER = "update_slider";
        String PREVIEW_TOPIC_NO_ANSWER = "preview_without_answer";
        String CLOSE_OTHER_ACTIVITY = "close_other_activity";
    }

    /**
     * 动作
     */
    public interface Intent {
        /**
         * This nested Intent has the same simple name as android.content.Intent, so a file
         * importing both must qualify one of them.
         */
        public static final String DATA = "data";
        public static final String DATA2 = "data2";
    }

    // 视频
    public interface Video {
        public static final String LOCAL = "local";
        public static final String NETWORK = "network";
        public static final String COLLECT = "collect_json";
        public static final String VIDEO_URL = "video_url";
        public static final String SHARE_ABLE = "share_able";
        public static final String CURRENT_RATIO = "current_ratio";
        public static final String UPDATE_RATIO_ABLE = "update_ratio_able";
        /**
         * Shares task_is_fire with Addition.TASK_IS_FIRE, and TASK_ID below shares task_id with
         * Addition.TASK_ID, so a value stored under one can be read with the other.
         */
        public static final String TASK_IS_FIRE = "task_is_fire";
        public static final String TASK_ID = "task_id";
        public static final String USER_TASK_ID = "user_task_id";
        public static final String NOTICE_ID = "notice_id";
        /**
         * The key is just title, so in a shared bundle or preference file it clashes with any
         * other entry stored under title.
         */
        public static final String SERIESTITLE = "title";
        public static final String PLAY_TYPE = "play_type";
        public static final String IS_ONLY_MP3 = "only_mp3";
        public static final String BIG_COVER = "big_cover";
        public static final String SHOULD_ENCRYPT_VIDEO = "should_encrypt_video";
        public static final String SAVE_HISTORY_PLAY = "save_history_play";
    }

    // 资讯
    public interface News {
        public static final String NEWS_ID = "news_id";
        public static final String NEWS_COMMENT_COUNT = "news_comment_count";
        public static final String NEWS_RE_START = "news_re_start";
    }

    // 授权
    public interface Auth {
        public static final String AUTH_CONFIG_VERSION = "auth_config_version";
        public static final String AUTH_CONFIG_PREF_NAME = "auth_config_pref_name";

        // 公司id
        public static final String AUTH_COMPANY_ID = "auth_company_id";
        // 角色id
        public static final String AUTH_ROLE_ID = "auth_role_id";

        // 模块权限,某个模块开启

        public static final String AUTH_COMPANY_TASK = "auth_company_task";
        public static final String AUTH_COMPANY_HISTORY = "auth_company_history";
        public static final String AUTH_COMPANY_NEWS = "auth_company_news";
        public static final String AUTH_COMPANY_ZHILIAO = "auth_company_zhiliao";
        public static final String AUTH_COMPANY_OFFLINE = "auth_company_offline";
        public static final String AUTH_COMPANY_NOTE = "auth_company_note";
        public static final String AUTH_COMPANY_CHAT = "auth_company_chat";
        public static final String AUTH_COMPANY_COURSE = "auth_company_course";

        // 用户模块权限,某个模块启用

        public static final String AUTH_ROLE_TASK = "auth_role_task";
        public static final String AUTH_ROLE_HISTORY = "auth_role_history";
        public static final String AUTH_ROLE_NEWS = "auth_role_news";
        public static final String AUTH_ROLE_ZHILIAO = "auth_role_zhiliao";
        public static final String AUTH_ROLE_OFFLINE = "auth_role_offline";
        public static final String AUTH_ROLE_NOTE = "auth_role_note";
        public static final String AUTH_ROLE_CHAT = "auth_role_chat";
        public static final String AUTH_ROLE_COURSE = "auth_role_course";

    }

    // 模块
    public interface Module {
        /**
         * Numbers 0 to 7 follow the same module order as the AUTH_COMPANY_ and AUTH_ROLE_ keys:
         * task, history, news, zhiliao, offline, note, chat, course.
         */
        public static final int MODULE_TASK = 0;
        public static final int MODULE_HISTORY = 1;
        public static final int MODULE_NEWS = 2;
        public static final int MODULE_ZHILIAO = 3;
        public static final int MODULE_OFFLINE = 4;
        public static final int MODULE_NOTE = 5;
        public static final int MODULE_CHAT = 6;
        public static final int MODULE_COURSE = 7;
    }

    public interface Category {
        /**
         * Numbering starts at 1, unlike Module and Theme, which start at 0, so 0 is not a valid
         * category here.
         */
        public static final int CATEGORY_VIDEO = 1;
        public static final int CATEGORY_AUDIO = 2;
        public static final int CATEGORY_PICTURE = 3;
        public static final int CATEGAORY_PDF = 4;
    }

    /**
     * 用户设置信息
     */
    public interface Settings {
        public static final String THEME_ID = "theme_id";
        public static final String CAN_DOWNLOAD = "can_download";
        public static final String CAN_PUSH = "can_push";
        /**
         * AlarmsReceiver reads this with a default of true, so reminders are shown unless false
         * has been stored.
         */
        public static final String CAN_ALARM = "can_alarm";// 闹钟有没有
        public static final String HAS_OPEN_CLASS = "has_open_class";
        /**
         * AlarmsReceiver reads this as an int of minutes after midnight, with -1 (its default)
         * meaning that no alarm is set.
         */
        public static final String MY_ALARM_ID = "my_alarm_id";
    }

    /**
     * 主题ID
     */
    public interface Theme {
        public static final int THEME_DEFAULT = 0; // 默认主题
        public static final int THEME_XUANZANG = 1; // 玄奘主题
        public static final int THEME_PURE = 2; // 素雅主题
    }

    /**
     * 用户信息
     */
    public interface UserInfo {
        /**
         * Also read when the class loads to build EXAM_SURVEY_CACHE_KEY: the prefix plus the
         * stored id, or the bare prefix when no id is stored yet. Because that field is not final,
         * code can reassign it when the user changes.
         */
        public static final String UE_ID = "ue_id";// 用户ID
        public static final String COMPANY_ID = "company_id";// 公司ID
        public static final String COMPANYFLAG = "company_flag";// 公司名称标记
        public static final String REAL_NAME = "real_name";// 真实名称
        public static final String PHONE = "phone";// 手机
        public static final String EMAIL = "email";// 邮箱
        public static final String ROLE_ID = "role_id";// 角色id
        public static final String CAN_PLAN = "can_plan";// 是否可以添加学习任务
        public static final String USERNAME = "username";// 用户名
        public static final String PASSWORD = "password";// 密码
        public static final String TOKEN = "token";// 可加签后的token
        public static final String ICON = "icon";// 用户头像图标
        public static final String ADMIN = "admin";// 标识用户是否为超级管理员
        // account_name为登录页记住或修改的账户名字段
        public static final String ACCOUNT_NAME = "account_name";
        public static final String U_ID = "u_id";// 该字段为公司对应公司ID
        public static final String ROLE = "role";// 标识用户是否为管理员
        public static final String HAS_QUICKSTART = "has_quickstart";// 是否有二维码扫描快速登录
        public static final String NICK_NAME = "nick_name";// 昵称
        public static final String PROVINCE = "province";
        public static final String CITY = "city";
        public static final String ROLE_NAME = "role_name";
        public static final String USER_ORG_NAME = "user_org_name";
        public static final String GENDER = "gender";
        public static final String LAST_ACCESS_TIME = "last_access_time";
        public static final String DEVICE_ID = "device_id";
        public static final String KOOKO_ACCESS_TOKEN = "kooko_access_token";
        public static final String DOMAIN = "domain";
        public static final String RES_DOMAIN = "res_domain";// 资源库地址
        public static final String COMPANY_NAME = "company_name";
    }

    // 用户权限
    public interface UserPermisson {
        public static final String ADMIN_PERMISSON = "admin_permisson";// 是否为超级管理员
        /**
         * Constant names and stored strings are spelled differently here (DASHBORD vs dashboard,
         * REPORT vs repord), so lookups must use the constant, never a string rebuilt from its
         * name.
         */
        public static final String CHECK_DASHBORD_PERMISSON = "check_dashboard_permisson";// 是否可以查看DASHBORD
        public static final String CHECK_REPORT_PERMISSON = "check_repord_permisson";// 查看报告权限
        public static final String CHECK_QUESTION_PERMISSON = "check_question_permisson";// 是否可以查看问题
        public static final String CHECK_MEMBER_PERMISSON = "check_member_permisson";// 是否可以查看用户
        public static final String ADD_MEMBER_PERMISSON = "add_member_permisson";// 增加组员权限
        public static final String UPDATE_MEMBER_PERMISSON = "update_member_permisson";// 是否可以更新用户信息
        public static final String DELETE_MEMBER_PERMISSON = "delete_member_permisson";// 是否可以删除用户
        public static final String CHECK_GROUP_PERMISSON = "check_group_permisson";// 是否可以查看群组
        public static final String CHECK_MATERIAL_PERMISSON = "check_material_permisson";// 是否可以查看资料库
        public static final String CREAT_SURVEY_PERMISSON = "creat_survey_permisson";// 是否可以创建调查问卷
        public static final String CREAT_EXAM_PERMISSON = "creat_exam_permisson";// 是否可以创建考试
        public static final String CREAT_NOTICE_PERMISSON = "creat_notice_permisson";// 是否可以创建通知
        public static final String CREAT_PERMISSON = "creat_permisson";
        public static final String CREAT_COURSE_PERMISSON = "creat_course_permisson";// 创建课程权限
        public static final String CREAT_LIGHTAPP_PERMISSON = "creat_lightapp_permisson";
        public static final String CREAT_MOBILETASK_PERMISSON = "creat_mobiletask_permisson";// 可创建移动作业群
        public static final String ASK_SELECTORG_PERMISSON = "ask_selectorg_permisson";// 创建问题是否开放组织选择
    }
}
