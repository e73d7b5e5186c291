/*
 * Base for POST requests. getMethod is fixed to POST, and subclasses must supply both the body
 * parameters and the entity built from them. The short constructors fall back to the default port,
 * an empty path and an empty network type.
 */
package com.norlavex.client.network.toolbox;

import android.content.Context;

import com.norlavex.client.network.base.GJOutPacket;
import com.norlavex.client.network.utilclass.GJProgressListener;

import java.io.UnsupportedEncodingException;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;

/**
 * 此类是用 Post 的放法去请求的接口的公共类
 * @see 此类是 {@link HttpClientPacket} 的子类
 */
public abstract class HttpClientBasePostPacket extends
		com.norlavex.client.network.toolbox.HttpClientPacket {
	/**
	 * The host-only form uses an empty path.
	 */
	public HttpClientBasePostPacket(String host, boolean https) {
		this(host, "", https);
	}

	public HttpClientBasePostPacket(String host, String path, boolean https) {
		this(host, URL_DEFAULT_PORT, path, https, "");
	}

	public HttpClientBasePostPacket(String host, int port, String path, boolean https, String networkType) {
		super(host, port, path, https, networkType);
	}

	@Override
	public abstract HttpParameters getPostParams();
	
	@Override
	public abstract HttpEntity getPostEntity(Context context, HttpParameters params, GJProgressListener listener)
			throws UnsupportedEncodingException;

	@Override
	public GJOutPacket.Method getMethod() {
		return GJOutPacket.Method.POST;
	}

}
