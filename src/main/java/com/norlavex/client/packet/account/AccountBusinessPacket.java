/*
 * Builds, without sending, the request packets for the client's account, sign-up,
 * password-recovery, team, friendship, user-search and network-joining calls. Every builder is a
 * static method that creates a fresh HttpClientKDJsonGetPacket or HttpClientKDJsonPostPacket, puts
 * string-valued entries into its mHttpParameters, sets its mInterfaceUrl to a server path, and
 * returns it. The only outside state read is MelvenixConfiguration.CONSUMER_KEY, which many
 * builders send as source. Multi-step flows, such as requesting an SMS code and then checking it,
 * are linked only by values like serial that the caller passes from one builder to the next.
 */
package com.norlavex.client.packet.account;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;

import oauth.signpost.http.HttpParameters;

/**
 * Holds no fields. Each method constructs its own packet object, so the caller owns the returned
 * packet and may add to it before sending.
 */
public class AccountBusinessPacket {
    
    /**
     * Private, so the class can only be used through its static builders.
     */
    private AccountBusinessPacket(){
    	
    }
	
	/** 用户以邮箱为用户名，在网络外找回登录密码 */
	public static HttpClientKDJsonPostPacket emailFindPwd(String email){
		// The /public, /team, /friendships and other non-admin post builders pass true to this
		// constructor, while the /admin builders pass false.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("email", email);
	    // Every /public builder here adds source from MelvenixConfiguration.CONSUMER_KEY, except
	    // getValidCode, checkValidCode and checkWeChatRegisterSmsCode.
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    // The path starts with a slash and carries no host, so the host is supplied outside this
	    // class.
	    requestObj.mInterfaceUrl = "/public/email-find-passwd.json";
	    return requestObj;
	}
	
	/** 用户以手机为用户名，在网络外找回登录密码 */
	public static HttpClientKDJsonPostPacket phoneFindPwd(String phone){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    // Same shape as emailFindPwd, but the identifier goes under the key mobile instead of
	    // email.
	    requestObj.mHttpParameters.put("mobile", phone);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/mobile-find-passwd.json";
	    return requestObj;
	}
	
	/** 用户以手机为用户名，在网络外找回登录密码 */
	public static HttpClientKDJsonPostPacket phoneFindPwdV5(String phone){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("mobile", phone);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    // Differs from phoneFindPwd only by the /v5/ path segment. The parameters are identical,
	    // so switching between the two changes only the endpoint.
	    requestObj.mInterfaceUrl = "/public/v5/mobile-find-passwd.json";
	    return requestObj;
	}
	
	/** 手机找回登录密码，手机验证码验证 */
	public static HttpClientKDJsonPostPacket phoneFindPwdVaildateCode(String vCode, String serial){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("vcode", vCode);
	    // The resetPwd javadoc describes serial as issued when the change was requested; the same
	    // serial is later passed on to resetPwd.
	    requestObj.mHttpParameters.put("serial", serial);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/validate-code.json";
	    return requestObj;
	}
	
	/** 重设密码 ,适用于通过邮箱或电话找回密码时
	 *  @param newPwd 输入新密码
	 *  @param serial 申请修改密码时收到的唯一序列号
	 *  @param token 安全密钥
	 */
	public static HttpClientKDJsonPostPacket resetPwd(String newPwd, String serial, String token){
	    HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("password", newPwd);
	    requestObj.mHttpParameters.put("serial", serial);
	    // token is forwarded as given, together with serial and the new password. Nothing here
	    // checks that any of them is non-empty.
	    requestObj.mHttpParameters.put("token", token);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/reset-passwd.json";
	    return requestObj;
	}
	
	/** 手机号注册接口
	 *  @param phone 手机号
	 *  @param password 登录密码
	 *  @param regSource 注册设备
	 */
	public static HttpClientKDJsonPostPacket phoneRegister(String phone, String password, String regSource){
	    HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("mobile", phone);
	    requestObj.mHttpParameters.put("password", password);
	    // phone, password and regSource are all plain Strings, so a caller that swaps two of them
	    // still compiles but sends the values under the wrong keys.
	    requestObj.mHttpParameters.put("regSource", regSource);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/apply-regist.json";
	    return requestObj;
	}
	
	/** 手机号注册接口V5
	 *  @param phone 手机号
	 *  @param password 登录密码
	 *  @param regSource 注册设备
	 */
	public static HttpClientKDJsonPostPacket phoneRegisterV5(String phone, String password, String regSource){
	    HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("mobile", phone);
	    requestObj.mHttpParameters.put("password", password);
	    requestObj.mHttpParameters.put("regSource", regSource);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    // Only the /v5/ segment separates this from phoneRegister.
	    requestObj.mInterfaceUrl = "/public/v5/apply-regist.json";
	    return requestObj;
	}
	
	/** 获取验证码
	 *  @param mobile 手机号
	 */
	public static HttpClientKDJsonGetPacket getValidCode(String mobile){
		// A GET builder with no source entry, unlike the code-request builders that target
		// /public/up_getcode.json.
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mHttpParameters.put("mobile", mobile);
	    requestObj.mInterfaceUrl = "/public/getValidCode.json";
	    return requestObj;
	}
	
	/** 验证码校验
	 *  @param mobile 手机号
	 *  @param serial 获取手机验证码时返回的唯一标识码
	 *  @param vcode 手机中的验证码
	 */
	public static HttpClientKDJsonPostPacket checkValidCode(String mobile, String serial, String vcode){
		// Unlike phoneFindPwdVaildateCode, this check also sends mobile and leaves out source.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("mobile", mobile);
	    requestObj.mHttpParameters.put("serial", serial);
	    requestObj.mHttpParameters.put("vcode", vcode);
	    requestObj.mInterfaceUrl = "/public/checkValidCode.json";
	    return requestObj;
	}
	
	/** 手机号注册校验接口
	 *  @param vCode 验证码
	 *  @param serial 获得验证码时接口返回的serial
	 *  @param activationId 激活ID
	 */
	public static HttpClientKDJsonPostPacket phoneRegisterVaildateCode(String vCode, String serial, String activationId){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("vcode", vCode);
	    // The activation ID is sent under the key x. uploadSmsRegisterCode and
	    // checkRegisterSmsCode use the same key for their x argument, and createTeam uses it for
	    // its activationId.
	    requestObj.mHttpParameters.put("x", activationId);
	    requestObj.mHttpParameters.put("serial", serial);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/regist.json";
	    return requestObj;
	}
	
	
	/** 注册短信验证码
	 *  @param mobile 手机号
	 *  @param x 激活ID
	 */
	public static HttpClientKDJsonGetPacket uploadSmsRegisterCode(String mobile, String x){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mHttpParameters.put("mobile", mobile);
	    // String.valueOf(true) yields "true", so this flag is always sent as that literal. A
	    // caller cannot send false through this builder.
	    requestObj.mHttpParameters.put("isRegister", String.valueOf(true));
	    requestObj.mHttpParameters.put("x", x);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    // uploadSmsRegisterCode, uploadSmsWechatCode and uploadSmsFindPwCode all target this same
	    // path. They differ only in which flag they set (isRegister, isWechat or isRest), and only
	    // the register variant also sends x.
	    requestObj.mInterfaceUrl = "/public/up_getcode.json";
	    return requestObj;
	}
	
	/** 微信注册验证码
	 *  @param mobile 手机号
	 */
	public static HttpClientKDJsonGetPacket uploadSmsWechatCode(String mobile){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mHttpParameters.put("mobile", mobile);
	    requestObj.mHttpParameters.put("isWechat", String.valueOf(true));
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/up_getcode.json";
	    return requestObj;
	}
	
	/** 重置密码获取验证码
	 *  @param mobile 手机号
	 */
	public static HttpClientKDJsonGetPacket uploadSmsFindPwCode(String mobile){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mHttpParameters.put("mobile", mobile);
	    // All three code requests share one path, so this isRest key is the only parameter that
	    // marks the request as a password reset.
	    requestObj.mHttpParameters.put("isRest", String.valueOf(true));
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/up_getcode.json";
	    return requestObj;
	}
	
	/** 重置密码验证验证码是否有效
	 *  @param serial 获取验证码时返回的serial
	 *  @param mobile 手机号
	 */
	public static HttpClientKDJsonPostPacket checkResetSmsCode(String serial, String mobile){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    // Carries serial and mobile but no vcode, unlike phoneFindPwdVaildateCode.
	    requestObj.mHttpParameters.put("serial", serial);
	    requestObj.mHttpParameters.put("mobile", mobile);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/rest_upcheckcode.json";
	    return requestObj;
	}
	
	/** 注册验证验证码是否有效
	 *  @param serial 获取验证码时返回的serial
	 *  @param mobile 手机号	
	 *  @param x 激活ID
	 */
	public static HttpClientKDJsonPostPacket checkRegisterSmsCode(String serial, String mobile, String x){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("serial", serial);
	    requestObj.mHttpParameters.put("mobile", mobile);
	    // Adds x beside serial and mobile, matching the x that uploadSmsRegisterCode sends when
	    // the register code is requested.
	    requestObj.mHttpParameters.put("x", x);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    
	    requestObj.mInterfaceUrl = "/public/register_upcheckcode.json";
	    return requestObj;
	}
	
	/** 微信注册验证验证码是否有效
	 *  @param serial 获取验证码时返回的serial
	 *  @param mobile 手机号	
	 */
	public static HttpClientKDJsonPostPacket checkWeChatRegisterSmsCode(String serial, String mobile){
		// Sends only serial and mobile, with no source, to a path separate from the reset and
		// register checks.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mHttpParameters.put("serial", serial);
	    requestObj.mHttpParameters.put("mobile", mobile);
	    
	    requestObj.mInterfaceUrl = "/public/weixin_upcheckcode.json";
	    return requestObj;
	}
	
	/** 创建圈，为null的可选参数不提交 */
	public static HttpClientKDJsonPostPacket createTeam(String activationId, String teamName, String teamMembers, String recommenderEmail){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
		// Optional values are skipped when null, so the key is left out of the request rather than
		// sent empty.
		if(activationId!=null){
			requestObj.mHttpParameters.put("x", activationId);
		}
		// teamName has no null check and is put on every call.
		requestObj.mHttpParameters.put("teamName", teamName);
		if(teamMembers!=null){
			requestObj.mHttpParameters.put("teamMembers", teamMembers);
		}
		if(recommenderEmail!=null){
			requestObj.mHttpParameters.put("recommenderEmail", recommenderEmail);
		}
		requestObj.mInterfaceUrl = "/team/create.json";
		return requestObj;
	}
	
	/** 创建圈，为null的可选参数不提交 */
	public static HttpClientKDJsonPostPacket createNewCircle(String teamName, String teamMembers, String recommenderEmail, 
			String logoId, String description, String type, boolean memberInviteAllowed, boolean externalStaffJoinAllowed, boolean colleagueDirectlyJoinAllowed, boolean colleagueApplyAllowed){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
		
		// teamName is put unconditionally, while the five String options below are put only when
		// non-null.
		requestObj.mHttpParameters.put("teamName", teamName);
		if(teamMembers!=null){
			requestObj.mHttpParameters.put("teamMembers", teamMembers);
		}
		if(recommenderEmail!=null){
			requestObj.mHttpParameters.put("recommenderEmail", recommenderEmail);
		}
		if(logoId!=null){
			requestObj.mHttpParameters.put("logoId", logoId);
		}
		if(description!=null){
			requestObj.mHttpParameters.put("description", description);
		}
		if(type!=null){
			requestObj.mHttpParameters.put("type", type);
		}
		// The four booleans are always sent, each as "true" or "false". For example,
		// memberInviteAllowed=false still goes out as memberInviteAllowed=false, so these cannot
		// be left unset the way the String options can.
		requestObj.mHttpParameters.put("memberInviteAllowed", String.valueOf(memberInviteAllowed));
		requestObj.mHttpParameters.put("externalStaffJoinAllowed", String.valueOf(externalStaffJoinAllowed));
		requestObj.mHttpParameters.put("colleagueDirectlyJoinAllowed", String.valueOf(colleagueDirectlyJoinAllowed));
		requestObj.mHttpParameters.put("colleagueApplyAllowed", String.valueOf(colleagueApplyAllowed));
		// Posts to /team/createGroup.json, whereas createTeam uses /team/create.json and takes an
		// optional activation ID instead of the logo, description, type and permission fields.
		requestObj.mInterfaceUrl = "/team/createGroup.json";
		return requestObj;
	}
	
	/** 申请加入圈
	 *  @param teamId 圈ID
	 *  @param comment 备注
	 */
	public static HttpClientKDJsonPostPacket applyJoinTeam(String teamId, String comment){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
		
		// comment is put with no null check. cancelApplyJoinTeam sends the same two keys to its
		// cancel path.
		requestObj.mHttpParameters.put("teamId", teamId);
		requestObj.mHttpParameters.put("comment", comment);
		requestObj.mInterfaceUrl = "/team/apply-join-team.json";
		return requestObj;
	}
	
	/** 获得已经申请加入但未加入的圈列表   **/
	public static HttpClientKDJsonGetPacket applyingJoinTeams(){
		// Carries no query parameters, only the path.
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
		requestObj.mInterfaceUrl = "/team/list/applying-join-teams.json";
		return requestObj;
	}
	
	/** 获取两个用户间的好友匹配状况
	 *  @param userA 用户A
	 *  @param userB 用户B
	 */
	public static HttpClientKDJsonGetPacket existsFriendship(String userA, String userB){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/friendships/exists.json";
	    // The keys are user_a and user_b, in snake case, although the arguments are named userA
	    // and userB.
	    requestObj.mHttpParameters.put("user_a", userA);
	    requestObj.mHttpParameters.put("user_b", userB);
	    return requestObj;
	}
	
	/** 关注某用户
	 *  @param user_id 被关注用户的id
	 */
	public static HttpClientKDJsonPostPacket createFriendship(String user_id){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    // The path is set before the parameter here, unlike the /public builders. The order has no
	    // effect because the two assignments write different fields.
	    requestObj.mInterfaceUrl = "/friendships/create.json";
	    requestObj.mHttpParameters.put("user_id", user_id);
	    return requestObj;
	}
	
	/** 取消关注
	 *  @param user_id 被取消关注用户的id
	 */
	public static HttpClientKDJsonPostPacket destroyFriendship(String user_id){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    // Mirrors createFriendship with the same user_id key; only the path decides whether the
	    // follow is added or removed.
	    requestObj.mInterfaceUrl = "/friendships/destroy.json";
	    requestObj.mHttpParameters.put("user_id", user_id);
	    return requestObj;
	}
	
	/** 获取用户的关注列表
	 *  @param page –结果集的偏移页码，作为cursor提交
	 *  @param count –每页返回结果数
	 */
	public static HttpClientKDJsonGetPacket getFriendsStatuses(String user_id, int count, int page){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/statuses/friends.json";
	    requestObj.mHttpParameters.put("user_id", user_id);
	    // The page argument is sent under the key cursor, not page. The signature takes count
	    // before page, the reverse of the javadoc order, so getFriendsStatuses(id, 20, 3) sends
	    // count=20 and cursor=3.
	    requestObj.mHttpParameters.put("cursor", String.valueOf(page));
	    requestObj.mHttpParameters.put("count", String.valueOf(count));
	    return requestObj;
	}
	
	/** 获取用户的粉丝列表
	 *  @param page –结果集的偏移页码，作为cursor提交
	 *  @param count –每页返回结果数
	 */
	public static HttpClientKDJsonGetPacket getFollowersStatuses(String user_id, int count, int page){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    // Same keys and argument order as getFriendsStatuses; only the path differs.
	    requestObj.mInterfaceUrl = "/statuses/followers.json";
	    requestObj.mHttpParameters.put("user_id", user_id);
	    requestObj.mHttpParameters.put("cursor", String.valueOf(page));
	    requestObj.mHttpParameters.put("count", String.valueOf(count));
	    
	    return requestObj;
	}
	
	/** 校验邮箱帐号，及邮箱接收到到验证码
	 *  @param email 管理员邮箱
	 *  @param password 验证码
	 */
	public static HttpClientKDJsonPostPacket validate_email_password(String email, String password){
		// The /admin builders construct the post packet with false, where the other post builders
		// pass true.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(false);
	    requestObj.mInterfaceUrl = "/admin/register_via_mailaccount.json";
	    requestObj.mHttpParameters.put("email", email);
	    requestObj.mHttpParameters.put("password", password);
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    return requestObj;
	}
	
	/** 管理员注册接口
	 *  @param code 邮箱验证码
	 *  @param name 姓名
	 *  @param job_title 职位
	 *  @param department 部门
	 *  @param password 登录密码
	 *  @param network_name 网络名称
	 *  @param network_short_name 网络简称
	 */
	public static HttpClientKDJsonPostPacket active_user(String code, String name, String job_title, String department, String password, String network_name, String network_short_name){
		// All seven arguments are put unconditionally alongside source, each under a key spelled
		// like its parameter, for example job_title and network_short_name.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(false);
	    requestObj.mInterfaceUrl = "/admin/active_user.json";
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    requestObj.mHttpParameters.put("code", code);
	    requestObj.mHttpParameters.put("name", name);
	    requestObj.mHttpParameters.put("job_title", job_title);
	    requestObj.mHttpParameters.put("department", department);
	    requestObj.mHttpParameters.put("password", password);
	    requestObj.mHttpParameters.put("network_name", network_name);
	    requestObj.mHttpParameters.put("network_short_name", network_short_name);
	    return requestObj;
	}
	
	/** 通过邮件的code去取得邮件的信息
	 *  @param code 邮箱验证码
	 */
	public static HttpClientKDJsonGetPacket validate_email_code(String code){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    // A GET that sends the emailed code with source. It uses the same code key that
	    // active_user later posts.
	    requestObj.mInterfaceUrl = "/admin/register_code_info.json";
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    requestObj.mHttpParameters.put("code", code);
	    return requestObj;
	}
	
	/** 邮箱注册
	 *  @param email 管理员邮箱
	 */
	public static HttpClientKDJsonPostPacket register(String email){
		// Sends only email and source.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(false);
	    requestObj.mInterfaceUrl = "/admin/register.json";
	    requestObj.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
	    requestObj.mHttpParameters.put("email", email);
	    return requestObj;
	}
	
	/** 根据用户ID获取用户资料
	 * 
	 * @param user_id 用户ID
	 */
	public static HttpClientKDJsonGetPacket showUser(String user_id){
		// This overload sends only user_id. The two-argument showUser targets the same path and
		// adds screen_name.
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/users/show.json";
	    requestObj.mHttpParameters.put("user_id", user_id);
	    return requestObj;
	}
	
	/** 根据用户ID获取用户资料
	 * 
	 * @param user_id 用户ID
	 * @param screen_name 用户名
	 */
	public static HttpClientKDJsonGetPacket showUser(String user_id, String screen_name){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/users/show.json";
	    requestObj.mHttpParameters.put("user_id", user_id);
	    requestObj.mHttpParameters.put("screen_name", screen_name);
	    return requestObj;
	}
	
	/** 校验当前用户凭据 **/
	public static HttpClientKDJsonGetPacket verifyCredentials(String domainName){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    // domainName becomes the first path segment through String.format, so
	    // verifyCredentials("demo") yields /demo/account/verify_credentials.json. The value is
	    // inserted without encoding, so a slash in it adds path segments.
	    requestObj.mInterfaceUrl = String.format("/%s/account/verify_credentials.json", domainName);
	    return requestObj;
	}
	
	/** 修改个人信息
	 *  @param name 用户昵称
	 *  @param email 电子邮箱
	 *  @param url 用户网站地址
	 *  @param location 用户所在地
	 *  @param description 用户描述
	 */
	public static HttpClientKDJsonPostPacket updateProfile(String name, String email, String url, String location, String description){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    // All five profile fields are sent on every call, with none of the null filtering that
	    // createTeam applies.
	    requestObj.mInterfaceUrl = "/account/update_profile.json";
	    requestObj.mHttpParameters.put("name", name);
	    requestObj.mHttpParameters.put("email", email);
	    requestObj.mHttpParameters.put("url", url);
	    requestObj.mHttpParameters.put("location", location);
	    requestObj.mHttpParameters.put("description", description);
	    return requestObj;
	}
	
	/** 更改当前用户头像，参数名为image。
	  * @param param 头像文件
	 */
	public static HttpClientKDJsonPostPacket updateProfileImage(HttpParameters.FileParameter param){
		// The only builder that uses the two-argument constructor, passing false and true.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(false, true);
	    requestObj.mInterfaceUrl = "/account/update_profile_image.json";
	    // Overwrites the key on the caller's FileParameter object. Whatever key the caller had set
	    // is replaced with image, and the object stays changed after the call returns.
	    param.key = "image";
	    // The file is added with putFile under the same image key, rather than through put, which
	    // the other builders use for string values.
	    requestObj.mHttpParameters.putFile(param.key, param);
	    return requestObj;
	}
	
	/** 搜索用户
	 *  @param q				查询条件
	 *  @param sort				排序方式
	 *  @param page				页码
	 *  @param count			每页条数
	 */
	public static HttpClientKDJsonGetPacket searchUsers(String q, int sort, int page, int count){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/users/search.json";
	    // sort, page and count are ints turned into decimal strings. For example, sort 0, page 2
	    // and count 20 are sent as sort=0, page=2 and count=20.
	    requestObj.mHttpParameters.put("q", q);
	    requestObj.mHttpParameters.put("sort", String.valueOf(sort));
	    requestObj.mHttpParameters.put("page", String.valueOf(page));
	    requestObj.mHttpParameters.put("count", String.valueOf(count));
	    return requestObj;
	}
	
	/** 搜索组织圈成员
	 *  @param q				查询条件
	 *  @param sort				排序方式
	 *  @param page				页码
	 *  @param count			每页条数 
	 *  @param groupId			圈id
	 */
	public static HttpClientKDJsonGetPacket searchUsers(String q, int sort, int page, int count,String groupId){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    // The groupId overload targets /users/searchCheckGroupMember.json instead of
	    // /users/search.json and adds groupId to the same four keys.
	    requestObj.mInterfaceUrl = "/users/searchCheckGroupMember.json";
	    requestObj.mHttpParameters.put("q", q);
	    requestObj.mHttpParameters.put("sort", String.valueOf(sort));
	    requestObj.mHttpParameters.put("page", String.valueOf(page));
	    requestObj.mHttpParameters.put("count", String.valueOf(count));
	    requestObj.mHttpParameters.put("groupId", String.valueOf(groupId));
	    return requestObj;
	}
	
	/** 获取最近联系
	 * 
	 */	
	public static HttpClientKDJsonGetPacket getNearestUserMetion(){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    // Both recent-contact builders take no arguments and differ only in path: this one ends in
	    // recentContacts4mention, getNearestUserPM in recentContacts.
	    requestObj.mInterfaceUrl = "/privatemessage/recentContacts4mention.json";	    
	    return requestObj;
	}
	
	
	/** 获取最近联系
	 * 
	 */	
	public static HttpClientKDJsonGetPacket getNearestUserPM(){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/privatemessage/recentContacts.json";	    
	    return requestObj;
	}
	

	/** 获取邀请列表
	 * 
	 */	
	public static HttpClientKDJsonGetPacket getInvitedTeamsList(){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/team/list/inviteed-teams.json";	    
	    return requestObj;
	}
	
	/** 搜索圈
	 *  @param key				查询条件
	 *  @param page				页码
	 *  @param count			每页条数  
	 */
	public static HttpClientKDJsonPostPacket getSearchTeamsList(String key,int page, int count){
		// A POST, whereas the other paged searches here (searchUsers and searchNetworksByKey) are
		// GETs. key, page and count are still sent as strings.
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mInterfaceUrl = "/team/search.json";
	    requestObj.mHttpParameters.put("key", key);
	    requestObj.mHttpParameters.put("page", String.valueOf(page));
	    requestObj.mHttpParameters.put("count", String.valueOf(count));
	    return requestObj;
	}
	
	/** 处理用户的邀请
	 * 
	* 根据圈id，邀请人id，处理用户的邀请
		 *@param  teamId 圈id
		 *@param  inviterId 邀请人id
		 *@param  type 处理方式
	 */	
	public static HttpClientKDJsonPostPacket handleInvited(String teamId, String inviterId, int type){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mInterfaceUrl = "/team/v5/accept-inviteing.json";	  
	    requestObj.mHttpParameters.put("teamId", teamId);
	    requestObj.mHttpParameters.put("inviterId", inviterId);
	    // type is an int sent as its decimal string, so 1 becomes "1". The values it may take are
	    // not checked here.
	    requestObj.mHttpParameters.put("type", String.valueOf(type));
	    return requestObj;
	}
	
	/**
	 * 
	 * 撤销申请圈
	 */
	public static HttpClientKDJsonPostPacket cancelApplyJoinTeam(String teamId, String comment){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    // Uses the same teamId and comment keys as applyJoinTeam, so values kept from the
	    // application can be reused for the cancellation.
	    requestObj.mInterfaceUrl = "/team/cancel-applying.json";	    
	    requestObj.mHttpParameters.put("teamId", teamId);
	    requestObj.mHttpParameters.put("comment", comment);
	    
	    return requestObj;
	}
	
	/** 设置密码
	 *  @param passwd 需要设置的新密码
	 */
	public static HttpClientKDJsonPostPacket setPwd(String passwd){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mInterfaceUrl = "/users/set_passwd.json";
	    // The new password goes under passwd, not password as in resetPwd and phoneRegister;
	    // checkUser uses passwd as well.
	    requestObj.mHttpParameters.put("passwd", passwd);
	    return requestObj;
	}
	
	/** 检查用户是否设置过密码
	 */
	public static HttpClientKDJsonGetPacket checkIfHasPwd(){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    // Takes no parameters.
	    requestObj.mInterfaceUrl = "/users/check_has_set_password.json";
	    return requestObj;
	}
	
	/**获取邀请列表
	 * 
	 */
	public static HttpClientKDJsonGetPacket getTeamInvitedList() {
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    // Targets /users/list_invites.json, whereas getInvitedTeamsList uses
	    // /team/list/inviteed-teams.json; neither takes parameters.
	    requestObj.mInterfaceUrl = "/users/list_invites.json";
	    return requestObj;
	}
	
	/**发送邀请
	 * @param teamId				圈Id
	 * @param teamMembers			邀请的成员
	 */
	public static HttpClientKDJsonPostPacket sendInvite(String teamId,String teamMembers) {
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    // teamMembers is a single String put as given, under the same key that createTeam and
	    // createNewCircle use.
	    requestObj.mInterfaceUrl = "/team/invite.json";
	    requestObj.mHttpParameters.put("teamId", teamId);
	    requestObj.mHttpParameters.put("teamMembers", teamMembers);
	    return requestObj;
	}
	
	/**获取网络邀请加入链接
	* @param networkId	网络Id
	*/
	public static HttpClientKDJsonGetPacket getInviteUrl(String networkId) {
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/team/inviteshortlink.json";
	    requestObj.mHttpParameters.put("networkId", networkId);
	    return requestObj;
	}
	
	/** 判断该用户是否合法
	 */
	public static HttpClientKDJsonPostPacket checkUser(String userName, String passwd){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
		// userName and passwd are posted as ordinary parameters, and no source is added.
		requestObj.mHttpParameters.put("userName", userName);
		requestObj.mHttpParameters.put("passwd", passwd);
	    requestObj.mInterfaceUrl = "/users/check_client_authenticate.json";
	    return requestObj;
	}
	
	/** 获得通讯录同步的列表信息
	 *  @param showunjoinable		是否显示未加入网络的人
	 *  @param names				姓名
	 *  @param phones				电话
	 */
	public static HttpClientKDJsonPostPacket matchLocalAddressbook(boolean showunjoinable, String names, String phones) {
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
	    requestObj.mInterfaceUrl = "/network/match_localAddressbook.json";
	    // names and phones are each a single String, and any list format inside them is left to
	    // the caller. showunjoinable is sent as "true" or "false".
	    requestObj.mHttpParameters.put("names", names);
	    requestObj.mHttpParameters.put("phones", phones);
	    requestObj.mHttpParameters.put("showunjoinable", String.valueOf(showunjoinable));
	    return requestObj;
	}
	
	/** 根据所传的关键字，搜索匹配的网络信息
	 *  @param key					搜索的关键字 
	 *  @param page					结果集的偏移页码
	 *  @param count				获取结果的数量
	 */
	public static HttpClientKDJsonGetPacket searchNetworksByKey(String key, int page, int count) {
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
	    requestObj.mInterfaceUrl = "/network/search.json";
	    // A GET search; compare getSearchTeamsList, which posts the same key, page and count.
	    requestObj.mHttpParameters.put("key", key);
	    requestObj.mHttpParameters.put("page", String.valueOf(page));
	    requestObj.mHttpParameters.put("count", String.valueOf(count));
	    return requestObj;
	}
	
	/** 根据所传的ID，拿到网络的详细信息
	 *  @param networkId			要查询的networkId
	 */
	public static HttpClientKDJsonGetPacket getNetworkById(String networkId){
		HttpClientKDJsonGetPacket requestObj = new HttpClientKDJsonGetPacket();
		requestObj.mInterfaceUrl = "/network/detail.json";
		// The ID is sent under the key id, whereas the other network builders send it as
		// networkId.
		requestObj.mHttpParameters.put("id", networkId);
		return requestObj;
	}
	
	
	/** 申请加入某一个网络
	 *  @param networkId			您要加入的网络ID
	 *  @param message				您发给管理员的留言
	 *  @param type					您加入后的用户类型
	 */
	public static HttpClientKDJsonPostPacket applyToEnterCircle(String networkId, String message, String type){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
		requestObj.mHttpParameters.put("networkId", networkId);
		requestObj.mHttpParameters.put("message", message);
		// type here is a String passed through as given, unlike handleInvited, where type is an
		// int.
		requestObj.mHttpParameters.put("type", type);
		requestObj.mInterfaceUrl = "/network/apply-join.json";
		return requestObj;
	}
	
	
	/** 提醒管理员审批指定网络的加入申请
	 *  @param networkId			网络ID
	 */
	public static HttpClientKDJsonPostPacket remindApply2EnterCircle(String networkId){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
		// remindApply2EnterCircle and cancelApply2EnterCircle both post only networkId and differ
		// only by path.
		requestObj.mHttpParameters.put("networkId", networkId);
		requestObj.mInterfaceUrl = "/network/join-remind.json";
		return requestObj;
	}
	
	/** 取消申请加入指定网络
	 *  @param networkId			网络ID
	 */
	public static HttpClientKDJsonPostPacket cancelApply2EnterCircle(String networkId){
		HttpClientKDJsonPostPacket requestObj = new HttpClientKDJsonPostPacket(true);
		requestObj.mHttpParameters.put("networkId", networkId);
		requestObj.mInterfaceUrl = "/network/cancel-applying.json";
		return requestObj;
	}
}
