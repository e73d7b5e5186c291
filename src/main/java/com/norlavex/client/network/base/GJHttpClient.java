/*
 * Runs one HTTP exchange over Apache HttpClient. The constructor takes a client from
 * HttpClientHelper and builds an HttpGet or HttpPost for the URL. initRequestData lets the packet
 * set headers, and initRequestParams attaches a POST body whose upload progress goes to the
 * engine. connect executes the request, storing mHttpResponse, and recInputData streams the body
 * into the packet's cache file or the engine's buffer, reporting progress and stopping once the
 * engine is cancelled. setRequestMethod must run before anything touching mHttpMessage. connect
 * must run before recInputData, getResponseEncoding, getErrorMsg or getContent return data.
 */
package com.norlavex.client.network.base;

import android.content.Context;

import com.norlavex.client.network.GJHttpEngine;
import com.norlavex.client.network.http.HttpClientHelper;
import com.norlavex.client.network.util.GJFileUtil;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GJHttpClient extends GJHttpBaseConnection {
	
	private DefaultHttpClient mDefaultHttpClient;
	private HttpParams mHttpParams;
	private AbstractHttpMessage mHttpMessage;
	private HttpResponse mHttpResponse;
	
	/**
	 * Leaves mRequestUrl and mHttpMessage null; setRequestUrl then setRequestMethod must be called
	 * before use.
	 */
	public GJHttpClient(){
		mDefaultHttpClient = new DefaultHttpClient();
		mHttpParams = mDefaultHttpClient.getParams();
	}
	
	public GJHttpClient(URL url, GJOutPacket.Method method, boolean isTestHttpClient) throws URISyntaxException {
		// The helper's client is cast to DefaultHttpClient, so it must be one or this throws
		// ClassCastException.
		mDefaultHttpClient = (DefaultHttpClient)(isTestHttpClient ? HttpClientHelper.getTestHttpClient(): HttpClientHelper.getHttpClient());
		mHttpParams = mDefaultHttpClient.getParams();
		mRequestUrl = url;
		setRequestMethod(method);
	}
	
	public GJHttpClient(URL url, GJOutPacket.Method method) throws URISyntaxException {
		this(url,method, false);
	}
	
	@Override
	public void initRequestData(GJHttpBasePacket httpPacket) {
		// The packet must be a GJHttpClientPacket; the last argument tells it whether the message
		// is a POST.
		GJHttpClientPacket mGJHttpClientPacket = (GJHttpClientPacket)httpPacket;
		mGJHttpClientPacket.initRequestHeaders(mRequestUrl,mHttpMessage,mHttpMessage instanceof HttpPost);
	}
	
	@Override
	public void setConnectTimeout(int iTimeOut) {
		// Writes into the client's shared params, so it applies to every request made with this
		// client.
		HttpConnectionParams.setConnectionTimeout(mHttpParams, iTimeOut);
	}

	@Override
	public void setReadTimeout(int iTimeOut) {
		HttpConnectionParams.setSoTimeout(mHttpParams, iTimeOut);
	}
	
	@Override
	public void setRequestMethod(GJOutPacket.Method method) throws URISyntaxException{
		// Any value other than POST, null included, yields GET. Calling this again replaces the
		// message and drops headers already set.
		if (GJOutPacket.Method.POST == method){
			mHttpMessage = new HttpPost(mRequestUrl.toURI());
		}else{
			mHttpMessage = new HttpGet(mRequestUrl.toURI());
		}
	}
	
	@Override
	public String getMethod() {
		// signpost's HttpRequest wants the method name, e.g. "POST", for the signature base string.
		return ((mHttpMessage instanceof HttpPost) ? GJOutPacket.Method.POST : GJOutPacket.Method.GET).getVaule();
	}

	@Override
	public List<Cookie> getSession() {
		return mDefaultHttpClient.getCookieStore().getCookies();
	}
	
	@Override
	public void initRequestParams(Context cx, GJHttpBasePacket httpPacket,final GJHttpEngine engine)
			throws IOException {
		
		// GET requests get no body here; their parameters travel in the URL.
		if (mHttpMessage instanceof HttpPost){
			final HttpPost httpPost = (HttpPost)mHttpMessage;
			final GJHttpClientPacket mGJHttpClientPacket = (GJHttpClientPacket)httpPacket;
			HttpEntity entity = mGJHttpClientPacket.getPostEntity(cx,mGJHttpClientPacket.getPostParams(),new GJProgressListener(){
				@Override
				public void transferred(long quantityHasPass,long quantityMax) {
					// Upload progress passes false as the last argument, while recInputData passes
					// true.
					engine.updateProgress(quantityHasPass, quantityMax, false);
				}
			});
			// A null entity from the packet leaves the POST without a body.
			if (entity != null){
				httpPost.setEntity(entity);
			}
		}
		
		
	}

	@Override
	public void sendOutputData(Context cx,GJHttpBasePacket httpPacket, GJHttpEngine engine) throws UnsupportedEncodingException {
		return;
	}

	@Override
	public String recInputData(Context cx,GJHttpBasePacket httpPacket, GJHttpEngine engine)
			throws IOException {
		//检查错误
		if (mHttpResponse.getEntity() == null){
			// A response with no entity is treated as a failure and reported as IOException.
			throw new IOException("NO RESPONSE DATA");
		}else{
			InputStream recInputStream = mHttpResponse.getEntity().getContent();
			
			InputStream inputStream = transformInputStreamByEncoding(recInputStream, getResponseEncoding(httpPacket));
			try {
			
			// Content length is -1 when the server sends none, which is passed as the total in the
			// buffer branch.
			final long quantityMax = mHttpResponse.getEntity().getContentLength();
			// Each read is capped at 7 KB (7168 bytes).
			final int BUFFER_SIZE = 7 * 1024;
			byte[] buffer = new byte[BUFFER_SIZE];
			int quantityHasPass = 0;
			int len;
			
			File cacheFile = httpPacket.getCacheFile();
			// If the packet gives no file or it cannot be created, the body goes to the engine
			// buffer instead.
			if (cacheFile != null && GJFileUtil.createFile(cacheFile.getAbsolutePath())) {
				long size = quantityMax;
				// When the length is unknown, a "filesize" header is tried: "2048" gives 2048,
				// while "abc" leaves -1. With no header the size keeps the original value.
				if (size <= 0) {
					Header header = mHttpResponse.getFirstHeader("filesize");
					if (header != null && header.getValue() != null){
						size = -1;
						try {
							size = Long.parseLong(header.getValue());
						} catch (NumberFormatException e) {
							
						}
					}
				}
				
				FileOutputStream fos = new FileOutputStream(cacheFile);
				try {
				while (true) {
					// Cancellation is checked before each read; on cancel the partial file is
					// still flushed and closed.
					if (!engine.isCancelled()) {
						len = inputStream.read(buffer);
						if (len == -1) {
							break;
						}
						quantityHasPass += len;
						fos.write(buffer, 0, len);
						// File progress is reported against size, which may come from the
						// "filesize" header.
						engine.updateProgress(quantityHasPass, size, true);
					}else{
						break;
					}
				}
					fos.flush();
				} finally {
					fos.close();
				}
			} else {
				while (true) {
					if (!engine.isCancelled()){
						len = inputStream.read(buffer);
						if (len == -1) {
							break;
						}
						quantityHasPass += len;
						// Each chunk is appended to the engine's buffer, which the caller reads
						// instead of a return value.
						engine.putByteToBufer(buffer, 0	, len);
						engine.updateProgress(quantityHasPass, quantityMax, true);
					}else{
						break;
					}
				}
			}
			
			} finally {
				// The nested finally closes the raw entity stream even if closing the gzip wrapper
				// throws.
				try {
					inputStream.close();
				} finally {
					recInputStream.close();
				}
			}
		}
		
		// The body is delivered through the cache file or engine buffer, so an empty string is
		// always returned.
		return "";
	}

	@Override
	public void connect() throws ClientProtocolException, IOException {
		HttpUriRequest httpRequest = (mHttpMessage instanceof HttpPost) ? (HttpPost)mHttpMessage : (HttpGet)mHttpMessage;
		// Any DefaultHttpClient is an HttpClient, so execution goes through the instrumentation
		// wrapper.
		mHttpResponse = (mDefaultHttpClient instanceof HttpClient) ? NBSInstrumentation.execute((HttpClient)mDefaultHttpClient, httpRequest) : mDefaultHttpClient.execute(httpRequest);
	}

	@Override
	public void disconnect() {
		return;
	}

	@Override
	public String getReasonPhrase() throws ClientProtocolException, IOException {
		// Executes the request on first use if connect was not called yet.
		if (mHttpResponse == null){
			connect();
		}
		return mHttpResponse.getStatusLine().getReasonPhrase();
	}

	@Override
	public int getStatusCode() throws IOException {
		if (mHttpResponse == null){
			connect();
		}
		// Same lazy connect as getReasonPhrase; the status comes from the stored response.
		return mHttpResponse.getStatusLine().getStatusCode();
	}
	
	public List<Header> getHeaderField(String name) {
		// Reads headers of the outgoing request, not the response. Returns an empty list when none
		// match.
		Header[] headers = mHttpMessage.getHeaders(name);
		ArrayList<Header> hList = new ArrayList<Header>();
		if (headers != null && headers.length > 0){
			for (int i = 0; i < headers.length; i++) {
				hList.add(headers[i]);
			}
		}
		return hList;
	}
	
	
	@Override
	public List<?> getCookieValue() {
		return mDefaultHttpClient.getCookieStore().getCookies();
	}

	@Override
	public String getResponseEncoding(GJHttpBasePacket httpPacket) {
		// Falls back to "utf-8" with no Content-Encoding header; a "gzip" value makes recInputData
		// unwrap the stream.
		String result="utf-8";
		HttpEntity httpEntity = mHttpResponse.getEntity();
		Header header = httpEntity.getContentEncoding();
		if(header!=null){
			result= header.getValue();
		}
		return result;
	}
	
	@Override
	public InputStream getContent() throws IOException {
		// Returns null before connect has stored a response.
		return mHttpResponse != null ? mHttpResponse.getEntity().getContent() : null;
	}

	@Override
	public InputStream getMessagePayload() throws IOException {
		// Only a POST carries a payload; GET returns null.
		return (mHttpMessage instanceof HttpPost) ? ((HttpPost)mHttpMessage).getEntity().getContent() : null;
	}

	@Override
	public String getContentType() {
		if (mHttpMessage instanceof HttpPost){
			HttpEntity httpEntity = ((HttpPost)mHttpMessage).getEntity();
			if (httpEntity != null){
				Header header = httpEntity.getContentType();
				if (header != null){
					return header.getValue();
				}
			}
		}
		return null;
	}

	@Override
	public Object unwrapRequest() {
		return mHttpMessage;
	}

	
	@Override
	public void setHeader(String name, String value) {
		mHttpMessage.setHeader(name,value);
	}
	
	@Override
	public String getHeader(String name) {
		Header header = mHttpMessage.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	@Override
	public Map<String, String> getAllHeaders() {
		Header[] origHeaders = mHttpMessage.getAllHeaders();
		Map<String, String> headers = new HashMap<String, String>();
		// Repeated header names keep only the last value in the map.
		for (Header h : origHeaders) {
			headers.put(h.getName(), h.getValue());
		}
		return headers;
	}

	@Override
	public void setRequestUrl(String url) {
		// Ignored once a message exists; a malformed URL is printed and the old URL kept.
		if(mHttpMessage==null){
			try {
				mRequestUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getErrorMsg() {
		try {
			// Reads and consumes the response entity; returns "" when reading fails.
			return EntityUtils.toString(mHttpResponse.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public Object unwrapResponse() {
		return mHttpResponse;
	}
}
