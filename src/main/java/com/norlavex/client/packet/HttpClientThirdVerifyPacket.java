/*
 * Checks a third-party token with a signed GET to the verify endpoint and reads two binding flags
 * and a user ID from the JSON reply. When this packet is chained after HttpClientOauthPacket,
 * onSuccessPrePacket copies that packet's token and secret into the consumer given to the
 * constructor. The consumer must therefore be non-null for the copied tokens to be used. Encoding
 * and JSON errors are rethrown as AbsException.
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

public class HttpClientThirdVerifyPacket extends HttpClientKDBaseGetPacket {

	public boolean isBindWeChat;
	public boolean isBindPhone;

	public JSONObject mJSONObject;

	public String userId;

	public HttpClientThirdVerifyPacket(OAuthConsumer oAuthConsumer) {
		setOAuthConsumer(oAuthConsumer);
	}

	@Override
	public String getNetWorkType() {
		return "";
	}

	@Override
	public HttpParameters getUrlParams() {
		// No query parameters are added to the URL.
		return null;
	}

	@Override
	public void httpResponse(ByteBuffer pResponseBytes, String pEncoder,
			GJHttpBaseConnection pConnection, Object pTag) throws AbsException {
		try {
			byte[] bytes = pResponseBytes.array();
			String mResult = new String(bytes, pEncoder);
			mJSONObject = NBSJSONObjectInstrumentation.init(mResult);
			// optBoolean gives false and optString an empty string when a key is missing.
			isBindPhone = mJSONObject.optBoolean("isBindPhone");
			isBindWeChat = mJSONObject.optBoolean("isBindWeChat");
			userId = mJSONObject.optString("userId");

		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}

	@Override
	public String getBranchesInterface() {
		return "/account/verify_thirdtoken.json";
	}
	@Override
	public void onSuccessPrePacket(GJHttpBasePacket prePacket) {

		// 用前一个认证包取得的令牌签名本次请求
		if(prePacket instanceof HttpClientOauthPacket){
			// The instanceof guard means any other kind of previous packet leaves the consumer
			// unchanged.
			HttpClientOauthPacket oauthPacket = (HttpClientOauthPacket) prePacket;
			OAuthConsumer consumer_ =  this.getOAuthConsumer();
			if(null!=consumer_){
				consumer_.setTokenWithSecret(oauthPacket.mOauthToken,oauthPacket.mTokenSecret);
			}

		}
	}

	@Override
	public void onFailPrePacket(GJHttpBasePacket prePacket, AbsException exception) {
			super.onFailPrePacket(prePacket, exception);
	}

}
