/*
 * Defines the contract a transport must meet for one HTTP exchange. The same object serves as
 * signpost's HttpRequest and HttpResponse, so an OAuth consumer can sign it and read its result.
 * Subclasses implement connecting, setting timeouts and method, writing the request, reading the
 * body and exposing cookies and errors. The base itself only keeps mRequestUrl and offers gzip
 * unwrapping of response streams.
 */
package com.norlavex.client.network.base;

import android.content.Context;

import com.norlavex.client.network.GJHttpEngine;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import oauth.signpost.http.HttpRequest;
import oauth.signpost.http.HttpResponse;

public abstract class GJHttpBaseConnection implements HttpRequest,HttpResponse {
	protected URL mRequestUrl;
	// 连接
	public abstract void connect() throws IOException;

	// 关闭
	public abstract void disconnect();
	
	// 获得数据流编码 encoding
	public abstract String getResponseEncoding(GJHttpBasePacket httpPacket);
	
	// 初始化Request数据
	public abstract void initRequestData(GJHttpBasePacket httpPacket);

	// 设置请求参数
	public abstract void initRequestParams(Context cx, GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException;

	// 发送数据
	public abstract void sendOutputData(Context cx,GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException;

	// 接收相应参数
	public abstract String recInputData(Context cx,GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException;

	// 请求方式 GET OR POST
	public abstract void setRequestMethod(GJOutPacket.Method method) throws ProtocolException,URISyntaxException;

	/**
	 * Timeout values are in milliseconds, matching the packets' getConnectTimeout and
	 * getReadTimeOut.
	 */
	public abstract void setConnectTimeout(int timeOut);

	public abstract void setReadTimeout(int timeOut);

	// 获取错误信息
	public abstract String getErrorMsg();
	
	// 获取Session
	public abstract List<?> getSession();
	
	// 获取cookies
	public abstract List<?> getCookieValue();

	// The wrapped request and response, for signpost's unwrap()
	public abstract Object unwrapRequest();

	public abstract Object unwrapResponse();

	/**
	 * Signpost's request and response interfaces both declare unwrap(), so this one method serves
	 * both, and it returns the request side.
	 */
	public Object unwrap() {
		return unwrapRequest();
	}
	
	public static InputStream transformInputStreamByEncoding(InputStream is, String encoding) throws IOException {
		InputStream in;
		// The match ignores case, so "gzip" and "GZIP" both get a GZIPInputStream. Any other
		// value, including null, returns the stream unwrapped.
		if ("gzip".equalsIgnoreCase(encoding)) {
			in = new GZIPInputStream(is);
		} else {
			in = is;
		}
		return in;
	}
	
	public String getRequestUrl(){
		// mRequestUrl must already be set by the subclass, or this throws NullPointerException.
		return mRequestUrl.toString();
	}
}
