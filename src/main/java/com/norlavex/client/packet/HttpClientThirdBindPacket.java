/*
 * Binds a third-party account to a user by posting app client ID, user ID, account and account
 * type as a UTF-8 form to the third-bind endpoint. It then reads a token and token secret from the
 * JSON reply. The constructor fixes all four posted values, getPostParams copies them into a fresh
 * parameter set, and getPostEntity flattens that set into form pairs.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.network.utilclass.GJUrlEncodedFormEntity;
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

public class HttpClientThirdBindPacket extends HttpClientKDBasePostPacket {

	public String mUserId;
	public String mAccount;
	public String mAppClientId;
	public String mAccountType;
	public String token;
	public String tokenSecret;

	public HttpClientThirdBindPacket(String userId, String account,String accountType) {
		mUserId = userId;
		mAccount = account;
		mAccountType = accountType;
		mAppClientId = "YOUR_APP_CLIENT_ID";
	}

	@Override
	public HttpEntity getPostEntity(Context pContext, HttpParameters pParams,
			GJProgressListener progresslistener)
			throws UnsupportedEncodingException {

		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		// Only the first value per key reaches the form.
		for (String key : pParams.keySet()) {
			nvs.add(new BasicNameValuePair(key, pParams.getFirst(key)));
		}

		GJUrlEncodedFormEntity urlEntity = new GJUrlEncodedFormEntity(nvs,
				"utf-8", null);
		urlEntity.setContentEncoding("utf-8");
		return urlEntity;
	}

	@Override
	public HttpParameters getPostParams() {

		HttpParameters httpParameters = new HttpParameters();
		httpParameters.put("appClientId",mAppClientId);
		httpParameters.put("userId", mUserId);
		httpParameters.put("account", mAccount);
		httpParameters.put("accountType", mAccountType);

		return httpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer pResponseBytes, String pEncoder,
			GJHttpBaseConnection pConnection, Object pTag) throws AbsException {
		try {
			byte[] bytes = pResponseBytes.array();
			String mResult = new String(bytes, pEncoder);
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(mResult);
			// optString yields an empty string for a missing key, so a reply without these keys
			// leaves empty strings rather than null.
			token = jsonObject.optString("token");
			tokenSecret = jsonObject.optString("tokenSecret");
		} catch (UnsupportedEncodingException e) {
			// Encoding and JSON errors are only logged, not rethrown, so no exception leaves this
			// method and token and tokenSecret stay null.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getNetWorkType() {
		// Returns an empty network type instead of deferring to the base class.
		return "";
	}

	@Override
	public String getBranchesInterface() {
		return "/public/thirdBind.json";
	}

}
