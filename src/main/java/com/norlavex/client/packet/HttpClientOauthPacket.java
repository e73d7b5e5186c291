/*
 * Requests an OAuth access token and secret from the access-token endpoint, either as the app
 * itself or with a user name and password. getPostParams picks the mode and records it in
 * isAppAuth. getPostEntity turns the chosen parameters into a UTF-8 form body. httpResponse then
 * reads the token pair from an ampersand-separated reply, so getPostParams must run before
 * httpResponse, because the parser reads different positions in each mode.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.network.utilclass.GJUrlEncodedFormEntity;
import com.norlavex.client.util.VerifyTools;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpClientOauthPacket extends HttpClientKDBasePostPacket {

	public String mUserName;
	public String mPassWord;

	public String mOauthToken;
	public String mTokenSecret;
	public String mSource;

	/**
	 * Set by getPostParams and read by httpResponse to choose which reply pairs hold the token and
	 * secret.
	 */
	private boolean isAppAuth;

	public HttpClientOauthPacket(String userName,String password){
		mUserName = userName;
		mPassWord = password;
		mSource = MelvenixConfiguration.CONSUMER_KEY;
	}

	/** 应用自己认证  */
	public HttpClientOauthPacket() {
		mSource = MelvenixConfiguration.CONSUMER_KEY;
	}

	@Override
	public String getNetWorkType() {
		return "";
	}

	@Override
	public String getBranchesInterface() {
		return "/oauth/access_token";
	}

	@Override
	public HttpEntity getPostEntity(Context pContext, HttpParameters pParams,
			GJProgressListener progresslistener)
			throws UnsupportedEncodingException {

		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		for (String key : pParams.keySet()) {
			// Each key contributes only its first value to the form.
			nvs.add(new BasicNameValuePair(key, pParams.getFirst(key)));
		}
		GJUrlEncodedFormEntity urlEntity = new GJUrlEncodedFormEntity(nvs,
				"utf-8", null);
		urlEntity.setContentEncoding("utf-8");
		return urlEntity;
	}

	@Override
	public HttpParameters getPostParams() {
		HttpParameters pParams = new HttpParameters();
		// App authentication is chosen only when both credentials are null or empty; if either has
		// text, client authentication is sent, even with the other one empty.
		if (VerifyTools.isEmpty(mUserName) && VerifyTools.isEmpty(mPassWord)) {//应用认证
			pParams.put("app_auth_mode", "app_auth");
			pParams.put("source", mSource);
			isAppAuth = true;
		} else {
			pParams.put("x_auth_username", mUserName);
			pParams.put("x_auth_password", mPassWord);
			pParams.put("x_auth_mode", "client_auth");
			pParams.put("source", mSource);
			isAppAuth = false;
		}
		return pParams;
	}

	@Override
	public void httpResponse(ByteBuffer pResponseBytes, String pEncoder,
			GJHttpBaseConnection pConnection, Object pTag) {
		try {
			String[] pairs = new String(pResponseBytes.array(), pEncoder)
					.split("&");
			if (isAppAuth) {
				// App-auth replies are read from the second and third pairs: for "a=1&b=2&c=3" the
				// token is "2" and the secret "3". Client-auth replies use the first two pairs
				// instead.
				mOauthToken = pairs[1].split("=")[1].trim();
				mTokenSecret = pairs[2].split("=")[1].trim();
			} else {
				mOauthToken = pairs[0].split("=")[1].trim();
				mTokenSecret = pairs[1].split("=")[1].trim();
			}
		} catch (UnsupportedEncodingException e) {
			// A bad encoding name is only logged, so the token and secret keep their previous
			// values.
			e.printStackTrace();
		}

	}
}
