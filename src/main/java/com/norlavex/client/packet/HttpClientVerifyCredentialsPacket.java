/*
 * Sends a signed GET to the credential-verification endpoint and stores the account profile it
 * returns. When this packet follows an OAuth packet, onSuccessPrePacket hands that packet's token
 * and secret to this packet's consumer before the request. httpResponse then copies the reply's
 * fields into the public members.
 */
package com.norlavex.client.packet;

import com.norlavex.client.network.HttpClientKDBaseGetPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientVerifyCredentialsPacket extends HttpClientKDBaseGetPacket {
	public String mNetworkType;
	public boolean isAdmin;
	
	public JSONObject mJSONObject;
	public String mUserID;
	public String mCompanyID;
	public String mName;
	public String mCompanyName;
	public String mDomain;
	
	
	public void onSuccessPrePacket(final GJHttpBasePacket preBasePacket) {
		// Any other kind of preceding packet is ignored. Nothing is set if the constructor was
		// given no consumer.
		if(preBasePacket instanceof HttpClientOauthPacket){
			HttpClientOauthPacket packet = (HttpClientOauthPacket) preBasePacket;
			OAuthConsumer oAuthConsumer = getOAuthConsumer();
			if (oAuthConsumer != null) {
				oAuthConsumer.setTokenWithSecret(packet.mOauthToken, packet.mTokenSecret);
			}
		}
	}
	
	public void onFailPrePacket(final GJHttpBasePacket preBasePacket,
			final AbsException error) {
		super.onFailPrePacket(preBasePacket, error);
	}

	public HttpClientVerifyCredentialsPacket(OAuthConsumer oAuthConsumer) {
		setOAuthConsumer(oAuthConsumer);
	}
	@Override
	public String getNetWorkType() {
		return "";
	}
	@Override
	public String getBranchesInterface() {
		return "/account/verify_credentials.json";
	}
	@Override
	public HttpParameters getUrlParams() {
		return null;
	}
	@Override
	public void httpResponse(ByteBuffer byteBuffer, String charsetName,
			GJHttpBaseConnection basePacketConnection, Object httpStatus)
			throws AbsException {
		try {
			byte[] bufferArray = byteBuffer.array();
			String mResult = new String(bufferArray, charsetName);
			// getString and getBoolean throw when a key is missing or has the wrong type, so all
			// seven keys must be present, including the literal "mNetworkType". Any failure
			// becomes AbsException, and fields assigned before the failing key keep their new
			// values.
			mJSONObject = NBSJSONObjectInstrumentation.init(mResult);
			mUserID = mJSONObject.getString("id");
			mCompanyID = mJSONObject.getString("companyId");
			mName = mJSONObject.getString("name");
			mCompanyName = mJSONObject.getString("companyName");
			mDomain = mJSONObject.getString("domain");
			isAdmin = mJSONObject.getBoolean("admin");
			mNetworkType = mJSONObject.getString("mNetworkType");
		} catch (UnsupportedEncodingException e1) {
			throw new AbsException(e1);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
