/*
 * Collects the analytics event IDs and label strings the client reports, and wraps the
 * MobclickAgent calls that send them. Callers pass an ID constant alone to the two-argument
 * traceEvent, or an ID plus a label constant to the three-argument one. The resume and pause
 * wrappers feed the agent's session timing, so each screen is expected to call them in that order
 * from its own lifecycle callbacks. Errors go out as plain text, and a throwable is turned into a
 * stack-trace string first. getDeviceInfo builds a small JSON string from the telephony and Wi-Fi
 * services, with fallbacks for a missing device ID.
 */
package com.norlavex.client.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Only static members, so nothing here holds per-instance state; the fields are public and not
 * final, so any caller can reassign one and change what every later report sends.
 */
public class TrackUtil {
	/**
	 * The analytics backend only ever receives the string value, so renaming a field is harmless,
	 * but changing its text splits that event's history into a new ID.
	 */
	public static String APP_START = "appStart";

	// 登录模块
	public static String LOGIN_SUCCESS = "login_success";
	public static String LOGIN_FAILED = "login_failed";

	// 部落模块
	public static String TRIBEMODULE_TRIBE_OPERATION = "TribeModule_tribe_operation";
	/**
	 * The tribe IDs come in pairs for join and create, an attempt and a matching success, so the
	 * two counts can be compared as a conversion rate.
	 */
	public static String TRIBEMODULE_TRIBE_JOIN = "TribeModule_tribe_join";
	public static String TRIBEMODULE_TRIBE_JOIN_SUCCESS = "TribeModule_tribe_join_success";
	public static String TRIBEMODULE_TRIBE_CREATE = "TribeModule_tribe_create";
	public static String TRIBEMODULE_TRIBE_CREATE_SUCCESS = "TribeModule_tribe_create_success";
	public static String TRIBEMODULE_TRIBE_TIP_CREATE = "TribeModule_tribe_tip_create";

	// 人脉模块
	public static String NETWORKMODULE_HOME_SEARCH = "NetworkModule_home_search";
	public static String NETWORKMODULE_HOME_CREATE = "NetworkModule_home_create";
	public static String NETWORKMODULE_HOME_QUIT = "NetworkModule_home_quit";

	/**
	 * The _f_match and _f_search suffixes record which screen led to the detail action, so the
	 * same apply, remind or cancel step is counted separately per entry route.
	 */
	public static String NETWORKMODULE_SEARCH_SEARCH = "NetworkModule_search_search";
	public static String NETWORKMODULE_SEARCH_MATCH = "NetworkModule_search_match";
	public static String NETWORKMODULE_SEARCH_MATCH_ITEMCLICK = "NetworkModule_search_match_itemClick";
	public static String NETWORKMODULE_DETAIL_APPLY_F_MATCH = "NetworkModule_detail_apply_f_match";
	public static String NETWORKMODULE_DETAIL_REMIND_F_MATCH = "NetworkModule_detail_remind_f_match";
	public static String NETWORKMODULE_DETAIL_CANCEL_F_MATCH = "NetworkModule_detail_cancel_f_match";
	public static String NETWORKMODULE_SEARCH_SEARCH_CANCEL = "NetworkModule_search_search_cancel";
	public static String NETWORKMODULE_SEARCH_SEARCH_CREATE = "NetworkModule_search_search_create";
	public static String NETWORKMODULE_SEARCH_SEARCH_ITEMCLICK = "NetworkModule_search_search_itemClick";
	public static String NETWORKMODULE_DETAIL_APPLY_F_SEARCH = "NetworkModule_detail_apply_f_search";
	public static String NETWORKMODULE_DETAIL_REMIND_F_SEARCH = "NetworkModule_detail_remind_f_search";
	public static String NETWORKMODULE_DETAIL_CANCEL_F_SEARCH = "NetworkModule_detail_cancel_f_search";

	public static String NETWORKMODULE_CREATE = "NetworkModule_create";

	/**
	 * Each invite channel has an action ID and an _ok ID, and only the contact and phone channels
	 * carry a success event here.
	 */
	public static String NETWORKMODULE_INVITE_QUIT = "NetworkModule_invite_quit";
	public static String NETWORKMODULE_INVITE_WECHAT = "NetworkModule_invite_weChat";
	public static String NETWORKMODULE_INVITE_CONTACT = "NetworkModule_invite_contact";
	public static String NETWORKMODULE_INVITE_PHONE = "NetworkModule_invite_phone";
	public static String NETWORKMODULE_INVITE_CONTACT_OK = "NetworkModule_invite_contact_ok";
	public static String NETWORKMODULE_INVITE_PHONE_OK = "NetworkModule_invite_phone_ok";

	public static String NETWORKMODULE_SIDEBAR_MORE = "NetworkModule_sideBar_more";

	public static String NETWORKMODULE_MY_NETWORK_SEARCH = "NetworkModule_my_network_search";
	public static String NETWORKMODULE_MY_NETWORK_CREATE = "NetworkModule_my_network_create";

	// 注册模块
	public static String REGISTERMODULE_OPEN_WELCOME = "RegisterModule_open_welcome";
	public static String REGISTERMODULE_OPEN_LOGIN = "RegisterModule_open_login";

	public static String REGISTERMODULE_EMAIL_REGISTER = "RegisterModule_email_register";
	public static String REGISTERMODULE_PHONENUMBER_NEXT = "RegisterModule_phoneNumber_next";
	public static String REGISTERMODULE_EMAIL_NEXT = "RegisterModule_email_next";
	public static String REGISTERMODULE_EMAIL_VERIFY = "RegisterModule_email_verify";
	public static String REGISTERMODULE_EMAIL_FAST = "RegisterModule_email_fast";
	public static String REGISTERMODULE_EMAIL_COMMIT = "RegisterModule_email_commit";
	public static String REGISTERMODULE_EMAILREGISTER_SUCCESS = "RegisterModule_emailRegister_success";

	public static String REGISTERMODULE_PHONE_OK = "RegisterModule_phone_ok";
	public static String REGISTERMODULE_VERIFYCODE_NEXT = "RegisterModule_verifyCode_next";
	public static String REGISTERMODULE_PHONEREGISTER_SUCCESS = "RegisterModule_phoneRegister_success";

	public static String REGISTERMODULE_PHONECONFIRM_BACK = "RegisterModule_phoneConfirm_back";
	public static String REGISTERMODULE_VCODEVERIFY_BACK = "RegisterModule_vCodeVerify_back";
	public static String REGISTERMODULE_EMAILCONFIRM_BACK = "RegisterModule_emailConfirm_back";
	public static String REGISTERMODULE_EMAILVERIFY_BACK = "RegisterModule_emailVerify_back";
	public static String REGISTERMODULE_EMAILFAST_BACK = "RegisterModule_emailFast_back";

	// 登陆模块
	public static String LOGINMODULE_LOGIN = "LoginModule_login";
	public static String KD_EVENT_LABEL_INPUT_PASSWORD = "输入密码";
	public static String KD_EVENT_LABEL_LOGIN_EMAIL = "邮箱登录";
	public static String KD_EVENT_LABEL_LOGIN_PHONE = "手机登录";
	/**
	 * This label and KD_EVENT_LABEL_SELECT_GROUP further down hold identical text, so the backend
	 * cannot tell them apart by label alone.
	 */
	public static String KD_EVENT_LABEL_LOGIN_MODULE_LOGIN_LABEL_SELECT_COMPANY = "进入公司";
	public static String KD_EVENT_LABEL_LOGIN_MODULE_LOGIN_LABEL_SELECT_GROUP = "进入群组";
	public static String KD_EVENT_ID_LOGIN_MODULE_LOGIN_LABEL_ENTER_HOME_PAGE = "进入首页";

	public static String LOGINMODULE_FORGETPWD = "LoginModule_forgetPwd";
	public static String KD_EVENT_LABEL_SMS_REST = "短信重置密码";
	public static String KD_EVENT_LABEL_FORGET = "包括忘记密码";
	public static String KD_EVENT_LABEL_CONFIRM_PHONE_NUMBER = "确认手机号码";
	public static String KD_EVENT_LABEL_NO_CAPTCHA_COME = "收不到验证码(上行短信)";
	public static String KD_EVENT_LABEL_SET_PWD = "设置密码";
	public static String KD_EVENT_LABEL_SET_PWD_OK = "重置密码成功";
	public static String KD_EVENT_LABEL_TAP_COMPANY = "点击公司";
	public static String KD_EVENT_LABEL_TAP_GROUP = "点击群组";

	/**
	 * Labels for the third-party login routes; which one is sent is decided at the call site, not
	 * here.
	 */
	public static String LOGINMODULE_OTHERLOGINMETHOD = "LoginModule_otherLoginMethod";
	public static String KD_EVENT_LABEL_OTHER_LOGIN_WEIXIN = "微信登录";
	public static String KD_EVENT_LABEL_OTHER_LOGIN_QQ = "QQ登录";
	public static String KD_EVENT_LABEL_OTHER_LOGIN_SINA = "sina微博登录";

	public static String KD_EVENT_LABEL_SELECT_GROUP = "进入公司";
	public static String KD_EVENT_LABEL_ENTER_GROUP = "进入群组";

	// 注册
	public static String REGISTERMODULE_PHONEREGISTER = "RegisterModule_phoneRegister";
	/**
	 * Free versus invited registration is told apart only by label, under the single
	 * REGISTERMODULE_PHONEREGISTER ID.
	 */
	public static String KD_EVENT_LABEL_FREE_REGISTER = "自由注册";
	public static String KD_EVENT_LABEL_INVITE_REGISTER = "邀请注册";
	public static String KD_EVENT_LABEL_PHONE_REGISTER_OK = "手机号注册成功";
	public static String KD_EVENT_LABEL_UNACCEPT_INVITE = "不接受邀请";
	public static String KD_EVENT_LABEL_CREATE_GROUP = "创建群组(输入群组)";

	// 邀请
	public static String INVITEMODULE_INVITE = "InviteModule_invite";
	/**
	 * The invite labels cover three axes: the entry point, the inviter's role together with
	 * whether audit is needed, and the channel with its success variant.
	 */
	public static String KD_EVENT_LABEL_FROM_HOME = "首页邀请入口";
	public static String KD_EVENT_LABEL_FROM_TRIBE = "部落邀请入口";
	public static String KD_EVENT_LABEL_FROM_COLLEAGUE = "同事邀请入口";
	public static String KD_EVENT_LABEL_TAP_INVITE = "打开邀请功能";
	public static String KD_EVENT_LABEL_INVITE_OK = "成功发出邀请";
	public static String KD_EVENT_LABEL_ADMIN_INVITE = "管理员邀请";
	public static String KD_EVENT_LABEL_GENEAL_USER_INVITE = "普通用户邀请";
	public static String KD_EVENT_LABEL_INVITE_AUDIT = "需要审核";
	public static String KD_EVENT_LABEL_INVITE_NO_AUDIT = "不需要审核";
	public static String KD_EVENT_LABEL_INVITE_TAP_PLUS = "点击加号打开邀请";
	public static String KD_EVENT_LABEL_INVITE_MENU = "菜单打开邀请";
	public static String KD_EVENT_LABEL_PHONE_INVITE = "手机号邀请";
	public static String KD_EVENT_LABEL_PHONE_INVITE_OK = "手机号邀请成功";
	public static String KD_EVENT_LABEL_CONTACT_INVITE = "通讯录邀请";
	public static String KD_EVENT_LABEL_CONTACT_INVITE_OK = "通讯录邀请成功";
	public static String KD_EVENT_LABEL_WEIBO_INVITE = "微博邀请";
	public static String KD_EVENT_LABEL_WEIBO_INVITE_OK = "微博邀请成功";
	public static String KD_EVENT_LABEL_QQ_INVITE = "QQ邀请";
	public static String KD_EVENT_LABEL_QQ_INVITE_OK = "QQ邀请成功";
	public static String KD_EVENT_LABEL_WEIXIN_INVITE = "微信邀请";
	public static String KD_EVENT_LABEL_WEIXIN_INVITE_OK = "微信邀请成功";
	public static String KD_EVENT_LABEL_SMS_INVITE = "短信邀请";
	public static String KD_EVENT_LABEL_SMS_INVITE_OK = "短信邀请成功";

	// 联系人
	public static String MEMODULE_CONTACT = "MeModule_contact";
	/**
	 * Contact-tab labels. KD_EVENT_LABEL_CONTACT_FAVORITE carries the same text as
	 * KD_EVENT_LABEL_FAVORITE in the settings group, so reports that mix them merge those counts.
	 */
	public static String KD_EVENT_LABEL_ALL = "全部";
	public static String KD_EVENT_LABEL_CONTACT_FAVORITE = "收藏";
	public static String KD_EVENT_LABEL_COMMON = "常用";

	// 名片
	public static String MEMODULE_BUSINESSCARD = "MeModule_businessCard";
	public static String KD_EVENT_LABEL_UPLOAD_IMG_OK = "上传照片成功";
	public static String KD_EVENT_LABEL_UPLOAD_IMG_FAILED = "上传照片失败";
	public static String KD_EVENT_LABEL_EDIT_USER_NAME = "修改用户名";

	// 微博
	public static String MEMODULE_STATUS = "MeModule_status";

	// 草稿箱
	public static String MEMODULE_DRAFT = "MeModule_draft";

	// 收藏
	public static String MEMODULE_FAVORITE = "MeModule_favorite";

	// 设置
	public static String MEMODULE_SETTING = "MeModule_setting";
	/**
	 * Settings-page labels cover the profile shortcuts as well as the cache, rating, feedback and
	 * version entries.
	 */
	public static String KD_EVENT_LABEL_FOLLOW = "关注";
	public static String KD_EVENT_LABEL_FRIENDS = "粉丝";
	public static String KD_EVENT_LABEL_STATUS = "微博";
	public static String KD_EVENT_LABEL_DRAFT = "草稿箱";
	public static String KD_EVENT_LABEL_TOPIC = "话题";
	public static String KD_EVENT_LABEL_FAVORITE = "收藏";
	public static String KD_EVENT_LABEL_CLEAR_CACHE = "清除缓存";
	public static String KD_EVENT_LABEL_RATE = "去评价一把吧";
	public static String KD_EVENT_LABEL_FEED_BACK = "意见反馈";
	public static String KD_EVENT_LABEL_COMMIT_FEED_BACK = "提交反馈";
	public static String KD_EVENT_LABEL_ABOUT = "关于";
	public static String KD_EVENT_LABEL_CHECK_NEW_VERSION = "检查新版次数";
	public static String KD_EVENT_LABEL_NEW_VERSION_INTRODUCE = "新版介绍";

	// 退出
	public static String MEMODULE_LOGOUT = "MeModule_logout";

	// 动态
	public static String HOMEPAGEMODULE_DYNAMIC = "HomePageModule_dynamic";
	public static String KD_EVENT_LABEL_HOME_PAGE = "首页";
	public static String KD_EVENT_LABEL_FORWARD = "转发";
	public static String KD_EVENT_LABEL_REPLY = "回复";
	public static String KD_EVENT_LABEL_LIKE = "赞";

	// 公司
	public static String COMPANYMODULE_COMPANY = "CompanyModule_company";
	/**
	 * KD_EVENT_LABEL_DO is sent as the literal lowercase text, unlike the Chinese labels around
	 * it.
	 */
	public static String KD_EVENT_LABEL_COMPANY = "公司";
	public static String KD_EVENT_LABEL_BULLETIN = "公告";
	public static String KD_EVENT_LABEL_DO = "do";
	public static String KD_EVENT_LABEL_GROUP = "群组";

	// 公司动态
	public static String COMPANYMODULE_DYNAMIC = "CompanyModule_dynamic";
	public static String KD_EVENT_LABEL_POST = "写微博";
	public static String KD_EVENT_LABEL_STATUS_DETAIL = "微博详情查阅";

	// 通知
	public static String INBOXMODULE_METIONREPLY = "InboxModule_MetionReply";
	/**
	 * Labels for the two inbox tabs under INBOXMODULE_METIONREPLY.
	 */
	public static String KD_EVENT_LABEL_METION = "提及回复";
	public static String KD_EVENT_LABEL_NOTIC = "通知";

	/**
	 * The SSO error labels name the field that arrived empty and the context it came from, so one
	 * sso_error ID can be split by cause.
	 */
	public static String SSO_ERROR = "sso_error";
	public static String KD_EVENT_SSO_ERROR_LABEL_USER_ID_EMPTY_PROFILE = "userId empty in PROFILE";
	public static String KD_EVENT_SSO_ERROR_LABEL_TYPE_EMPTY_ROFILE = "type empty in  PROFILE";
	public static String KD_EVENT_SSO_ERROR_LABEL_STATUS_ID_EMPTY_INBOX = "statusId empty in INBOX";
	public static String KD_EVENT_SSO_ERROR_LABEL_STATUS_ID_EMPTY_STATUS = "statusId empty in STATUS";
	public static String KD_EVENT_SSO_ERROR_LABEL_APP_NAME_EMPTY = "appName empty";
	public static String KD_EVENT_SSO_ERROR_LABEL_TOKEN_EMPTY = "token empty";
	public static String KD_EVENT_SSO_ERROR_LABEL_SECRET_EMPTY = "secret empty";

	/**
	 * Forwards to the agent's session start; for durations to add up it must run in every tracked
	 * screen's onResume and be matched by traceActivityrPause.
	 */
	public static void traceActivityrResume(Context context) {
		MobclickAgent.onResume(context);
	}

	/**
	 * Closes the interval opened by traceActivityrResume; a missing pause leaves that screen's
	 * session open in the agent's count.
	 */
	public static void traceActivityrPause(Context context) {
		MobclickAgent.onPause(context);
	}

	/**
	 * 自定义事件。
	 */
	public static void traceEvent(Context context, String event_id) {
		// Counts one occurrence of the event with no label; an ID string the backend does not know
		// is still sent as given.
		MobclickAgent.onEvent(context, event_id);
	}

	/**
	 * 自定义事件。
	 */
	public static void traceEvent(Context context, String event_id,
			String label) {
		// Same event ID as the two-argument form, with label text attached, which lets one ID be
		// broken down by label on the backend.
		MobclickAgent.onEvent(context, event_id, label);
	}

	/**
	 * 上报错误。
	 */
	public static void reportError(Context context, String error) {
		// Sends a plain-text error report through the agent; the other overload ends up here as
		// well.
		MobclickAgent.reportError(context, error);
	}

	public static void reportError(Context context, Throwable throwable) {
		// Utils.getStackTrace turns the throwable into text so the same string-based report path
		// can carry the full trace.
		String crashReport = Utils.getStackTrace(throwable);
		reportError(context, crashReport);
	}

	public static String getDeviceInfo(Context context) {
		try {
			// Fully qualified even though JSONObject is imported; the result always uses the two
			// keys mac and device_id.
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Needs the phone-state permission, and on devices or setups that refuse it the call
			// can throw; the catch below turns that into a null return.
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			// The MAC is stored under its own key as read, before it may also be reused as the
			// device ID below.
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// First fallback: with no telephony ID, for example on a Wi-Fi-only tablet, the MAC
			// becomes the device ID.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			// Second fallback: when both the telephony ID and the MAC are empty, ANDROID_ID from
			// secure settings is used instead.
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			// The value stored here is whichever of the three sources was non-empty first, in the
			// order telephony ID, MAC, ANDROID_ID.
			json.put("device_id", device_id);

			// Returns the compact JSON text, not the object, so callers get a string ready to send
			// or log.
			return json.toString();
		} catch (Exception e) {
			// Any failure, such as a missing permission or a service that returns null, is only
			// printed to the log and not rethrown.
			e.printStackTrace();
		}

		// Reached only after an exception, so callers must allow a null result instead of a JSON
		// string.
		return null;
	}
}
