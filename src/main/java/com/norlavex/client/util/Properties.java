/*
 * Holds only shared constants: result and status codes, message types given as single bits from 1
 * to 32, activity request codes, menu and prompt labels, and storage keys. Many numeric codes
 * share a value across groups, so a code has meaning only next to the call that produced it.
 */
package com.norlavex.client.util;

public class Properties {

	/**
	 * This has the same value as SERVER_ERROR, and UNAUTH_TOKEN, OUTOFMEMORY, VOTE_END and
	 * SENDDATA_DEFAULT all equal 4. Java rejects duplicate case labels, so equal constants cannot
	 * both label cases of one switch.
	 */
	public final static int WRONG_PASSWORD = -1;
	/** token失效 **/
	public final static int WRONG_TOKEN_EXPIRED = -101;
	/** 禁止访问网络 **/
	public final static int WRONG_FORBIDDEN_VISIT_NETWORK = -102;
	/** 禁止其他 **/
	public final static int WRONG_FORBIDDEN_OTHER = -103;
	/** base sso **/
	public final static int WRONG_BASESSO = -104;
	/** 用Handler发关消息返回这个状态时 表示服务器出错 **/
	public final static int SERVER_ERROR = -1;
	/**无网络**/
	public final static int DISCONNECT = -2;
	/** 用Handler发关消息返回这个状态时 表示失败 **/
	public final static int FAIL = 0;
	/** 用Handler发关消息返回这个状态时 表示成功 **/
	public final static int SUCCESS = 1;
	/** AsyncTask的任务完成 **/
	public final static int COMPLETE = 2;
	/** AsyncTask的任务暂停 **/
	public final static int STOP = 3;
	/** 网络错误 **/
	public final static int NOCONNECTION = 3;
	/** 内存溢出 **/
	public final static int OUTOFMEMORY = 4;
	/** token unauth **/
	public final static int UNAUTH_TOKEN = 4;

	/**
	 * Equals COMPLETE, and AGAIN equals DEL_STATUS_FAL.
	 */
	public final static int UPDATE = 2;
	public final static int AGAIN = 8;
	public final static int UN_JOIN = -4;

	/** 投票已经终止 **/
	public final static int VOTE_END = 4;
	/**
	 * Equals NOT_COMMUNTITY_MEMBER.
	 */
	public final static int VOTE_DEL = 5;
	/** 非社区成员 **/
	public final static int NOT_COMMUNTITY_MEMBER = 5;
	
	/** 发私信默认状态**/
	public final static int SENDDATA_DEFAULT = 4;
	/** 发私信信息时处于初始状态 **/
	public final static int SENDDATA_PROCESSWAIT = 0;
	/** 发私信信息时正在处理中 **/
	public final static int SENDDATA_PROCESSING = 1;
	/** 发私信信息处理成功  **/
	public final static int SENDDATA_PROCESSSUCESS = 2;
	/** 发私信信息处理失败 **/
	public final static int SENDDATA_PROCESSFAIL = 3;

	/**默认的直接消息文字类型**/
	public final static int TYPE_DIRECTMESSAGE_TEXT = 1;
	/**直接消息语音类型**/
	public final static int TYPE_DIRECTMESSAGE_AMR = 2;
	/**直接消息文件 类型**/
	public final static int TYPE_DIRECTMESSAGE_FILE = 4;
	/**消息视频类型**/
	public final static int TYPE_DIRECTMESSAGE_VIDEO = 8;
	/**消息图片类型**/
	public final static int TYPE_DIRECTMESSAGE_PHOTO = 16;
	/**消息 地理位置类型**/
	public final static int TYPE_DIRECTMESSAGE_LOCATION = 32;
	public final static int NO_MANDATE = 9;
	public static final int DEL_STATUS_SUC = 7;
	public static final int DEL_STATUS_FAL = 8;

	public static final String TAG = "kingdee_weibo";
	public static final String TAG_OTHER = "kingdee_weibo_other";
	public static final String TAG_HasShowNewFunAddressBook = "hasShowNewFunAddressBook";

	/**
	 * startForResutActivity 回调对象
	 */
	public static final int requestCode_comment = 100;
	/**
	 * The photo request codes 0 to 2 are distinct from the chat variants 39, 41 and 42, so a
	 * result handler can tell the two flows apart.
	 */
	public static final int requestcode_getPhoto = 0;// 请求码为：获取相册图片
	public static final int requestcode_takePhoto = 1;// 请求码为：拍摄照片
	public static final int requestcode_filterPhoto = 2;// 请求码为：滤镜
	
	public static final int requestcode_mobileSign_Setup = 1122;// 请求码为：houseKeep手机签到
	
	/**
	 * Hex 0x23 to 0x26 are 35 to 38, just below the chat codes that start at 39.
	 */
	public static final int requestcode_makevideo = 0x23;//录视频
	public static final int requestcode_completevideo = 0x24;//录完
	public static final int requestcode_playvideo = 0x25;//播放
	public static final int requestcode_multiImgs = 0x26;//选择多图

	public static final int requestcode_takePhoto_in = 39;// 请求码为：在聊天中拍摄照片
	public static final int requestcode_filterPhoto_in = 41;// 请求码为：在聊天中滤镜

	public static final int requstcode_filter = 42;// 请求码为：在聊天中滤镜
	
	/**
	 * These four are not final, so any code may reassign them. They are also not compile-time
	 * constants, so they cannot serve as switch case labels.
	 */
	public static int requestCode_forward = 101;
	public static int requestCode_showTimeLineView = 102;
	public static int requestCode_lookupPerson = 103;
	public static int requestCode_draft = 104;
	
	public static final int requestCode_AtPersons = 23;
	
	public static final int requestCode_Topic_Status = 24;//发送能量条动态
	
	public static final int requestCode_location = 30;
	public static final int requestCode_add_remark = 31;
	

	/**
	 * 长按微博后 显示菜单
	 */
	public static String reflesh = "刷新";
	/**
	 * Like the other labels and keys through userPage, these are non-final statics, so a change
	 * made anywhere is seen across the app.
	 */
	public static String comments = "评论";
	public static String replymessages = "回复私信";
	public static String forward = "转发";
	public static String favorites = "收藏";
	public static String cancelFavorites = "取消收藏";
	public static String more = "更多";
	public static String lookupPerson = "个人资料";
	public static String ifCreateBlocks = "是否将此人加入黑名单？";
	public static String ifDestoryBlocks = "是否将此人从黑名单中删除？";
	public static String createBlocks = "加入黑名单";
	public static String destoryBlocks = "解除黑名单";
	public static String createBlocks_success = "加入黑名单成功";
	public static String createBlocks_fail = "加入黑名单失败";
	public static String destoryBlocks_success = "解除黑名单成功";
	public static String destoryBlocks_fail = "解除黑名单失败";
	public static String createFriendship = "立即关注";
	public static String destoryFriendship = "取消关注";

	/*
	 * 存储信息
	 */
	public static String userID = "userid";
	public static String userName = "userName";

	public static String userStatus = "user_status";
	
	public static String statusID = "id";
	public static String trendName = "trendName";
	public static String trendID = "trendID";
	public static String groupName = "groupName";
	public static String groupID = "groupID";
	public static String voteID = "voteid";

	public static String userPage = "userPage";

	//标记 ，以区分 群组 和话题
	public static String isGroupId = ",,,,,,";
	
	/**
	 * Matches a bracketed run of non-whitespace, lazily. In "a[x][y]" it finds "[x]" and then
	 * "[y]", while "[a b]" is not matched because of the space.
	 */
	public final static String regex = "\\[\\S*?\\]";
	
	public final static String versionCode = "versionCode";
	
	public static final int mobileSign_notificationID = 4403;
}
