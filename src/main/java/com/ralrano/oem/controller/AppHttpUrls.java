/*
 * Central table of server endpoint strings for the app's HTTP calls. Most are paths relative to a
 * host, which callers must put in front themselves. Three are full absolute addresses. Three
 * others already include a host read from AppConfig when this class is initialized. Many end in
 * '=' or '?', so the caller appends an id, category, search text or query string directly. Fields
 * holding only a string literal are compile-time constants that Java copies into every class
 * reading them, so an edit reaches a caller only once that caller is recompiled.
 */
package com.ralrano.oem.controller;

public class AppHttpUrls {

	/**
	 * Login and logout are relative like most paths here, unlike the register and forgot-password
	 * URLs below that already carry a host.
	 */
	public static final String URL_LOGIN = "user/login/";
	public static final String URL_LOGOUT = "user/logout/";

	// 注册链接
	public static final String URL_REGISTER_SUBMIT = AppConfig.getHost()
			+ "user/user-register/";
	/**
	 * AppConfig.getHost() is evaluated once, when this class is first initialized. If it later
	 * returns a different host, this field and URL_REGISTER_SUBMIT keep the old one.
	 * URL_WIWJ_REGISTER_SUBMIT behaves the same way with getCustomHost().
	 */
	public static final String URL_FORGET_PASSWORD = AppConfig.getHost()
			+ "user/forgetpwd/";

	// 当前生效的任务 即自己可以见到的任务
	public static final String URL_TASK = "notification/learner/usertask/ongoing-plan/?is_message=2&count=6";
	// 任务的消息
	public static final String URL_TASK_MSG = "notification/learner/usertask/ongoing-plan/?is_message=1&count=6";
	// 历史消息的任务
	public static final String URL_HISTORY = "notification/learner/usertask/ongoing-plan/?status=2&count=8&order=-last_update_time&cat_id=";

	// app后台的任务
	public static final String URL_GET_MOBILETASK_RECORD = "notification/task/?child_content_type=mobiletask&content_type=plan&order=-start_time";
	// 调查问卷
	public static final String URL_GET_SURVEY_RECORD = "notification/task/?child_content_type=survey&content_type=plan&order=-start_time";
	// 自定义任务
	public static final String URL_GET_NOTICE_RECORD = "notification/task/?child_content_type=notice&content_type=plan&order=-start_time";
	// 课的任务
	public static final String URL_GET_COURSE_RECORD = "notification/task/?child_content_type=course&content_type=plan&order=-start_time";
	// 全部任务记录
	public static final String URL_GET_ALL_RECORD = "notification/task/?content_type=plan&order=-start_time";

	/**
	 * Same query as URL_GET_MOBILETASK_RECORD without the start_time ordering, with its parameters
	 * written in another order.
	 */
	public static final String URL_PLAN_TASK = "notification/task/?content_type=plan&child_content_type=mobiletask"; // 任务首页
																														// 任务列表
	public static final String URL_PLAN_TASK_DETAIL = "notification/mobiletaskdetail/"; // 详情收藏分享Url拼接

	// 插入设备信息
	public static final String URL_DEVICE_REPORT = "notification/client/";// 插入设备信息

	// 调查
	public static final String URL_SINGLE_TASK = "notification/learner/usertask/ongoing-plan/";

	// 问卷调查上传
	public static final String URL_SUBMIT_RATIO = "notification/user-task/";
	// 更新消息条数
	public static final String URL_TASK_COUNT = "notification/learner/homepage/info/new/";
	// 提交资料
	public static final String URL_SUBMIT_MATERIAL = "material/";
	// 获取token
	public static final String URL_QINIU_TOKEN = "util/uptoken/";

	// 获取新闻首页的顶部
	public static final String URL_NEWS_HEAD = "news/mobile/?is_headliner=1&count=5";
	// 新闻类型
	public static final String URL_NEWS_CATEGORY = "course/category/?content_type=news&count=1000";
	// 新闻的数据
	public static final String URL_NEWS_LIST = "news/mobile/?order=-create_time&category=";
	// 新闻详情
	public static final String URL_NEWS_DETAIL = "news/";

	// 获取planTask的fragment的课程分类
	public static final String URL_TASK_CATEGORY = "course/category/?content_type=plan&count=1000";
	/**
	 * Differs from URL_TASK_CATEGORY only by the extra new/ path segment; both ask for up to 1000
	 * categories in a single request.
	 */
	public static final String URL_TASK_CATEGORY_NEW = "course/category/new/?content_type=plan&count=1000";
	// 获取二次提交
	public static final String URL_SUBMIT_PLANTASK_STEP1 = "material/";
	// 计划订阅取消
	public static final String URL_GOOD_PLANTASK = "mobile/learner/mobiletask/";
	// 收藏点击取消收藏
	public static final String URL_TASK_COLLECTION_CLICK = "notification/learner/usertask/collection/plan/";
	// 收藏
	public static final String URL_TASK_COLLECTION = "notification/learner/usertask/collection/plan/?count=6";

	// mobiletask的请求
	// step one 创建一个计划任务 返回mobiletask的id
	public static final String URL_CREATE_PLANTASK_STEP1 = "mobile/mobiletask/";

	// step two 上传计划任务封面返回plane的id
	public static final String URL_CREATE_PLANTASK_STEP2 = "course/plan/";

	// step three 发布计划 使计划和mobiletask关联起来并返回任务id
	public static final String URL_CREATE_PLANTASK_STEP3 = "notification/task/";

	// step four 最后发送计划
	public static final String URL_CREATE_PLANTASK_STEP4 = "notification/task/send/";

	// 评论
	public static final String URL_PLANTASK_COMMENT = "mobile/mobiletaskworkreview/";

	/**
	 * The e-mail or phone text is appended right after '=' and nothing here encodes it, so any URL
	 * encoding falls to the caller.
	 */
	public static final String URL_EMAIL_HAS_EXISTED = "user/userex/check/?email="; // e-mail是否存在
	public static final String URL_PHONE_HAS_EXISTED = "user/userex/check/?phone="; // phone是否存在
	public static final String URL_QUICK_REGISTER = "user/register/trial/"; // 快速注册
	public static final String URL_GET_PASSWD = "user/resetpasswd/"; // 找回密码
	public static final String URL_GET_PASSWD_EX = "user/resetpasswd/ex/"; // 通过通知中心重置密码

	// 获得学分
	public static final String URL_GEI_INFO = "statistic/points/";
	/**
	 * The start value is appended after 'start=', while URL_GEI_INFO takes no query at all.
	 */
	public static final String URL_GEI_GRAPH = "statistic/tei/?start=";

	public static final String URL_CHANGE_PASSWORD = "user/new-password/";

	// 管理看板
	public static final String URL_DASHBOARD = "statistic/boss-dashboard/";
	// 看板中的服务电话
	public static final String URL_DASHBOARD_GET_PHONE = "company/profile/?service_phone";

	// 班级管理
	public static final String URL_CHANGE_HEAD = "user/userex/";
	/**
	 * Groups come 10 per request, while the member search below returns 15 per request and expects
	 * the search text appended after 's='.
	 */
	public static final String URL_GET_GROUPS = "user/group/?count=10";
	public static final String URL_NEW_GET_GROUP_MEMBERS = "user/account/search/?role=1&org=1&count=15&s=";
	/**
	 * The group id is appended after 'group=' to list that group's members.
	 */
	public static final String URL_GET_GROUP_MEMBERS = "user/info/?group="; // 根据groupId
																			// 请求出组内所有成员
	public static final String URL_NEW_GET_MEMBERS = "user/account/search/?count=15&org=1&role=1";
	/**
	 * Shares the user/account/quickstart/ path with URL_NEW_INVITE_MEMBER and URL_ADD_MEMBER,
	 * adding only count=50 for reading.
	 */
	public static final String URL_GET_MEMBERS = "user/account/quickstart/?count=50"; // 获得成员的相关信息
	public static final String URL_NEW_DELETE_MEMBER = "user/group/removeusers/";
	public static final String URL_DELETE_MEMBER = "user/bulkdeleteusers/"; // 删除成员
	public static final String URL_INVITE_MEMBER = "user/invite/"; // 邀请成员
	public static final String URL_NEW_INVITE_MEMBER = "user/account/quickstart/";
	public static final String URL_NEW_INVITE_MEMBER_GET_ATTRS = "user/attribute/?sys=2&count=20";
	public static final String URL_DELETE_GROUP = "user/bulkdeletegroups/"; // 删除班级
	public static final String URL_CHANGE_EMAIL_OR_PHONE = "user/account/flat/"; // 修改邮箱或手机号
	public static final String URL_ADD_GROUP = "user/group/"; // 添加班级
	// 向班级添加成员
	public static final String URL_ADD_MEMBERS_TO_GROUP = "user/group/addusers/";
	public static final String URL_GET_USER_EDIT_DATA = "user/attribute/user_modifible/";
	/**
	 * A count of 100000 with create_time ordering asks for every account-role row in one request
	 * instead of paging.
	 */
	public static final String URL_GET_MEMBER_ID = "user/account-role/?count=100000&order=create_time";
	public static final String URL_CHANGE_MEMBER_PERMISSION = "user/role/change/";

	// 活动行动---------------开始
	public static final String SHUNFENG_URL_TASK_COUNT = "notification/shunfeng/learner/homepage/info/";
	/**
	 * The category id is appended after 'cat_id='; the notice variant below differs only by the
	 * youhuo path segment.
	 */
	public static final String SHUNFENG_URL_TASK = "notification/shunfeng/learner/usertask/ongoing-plan/?count=6&cat_id=";
	public static final String SHUNFENG_URL_NOTICE = "notification/shunfeng/youhuo/learner/usertask/ongoing-plan/?count=6&cat_id=";
	/**
	 * count=100000000 requests every category in a single response, and the notice category URL
	 * below does the same.
	 */
	public static final String URL_SHUNFENG_TASK_CATEGORY = "course/shunfeng/plan/category/?content_type=plan&count=100000000";
	public static final String URL_SHUNFENG_NOTICE_TASK_CATEGORY = "course/shunfeng/plan/youhuo/category/?content_type=plan&count=100000000";

	// 活动行动 ------------结束

	// 新闻评论和点赞
	public static final String URL_NEWS_COMMENT = "news/comment/?news=";
	public static final String URL_NEWS_PRAISE = "news/praise/";

	// 行动通知
	public static final String URL_ACTION_NOTICE = "survey/notice/";
	/**
	 * Ends with a bare '?', so the caller supplies the whole query string, whereas the add-comment
	 * URL below already opens it with 'task='.
	 */
	public static final String URL_ACT_NOTICE_GET_COMMENT = "survey/notice/comment/?";
	public static final String URL_ACT_NOTICE_ADD_COMMENT = "survey/notice/comment/?task=";
	public static final String URL_ACT_NOTICE_PRAISE = "survey/notice/praise/";

	/**
	 * Ends in '?' so the caller appends the share parameters; the data for the shared page comes
	 * from the dashboard URL with share=1 below.
	 */
	public static final String URL_QUICK_START_SHARE_LINK = "wechat/share/user-share.html?";
	public static final String URL_QUICK_START_SHARE = "statistic/dashboard/?share=1";
	// 创建一个自己的扫码页面
	public static final String URL_SHARE_LINK = "wechat/share/";
	/**
	 * These and the enter-room URL further down are absolute, so prefixing them with the app host
	 * would produce an invalid address.
	 */
	public static final String URL_POST_SCANL_RESULT = "http://qr.vendor.example/scan-login";
	public static final String URL_POST_SCANL_RESULT_1 = "http://qr.vendor.example/browser-status";

	public static final String URL_TASK_OUTLINE = "course/";
	
	// 晒作业
	public static final String URL_RECORD_CONTENT = "notification/task/new/";
	// 详情页提交作业
	public static final String URL_SUBMIT_PLANTASK_STEP2 = "mobile/mobiletaskwork/";
	// 记录列表
	public static final String URL_RECORD_DETAIL = "notification/task/process/detail/new/?task_id=";

	// 超级管理员导出
	public static final String URL_SUPER_EXPORT_REPORT = "notification/task/process/export/";

	// 获取部门
	public static final String URL_PLAN_GROUPS = "user/groupex/?count=100000";
	// 搜索部门
	public static final String URL_SEARCH_GROUPS = "user/group/?count=15&q=";
	/**
	 * Members come 20 per request; the variant below is identical apart from adding social=1.
	 */
	public static final String URL_GET_GROUP = "user/groupex/user/?count=20";
	public static final String URL_GET_GROUP_XIAOMI = "user/groupex/user/?social=1&count=20";
	public static final String URL_ADD_GROUP_MEMBERS = "user/group/bulkupdate/";

	// 创建新分类
	public static final String URL_ADD_CATEGORY = "course/category/";
	// 搜索成员
	public static final String URL_SEARCH_MEMBERS = "user/account/search/?count=15&role=1&org=1&s=";

	// 管理员创建注册用户
	public static final String URL_ADD_MEMBER = "user/account/quickstart/";

	// eclass进入课堂地址
	public static final String URL_ECLASS_ENTER_ROOM = "http://eclassapi1.qiancloud.com/room/enterroom";
	// eclass获取key
	public static final String URL_ECLASS_KEY = "livecourse/key/";

	// 学习轨迹--------------开始
	public static final String URL_TASK_AUTO_PUBLISH = "notification/task/quick-publish-auto/";

	public static final String URL_GET_MAVEN = "social/plane/subject/";
	// 学习轨迹--------------结束

	// 定制注册
	public static final String URL_WIWJ_REGISTER_SUBMIT = AppConfig
			.getCustomHost() + "user/5i5j/user-register/";

	// 计划任务的一键发布
	public static final String URL_TASK_PUBLISH = "notification/task/quick-publish/";

	/**
	 * All three share the social/plane/ prefix, and the reply endpoint nests under the relation/
	 * path.
	 */
	public static final String URL_ZHILIAO_FIND = "social/plane/";
	public static final String URL_ZHILIAO_MINE = "social/plane/relation/";
	public static final String URL_ZHILIAO_MINE_REPLY = "social/plane/relation/new-message/";

	// 专项考试
	public static final String URL_SPECIAL_EXAM_LIST = "massive_exam/learner/exam_task/list/";

	// 素材接口
	public static final String URL_MATRIAL_VIDEO = "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=1";
	/**
	 * Each material URL fetches page 1 of 10 items with status 0, sorted on create_time. They
	 * differ only in the category value. The mobiletask one filters on product_line=2 and sets no
	 * category.
	 */
	public static final String URL_MATRIAL_HTML = "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=5";
	public static final String URL_MATRIAL_PDF = "material/?count=10&page=1&status=0&order=-create_time&product_line=0&category=4";
	public static final String URL_MATRIAL_MOBILETASK = "material/?count=10&page=1&status=0&order=-create_time&product_line=2";
}
