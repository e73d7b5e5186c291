/*
 * Base for GET requests. Subclasses supply only URL parameters, and the POST hooks are sealed to
 * return null, so no body is built. The short constructors chain down to the full one, filling in
 * the default port, an empty path and an empty network type.
 */
package com.norlavex.client.network.toolbox;

import android.content.Context;

import com.norlavex.client.network.base.GJOutPacket;
import com.norlavex.client.network.utilclass.GJProgressListener;

import java.io.UnsupportedEncodingException;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;

/**
 * 此类是用 Get 的放法去请求的接口的公共类
 * @see 此类是 {@link HttpClientPacket} 的子类，所有的使用接口都不会有BodyParameters
 */
public abstract class HttpClientBaseGetPacket extends
		com.norlavex.client.network.toolbox.HttpClientPacket {

	public HttpClientBaseGetPacket(String host, boolean https) {
		this(host, "", https);
	}
	
	public HttpClientBaseGetPacket(String host, String path, boolean https) {
		this(host, URL_DEFAULT_PORT, path, https, "");
	}

	public HttpClientBaseGetPacket(String host, int port, String path, boolean https, String networkType) {
		super(host, port, path, https, networkType);
	}

	@Override
	public abstract HttpParameters getUrlParams();

	@Override
	public GJOutPacket.Method getMethod() {
		return GJOutPacket.Method.GET;
	}

	/**
	 * Final, so a GET subclass cannot add body parameters.
	 */
	@Override
	public final HttpParameters getPostParams() {
		return null;
	}

	@Override
	public final HttpEntity getPostEntity(Context context,
			HttpParameters params, GJProgressListener listener)
			throws UnsupportedEncodingException {
		// Final as well; no entity is ever created for these packets.
		return null;
	}

}
