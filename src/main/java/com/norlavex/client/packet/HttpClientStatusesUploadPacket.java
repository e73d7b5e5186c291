/*
 * Posts a status together with an optional file and location as a multipart body to the upload
 * endpoint. getPostParams supplies an empty parameter set. getPostEntity adds text, coordinates
 * and address to the parameters it receives, turns each into a UTF-8 string part and appends the
 * file part. The progress listener is handed to the multipart entity. httpResponse parses the
 * returned JSON into mStatus and rethrows encoding or JSON errors as AbsException.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.domain.Status;
import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.utilclass.GJMultipartEntity;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

public class HttpClientStatusesUploadPacket extends HttpClientKDBasePostPacket {

	public HttpParameters.FileParameter mFileParameter;
	public String mText;
	public String mAddress;
	public double mLong;
	public double mLat;
	public Status mStatus;


	/**
	 * Every shorter constructor delegates here, passing zero coordinates and a null address or
	 * file where those are absent; getPostEntity treats these values as not set.
	 */
	public HttpClientStatusesUploadPacket(String text, double lat, double aLong, String address, HttpParameters.FileParameter fileParameter) {
		mText = text;
		mLat = lat;
		mLong = aLong;
		mAddress = address;
		mFileParameter = fileParameter;
	}

	public HttpClientStatusesUploadPacket(String text, double lat, double aLong, String address) {
		this(text, lat,aLong,address,null);
	}

	public HttpClientStatusesUploadPacket(String text, HttpParameters.FileParameter fileParameter) {
		this(text,0,0,null,fileParameter);
	}
	public HttpClientStatusesUploadPacket(String text) {
		this(text,0,0,null,null);
	}
	@Override
	public String getBranchesInterface() {
		return "/statuses/upload.json";
	}


	@Override
	public HttpEntity getPostEntity(Context pContext, HttpParameters pParams,
			GJProgressListener progresslistener)
			throws UnsupportedEncodingException {
		if (!Utils.isEmptyString(mText)) {
			pParams.put("status", mText);
		}
		// Coordinates are added only when both are non-zero, which matches how the shorter
		// constructors signal no location.
		if (mLat != 0 && mLong != 0) {
			pParams.put("lat", String.valueOf(mLat));
			pParams.put("long", String.valueOf(mLong));
		}
		if (!Utils.isEmptyString(mAddress)) {
			pParams.put("address", mAddress);
		}

		GJMultipartEntity gjMultipartEntity = new GJMultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("utf-8"), progresslistener);

		// Each key becomes one string part holding only its first value.
		for (String key : pParams.keySet()) {
			StringBody body = new StringBody(pParams.getFirst(key), Charset.forName("utf-8"));
			gjMultipartEntity.addPart(key, body);
		}
		// Without a file parameter the body has only string parts. With one, the file at its path
		// is attached under its key with the given name and content type.
		if(mFileParameter != null)

			gjMultipartEntity.addPart(mFileParameter.key,
					new FileBody(new File(mFileParameter.path), mFileParameter.name,
							mFileParameter.fileType, "utf-8"));
		return gjMultipartEntity;
	}

	@Override
	public HttpParameters getPostParams() {

		return new HttpParameters();
	}

	@Override
	public void httpResponse(ByteBuffer pResponseBytes, String pEncoder,
			GJHttpBaseConnection pConnection, Object pTag) throws AbsException {
		try {
			byte[] bytes = pResponseBytes.array();
			String mResult = new String(bytes, pEncoder);

			mStatus = new Status(NBSJSONObjectInstrumentation.init(mResult));

		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
