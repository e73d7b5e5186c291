/*
 * GET packet that keeps its query parameters in a mutable HttpParameters and decodes the reply
 * into one of three public result fields. Callers fill mHttpParameters and mInterfaceUrl before
 * the request; the base reads them back through getUrlParams and getBranchesInterface.
 * httpResponse then stores a JSON array, a JSON object or plain text, chosen by the reply's first
 * character.
 */
package com.norlavex.client.network.toolbox;

import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http的Get的数据封装类
 * 如果获取返回结果是JSON数据，请继承这个类
 */
public class HttpClientJsonGetPacket extends
        com.norlavex.client.network.toolbox.HttpClientBaseGetPacket {

	public JSONArray mJsonArray;
	public JSONObject mJsonObject;
	public String resultString;
	/**
	 * Returned by getCacheFile; null unless a caller assigns it.
	 */
	public File mCacheFile;
	
	/**
	 * Appended last when getBranches builds the request path.
	 */
	public String mInterfaceUrl = "";
	public HttpParameters mHttpParameters;
	

    public HttpClientJsonGetPacket(String host, boolean https) {
        super(host, https);
        mHttpParameters = new HttpParameters();
    }
    
    public HttpClientJsonGetPacket(String host, String path, boolean https) {
    	super(host, path, https);
    	mHttpParameters = new HttpParameters();
    }
    
    public HttpClientJsonGetPacket(String host, int port, String path, boolean https, String networkType) {
    	super(host, port, path, https, networkType);
    	mHttpParameters = new HttpParameters();
    }
	
    @Override
    public File getCacheFile() {
    	return mCacheFile;
    }
    
    @Override
    public HttpParameters getUrlParams() {
    	return mHttpParameters;
    }

    @Override
    public String getBranchesInterface() {
        return mInterfaceUrl;
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String encoding,
            GJHttpBaseConnection connection, Object tag) throws AbsException {
        try {
        	String mResult = new String(responseBytes.array(), encoding);

            // The check runs on untrimmed text, so a reply with whitespace before [ or { falls to
            // the plain-text branch. Each call sets only one field; the other two keep whatever
            // they held before.
            if (mResult.startsWith("[")) {
                mJsonArray = NBSJSONArrayInstrumentation.init(mResult);
            } else if (mResult.startsWith("{")) {
                mJsonObject = NBSJSONObjectInstrumentation.init(mResult);
            } else {
                resultString = mResult.trim();
            }
            
        } catch (UnsupportedEncodingException e) {
            // Both decoding and parse failures reach the caller as AbsException.
            throw new AbsException(e);
        } catch (JSONException e) {
            throw new AbsException(e);
        }
    }
}
