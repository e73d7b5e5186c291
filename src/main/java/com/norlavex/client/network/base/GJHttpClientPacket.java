/*
 * Extends the base packet for GJHttpClient. Subclasses must set headers on the request message,
 * which is told whether it is a POST. They may also supply a POST body; the default null sends
 * none.
 */
package com.norlavex.client.network.base;

import android.content.Context;

import com.norlavex.client.network.utilclass.GJProgressListener;

import java.io.UnsupportedEncodingException;
import java.net.URL;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.message.AbstractHttpMessage;

public abstract class GJHttpClientPacket extends GJHttpBasePacket{
	
	public abstract void initRequestHeaders(URL url,AbstractHttpMessage httpRequest,boolean post);
	
	/**
	 * The listener is how upload progress reaches the engine, through
	 * GJHttpClient.initRequestParams.
	 */
	public HttpEntity getPostEntity(Context cx, HttpParameters postParams,GJProgressListener listener) throws UnsupportedEncodingException {
		return null;
	}
}
