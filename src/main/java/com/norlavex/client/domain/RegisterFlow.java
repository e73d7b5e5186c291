/*
 * Gathers the verification-code type numbers and the string keys used across the registration
 * steps, and parses a server reply made of success, errorMessage, errorCode and data into public
 * fields.
 */
package com.norlavex.client.domain;

import org.json.JSONObject;

public class RegisterFlow {
	/**
	 * 发送验证码
	 */
	public static final int TYPE_VCODE_REGISTER = 0;

	/**
	 * The TYPE_VCODE values 0 to 4 are distinct, so they can be told apart only by comparing with
	 * these constants.
	 */
	public static final int TYPE_VCODE_FINDPWD = 1;

	public static final int TYPE_VCODE_HOME = 2;

	public static final int TYPE_VCODE_WECHAT = 3;

	public static final int TYPE_VCODE_INVITE = 4;
	/**
	 * 发送验证码
	 */
	public static final String BUNDLE_SERIAL = "Serial";

	/**
	 * 发送验证码返回的特征码
	 */
	public static final String BUNDLE_CODE = "code";

	public static final String BUNDLE_PASSWORD = "Password";

	public static final String BUNDLE_GROUPINFO = "GroupInfo";

	public static final String BUNDLE_MOBILENO = "MobileNo";

	public static final String BUNDLE_POSITION = "Position";

	public static final String BUNDLE_USER_ID = "UserId";

	public static final String BUNDLE_FROMTYPE = "FromType";

	public static final String BUNDLE_OAUTH_TOKEN = "OauthToken";

	public static final String BUNDLE_TOKEN = "Token";

	public static final String BUNDLE_TOKEN_SECRET = "TokenSecret";

	public static final String BUNDLE_X = "x";

	public static final String BUNDLE_EMAIL = "Email";

	public static final String BUNDLE_URL = "url";
	/**
	 * 用于返回登陆-刷新取消在分组页面在点击加入群 过程中
	 */
	public static final String BUNDLE_TYPE_JOIN_CANCEL = "Join_cancel";

	private final String TAG_SUCCESS = "success";

	private final String TAG_ERR_MSG = "errorMessage";

	private final String TAG_ERR_CODE = "errorCode";

	private final String TAG_DATA = "data";

	public boolean success;

	public String errorMessage;

	public String errorCode;

	public String data;

	public RegisterFlow() {

	}

	/**
	 * Missing keys give false or an empty string instead of throwing. optString turns a non-string
	 * value into text, so an object under data is kept as its JSON text.
	 */
	public RegisterFlow(JSONObject json) {
		success = json.optBoolean(TAG_SUCCESS);
		errorMessage = json.optString(TAG_ERR_MSG);
		errorCode = json.optString(TAG_ERR_CODE);
		data = json.optString(TAG_DATA);
	}

	@Override
	public String toString() {
		// Labels and values are joined with no separator, so an errorMessage of "bad" prints as
		// "-- errorMessagebad".
		return "success == " + success + " -- errorMessage" + errorMessage
				+ " -- errorCode" + errorCode + " -- data" + data + " -- ";
	}

}
