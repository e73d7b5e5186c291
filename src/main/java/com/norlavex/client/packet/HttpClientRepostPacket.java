/*
 * Reposts an existing status, optionally with added text and comments, by posting a UTF-8 form to
 * the repost endpoint. Callers fill the public fields, and getPostParams copies them into the
 * packet's own parameter object. getPostEntity flattens those parameters into form pairs, and
 * httpResponse parses the returned JSON into mStatus. Encoding and JSON failures are rethrown as
 * AbsException.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.domain.Status;
import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.network.utilclass.GJUrlEncodedFormEntity;
import com.norlavex.client.util.Utils;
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

/**
 * 描述:转发微博的Packet
 * 
 */
public class HttpClientRepostPacket extends HttpClientKDBasePostPacket {

	public String mText;
	public String mbSource;
	public String mStatusID;
	public Object mTag;
	public Status mStatus;
	public int mIsComment = ISCOMMENT_KEY_NONE;//0表示不评论原微薄，1表示评论当前微薄，2表示评论原微薄，3表示都评论

	/**
	 * Created once per packet and filled by each getPostParams call, so keys put by an earlier
	 * call remain in it.
	 */
	private HttpParameters mHttpParameters = new HttpParameters();
	
	public static final int ISCOMMENT_KEY_NONE = 0;
	public static final int ISCOMMENT_KEY_BOTH = 3;
	public static final int ISCOMMENT_KEY_NOW = 1;
	public static final int ISCOMMENT_KEY_ORG = 2;
	
	@Override
	public String getBranchesInterface() {
		return "/statuses/repost.json";
	}
	
	@Override
	public HttpEntity getPostEntity(Context pContext, HttpParameters pParams,
			GJProgressListener progresslistener)
			throws UnsupportedEncodingException {

		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		for (String key : pParams.keySet()) {
			// Only the first value of each key is placed in the form.
			nvs.add(new BasicNameValuePair(key, pParams.getFirst(key)));
		}

		GJUrlEncodedFormEntity urlEntity = new GJUrlEncodedFormEntity(nvs,
				"utf-8", null);
		urlEntity.setContentEncoding("utf-8");
		return urlEntity;
	}

	@Override
	public HttpParameters getPostParams() {

		// mb_source is always sent, falling back to the configured app version name when mbSource
		// is null or empty.
		if (!Utils.isEmptyString(mbSource)) {
			mHttpParameters.put("mb_source", mbSource);
		} else {
			mHttpParameters.put("mb_source", MelvenixConfiguration.APP_VERSION_NAME);
		}
		// status and id are each left out when their field is empty.
		if (!Utils.isEmptyString(mText)) {
			mHttpParameters.put("status", mText);
		}
		if (!Utils.isEmptyString(mStatusID)) {
			mHttpParameters.put("id", mStatusID);
		}

		// is_comment is always sent as a decimal string; for example, ISCOMMENT_KEY_BOTH becomes
		// "3".
		mHttpParameters.put("is_comment", mIsComment + "");
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer pResponseBytes, String pEncoder,
			GJHttpBaseConnection pConnection, Object pTag) throws AbsException {
		try {

			byte[] bytes = pResponseBytes.array();
			String mResult = new String(bytes, pEncoder);
			// The whole body is decoded with pEncoder and must be one JSON object for Status to be
			// built.
			mStatus = new Status(NBSJSONObjectInstrumentation.init(mResult));
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
