/*
 * Trades an external login token for an OAuth access token and secret by POSTing an exchange
 * request to the access-token endpoint. getPostParams sends the token with a fixed exchange mode,
 * and getPostEntity form-encodes both as UTF-8. httpResponse splits the key=value reply into
 * mOauthToken and mTokenSecret.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.network.utilclass.GJUrlEncodedFormEntity;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XauthByThridPartyPacket extends HttpClientKDBasePostPacket {
	
	/** Source  from Third Pary*/
	public String mSource;

	public String mOauthToken;
	public String mTokenSecret;

	public String mEToken ;
	
	public XauthByThridPartyPacket(String eToken) {
		mEToken = eToken;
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
	public HttpEntity getPostEntity(Context context, HttpParameters parameters,
			GJProgressListener listener)
			throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (String key : parameters.keySet()) {
			String value = parameters.getFirst(key);
			// Only the first value stored under each key is sent.
			pairs.add(new BasicNameValuePair(key, value));
		}
		GJUrlEncodedFormEntity entity = new GJUrlEncodedFormEntity(pairs, "utf-8", null);
		entity.setContentEncoding("utf-8");
		return entity;
	}

	@Override
	public HttpParameters getPostParams() {
		HttpParameters parameters = new HttpParameters();
		parameters.put("ex_auth_logintoken", mEToken);
		parameters.put("ex_auth_mode", "exchange_access_auth");
		return parameters;
	}
	@Override
	public void httpResponse(ByteBuffer byteBuffer, String charsetName,
			GJHttpBaseConnection basePacketConnection, Object httpStatus){
		try {
			byte[] bufferArray = byteBuffer.array();
			String mResult = new String(bufferArray, charsetName);
			// oauth_token=<token>&oauth_token_secret=<secret>
			String[] mResults = mResult.split("&");
			mOauthToken = mResults[0].split("=")[1].trim();
			mTokenSecret = mResults[1].split("=")[1].trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
