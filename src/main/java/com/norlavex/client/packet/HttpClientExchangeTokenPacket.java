/*
 * A GET request, made with the given OAuth consumer, that fetches an OAuth token, token secret and
 * user id for one network. The constructor stores the consumer and the network id. getUrlParams
 * sends that id as the networkId parameter. httpResponse parses the JSON reply into the public
 * fields, which the caller reads afterwards.
 */
package com.norlavex.client.packet;

import com.norlavex.client.network.HttpClientKDBaseGetPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientExchangeTokenPacket extends HttpClientKDBaseGetPacket
{
    public JSONObject mJsonObject;
    public String mToken;
    public String mTokenSecret;
    public String mUserId;
    
    private String mNetworkId;

    public HttpClientExchangeTokenPacket (OAuthConsumer oAuthConsumer , String networkId)
    {
    	setOAuthConsumer(oAuthConsumer);
    	mNetworkId = networkId ;
    }
    
    @Override
    public HttpParameters getUrlParams()
    {
    	HttpParameters params = new HttpParameters();
        params.put("networkId", mNetworkId);
    	return params ;
    }
    
	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			GJHttpBaseConnection connection, Object tag) throws AbsException
	{
		// optString returns an empty string for missing keys, so a reply without userId leaves
		// mUserId as "" rather than null. On an unsupported encoding or invalid JSON, the stack
		// trace is printed and the fields keep their previous values.
		try
		{
			byte[] bs = responseBytes.array();
			String mResult = new String(bs , encoding);
            mJsonObject =  NBSJSONObjectInstrumentation.init(mResult);
            mToken = mJsonObject.optString("oauth_token");
            mTokenSecret =mJsonObject.optString("oauth_token_secret");
            mUserId =  mJsonObject.optString("userId");

		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getBranchesInterface() 
	{
		return "/users/token_by_app/YOUR_APP_ID.json";
	}


}
