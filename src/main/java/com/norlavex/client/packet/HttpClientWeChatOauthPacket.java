/*
 * Exchanges a WeChat authorization code for this service's account credentials by POSTing to the
 * third-party registration endpoint. The constructor fixes the third-party type and registration
 * source, and getPostParams sends those with the client id and the code. getPostEntity
 * form-encodes the parameters as UTF-8, and httpResponse fills the token, secret and profile
 * fields.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.network.utilclass.GJUrlEncodedFormEntity;
import com.norlavex.client.util.DeviceTool;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientWeChatOauthPacket extends HttpClientKDBasePostPacket {
	public String mAppClientId = "YOUR_APP_CLIENT_ID";
	public String mThirdType;
	public String mRegSourceType;
	public String mRegSource;
	public String mOAuthCode;

	public String mOauthToken;
	public String mTokenSecret;
	public String mUserId;
	public String mName;
	public String mPhotoUrl;
	public boolean mIsNew;
	public boolean mIsBindPhone;
	public boolean mIsBindWeChat;

	public HttpClientWeChatOauthPacket(Context context, String oAuthCode) {
		mOAuthCode = oAuthCode;
		mThirdType = "WECHAT_BULUO_APP";
		mRegSourceType = "APP";
		// regSource is looked up by DeviceTool, through the passed Context, under the key given
		// here.
		mRegSource = DeviceTool.getApplicationMetaInfo(context, "UMENG_CHANNEL");
	}

	@Override
	public String getNetWorkType() {
		return "";
	}

	@Override
	public String getBranchesInterface() {
		return "/public/thirdRegister.json";
	}

	@Override
	public HttpEntity getPostEntity(Context context, HttpParameters parameters,
			GJProgressListener listener)
			throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String key : parameters.keySet()) {
			// Only the first value stored under each key is sent.
			String value = parameters.getFirst(key);
			pairs.add(new BasicNameValuePair(key, value));
		}
		GJUrlEncodedFormEntity entity = new GJUrlEncodedFormEntity(pairs, "utf-8", null);
		entity.setContentEncoding("utf-8");
		return entity;
	}

	@Override
	public HttpParameters getPostParams() {
		HttpParameters parameters = new HttpParameters();
		// All five values are put without any emptiness check.
		parameters.put("appClientId",mAppClientId);
		parameters.put("oAuthCode",mOAuthCode);
		parameters.put("thirdType",mThirdType);
		parameters.put("regSourceType",mRegSourceType);
		parameters.put("regSource",mRegSource);
		return parameters;
	}

	@Override
	public void httpResponse(ByteBuffer byteBuffer, String charsetName,
							 GJHttpBaseConnection basePacketConnection, Object httpStatus)
			throws AbsException {
		try {
			byte[] bufferArray = byteBuffer.array();
			String mResult = new String(bufferArray, charsetName);
			JSONObject result = NBSJSONObjectInstrumentation.init(mResult);
			// optString yields "" and optBoolean yields false for missing keys, so a reply without
			// some fields leaves them empty or false instead of failing. Only unparsable JSON or
			// an unknown charset reaches the catches, which print the trace and swallow the error,
			// leaving every field as it was.
			mOauthToken = result.optString("token");
			mTokenSecret = result.optString("tokenSecret");
			mUserId = result.optString("userId");
			mName = result.optString("name");
			mPhotoUrl = result.optString("photoUrl");
			mIsNew = result.optBoolean("isNew");
			mIsBindPhone = result.optBoolean("isBindPhone");
			mIsBindWeChat = result.optBoolean("isBindWechat");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
