/*
 * Requests a JSON document at a fixed path on the host taken from MelvenixConfiguration.ip, over
 * plain http, and turns the raw response bytes into the inherited mJsonObject. Decoding and JSON
 * parsing errors both surface to the caller as AbsException.
 */
package com.norlavex.client.network;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;

public class HttpClientKDOutSideGetLeastVersionInfoPacket extends HttpClientKDJsonGetPacket{
	public String mBranches = "/res/client/android/android.json";

	public HttpClientKDOutSideGetLeastVersionInfoPacket() {
		setURLUseHttps(false);
	}
	
	@Override
	public String getHost() {
		return  MelvenixConfiguration.ip;
	}

	@Override
	public String getBranches() {
		return mBranches;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			GJHttpBaseConnection connection, Object obj) throws AbsException {
		try {
			byte[] bs = responseBytes.array();
			// The encoding supplied by the connection is used as the charset for decoding the
			// bytes.
			String mResult = new String(bs,encoding);
			mJsonObject = NBSJSONObjectInstrumentation.init(mResult);
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds are wrapped in AbsException, the only checked type httpResponse
			// may throw.
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
		
	}
}
