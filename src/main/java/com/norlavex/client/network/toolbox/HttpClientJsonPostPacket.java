/*
 * POST packet whose body comes from mHttpParameters. It is sent as a url-encoded form or, when
 * mMultipartEntity is set, as multipart data that can carry files. getPostParams returns the same
 * parameters only when mOAuthParams is true. Replies are parsed as JSON into mJsonArray or
 * mJsonObject.
 */
package com.norlavex.client.network.toolbox;

import android.content.Context;

import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.utilclass.GJMultipartEntity;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.network.utilclass.GJUrlEncodedFormEntity;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientJsonPostPacket extends
		com.norlavex.client.network.toolbox.HttpClientBasePostPacket {
	

	public JSONArray mJsonArray;
	public JSONObject mJsonObject;
	public File mCacheFile;
	
    public String mInterfaceUrl = "";
    /**
     * Every constructor chains to the seven-argument form, which overwrites this initializer; the
     * shorter constructors pass false.
     */
    public boolean mOAuthParams = true;
    
    public HttpParameters mHttpParameters;
    public boolean mMultipartEntity = false;
	
	public HttpClientJsonPostPacket(String host, boolean https) {
		this(host, "", https);
	}
	
	/**
	 * Example: new HttpClientJsonPostPacket(host, "/x", true) uses the default port, an empty
	 * network type, isOAuth false and isMultipart false. getPostParams then returns null and the
	 * body is a url-encoded form.
	 */
	public HttpClientJsonPostPacket(String host, String path, boolean https) {
		this(host, URL_DEFAULT_PORT, path, https);
	}

	public HttpClientJsonPostPacket(String host, int port, String path, boolean https) {
		this(host, port, path, https, "", false);
	}
	
	public HttpClientJsonPostPacket(String host, int port, String path, boolean https, String networkType, boolean isOAuth) {
		this(host, port, path, https, networkType, isOAuth, false);
	}
	
	public HttpClientJsonPostPacket(String host, int port, String path, boolean https,
			String networkType, boolean isOAuth, boolean isMultipart) {
		super(host, port, path, https, networkType);
		this.mOAuthParams = isOAuth;
		this.mMultipartEntity = isMultipart;
		mHttpParameters = new HttpParameters();
	}		

    @Override
    public File getCacheFile() {
    	return mCacheFile;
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
            // Anything not starting with [ is parsed as an object, so a non-JSON reply throws
            // JSONException and reaches the caller as AbsException.
            if (mResult.startsWith("[")) {
                mJsonArray = NBSJSONArrayInstrumentation.init(mResult);
            } else {
                mJsonObject = NBSJSONObjectInstrumentation.init(mResult);
            }
            
        } catch (UnsupportedEncodingException e) {
            throw new AbsException(e);
        } catch (JSONException e) {
            throw new AbsException(e);
        }
    }

    @Override
	public void httpErrorResponse(ByteBuffer responseBytes, String type,
			GJHttpBaseConnection connection, Object tag) throws AbsException {
    	super.httpErrorResponse(responseBytes, type, connection, tag);
	}

	@Override
	public HttpEntity getPostEntity(Context context, HttpParameters params,
                                    GJProgressListener listener) throws UnsupportedEncodingException {
		// The params argument is not read; both branches build the body from mHttpParameters.
		if (mMultipartEntity) {
            // Uses UTF-8 and browser-compatible mode, and hands the progress listener to the
            // entity.
            GJMultipartEntity mutilparEntity = new GJMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("utf-8"), listener);

            Hashtable<String, HttpParameters.FileParameter> files = mHttpParameters.getFiles();
            // When getFiles returns null, no part is added at all, not even the text fields, and
            // an empty multipart entity is returned.
            if (files != null) {
                // Text fields are added before files, using only the first value of each key.
                for (String key : mHttpParameters.keySet()) {
                    mutilparEntity.addPart(key, new StringBody(mHttpParameters
                            .getFirst(key), Charset.forName("utf-8")));
                }
                for (String key : files.keySet()) {
                    HttpParameters.FileParameter fileP = files.get(key);
                    // A file without a name is sent with its key as the file name; e.g. key avatar
                    // with name null gives file name avatar.
                    mutilparEntity.addPart(fileP.key, new FileBody(new File(
                            fileP.path), fileP.name == null ? fileP.key : fileP.name,
                            fileP.fileType, "utf-8"));
                }

            }
            return mutilparEntity;
        } else {
            // Form mode sends only the first value of each key, and file parameters are left out.
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            for (String key : mHttpParameters.keySet()) {
                formparams.add(new BasicNameValuePair(key, mHttpParameters.getFirst(key)));
            }

            GJUrlEncodedFormEntity entity = new GJUrlEncodedFormEntity(formparams,
                    "utf-8", null);
            entity.setContentEncoding("utf-8");
            return entity;
        }
	}
    
    @Override
    public HttpParameters getPostParams() {
        // Returns null when mOAuthParams is false, so no body parameters are exposed through this
        // method.
        if (mOAuthParams) {
            return mHttpParameters;
        } else {
            return null;
        }
    }
}
