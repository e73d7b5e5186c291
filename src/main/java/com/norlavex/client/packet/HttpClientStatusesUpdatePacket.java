/*
 * Publishes a new status, optionally tied to a group, a location, earlier uploaded files or a
 * sign-in share. When the packet is chained after upload packets, onSuccessPrePacket collects
 * their IDs into mFileIds before getPostParams reads it, so those files are attached to the post.
 * getBranchesInterface picks the endpoint from mSign and mGroupID. getPostEntity encodes the
 * parameters as a UTF-8 form, and httpResponse parses the reply into mStatus, wrapping encoding
 * and JSON failures in AbsException.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.base.GJHttpBasePacket;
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

public class HttpClientStatusesUpdatePacket extends
		HttpClientKDBasePostPacket {

	public String mText;
	public String mNetWorkType;
	public String mGroupID;
	public String mbSource;
	public String mFileIds;
	public double mLong;
	public double mLat;
	public String mAddress;
	public ArrayList<StatusAttachment> mAttachments;
	public Status mStatus;
	public Object mTag;

	private HttpParameters mHttpParameters = new HttpParameters();
	/**
	 * IDs of previously uploaded files in upload order; createFileIds joins them into mFileIds.
	 */
	public ArrayList<String> mUploadIDs = new ArrayList<String>();
	public boolean mSign = false;
	public boolean mPrivate = false;

	public HttpClientStatusesUpdatePacket() {

	}

	public HttpClientStatusesUpdatePacket(String pNetWorkType) {
		mNetWorkType = pNetWorkType;
	}

	public HttpClientStatusesUpdatePacket(boolean pSign) {
		mSign = pSign;
	}

	@Override
	public void onSuccessPrePacket(GJHttpBasePacket prePacket) {
		ArrayList<String> array = new ArrayList<String>();
		GJHttpBasePacket basePacket = prePacket;
		// Walks back from the nearest previous packet, inserting each ID at the front so the
		// earliest upload comes first. For a chain A, B, C with C as prePacket, the list ends as
		// A, B, C. Every packet in the chain must be an HttpClientMultipartUploadPacket, or the
		// cast throws.
		while (basePacket != null) {
			array.add(0, ((HttpClientMultipartUploadPacket) basePacket).mID);
			basePacket = basePacket.getPreBasePacket();
		}
		mUploadIDs.addAll(array);
		createFileIds();
	}

	public void createFileIds() {
		// Each ID is followed by a comma, so IDs "x" and "y" give "x,y,". An empty list gives an
		// empty string, and then no fileids parameter is sent.
		StringBuffer buffer = new StringBuffer();
		for (String str : mUploadIDs) {
			buffer.append(str);
			buffer.append(",");
		}
		mFileIds = buffer.toString();
	}

	@Override
	public void onFailPrePacket(GJHttpBasePacket prePacket, AbsException exception) {
		super.onFailPrePacket(prePacket, exception);
	}

	@Override
	public String getNetWorkType() {
		// An empty mNetWorkType defers to the base class choice.
		if (Utils.isEmptyString(mNetWorkType)) {
			return super.getNetWorkType();
		} else {
			return mNetWorkType;
		}
	}

	@Override
	public String getBranchesInterface() {
		// mSign takes precedence over a group ID. A non-empty group ID selects the group endpoint;
		// otherwise the plain update endpoint is used.
		if (mSign) {
			return "/attendance/share_sign.json";
		} else if (!Utils.isEmptyString(mGroupID)) {
			return "/group/statuses/update.json";
		} else {
			return "/statuses/update.json";
		}
	}

	@Override
	public HttpEntity getPostEntity(Context pContext, HttpParameters pParams,
			GJProgressListener progresslistener)
			throws UnsupportedEncodingException {

		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		for (String key : pParams.keySet()) {
			nvs.add(new BasicNameValuePair(key, pParams.getFirst(key)));
		}

		GJUrlEncodedFormEntity urlEntity = new GJUrlEncodedFormEntity(nvs,
				"utf-8", null);
		urlEntity.setContentEncoding("utf-8");
		return urlEntity;
	}

	@Override
	public HttpParameters getPostParams() {

		if (!Utils.isEmptyString(mbSource)) {
			mHttpParameters.put("mb_source", mbSource);
		} else {
			mHttpParameters.put("mb_source", MelvenixConfiguration.APP_VERSION_NAME);
		}
		if (!Utils.isEmptyString(mText)) {
			mHttpParameters.put("status", mText);
		}
		if (!Utils.isEmptyString(mFileIds)) {
			mHttpParameters.put("fileids", mFileIds);
		}
		// Location is sent only when both coordinates are non-zero, so a point with either
		// coordinate exactly zero is omitted.
		if (mLat != 0 && mLong != 0) {
			mHttpParameters.put("lat", String.valueOf(mLat));
			mHttpParameters.put("long", String.valueOf(mLong));
		}
		if (!Utils.isEmptyString(mAddress)) {
			mHttpParameters.put("address", mAddress);
		}
		if (!Utils.isEmptyString(mGroupID)) {
			mHttpParameters.put("group_id", mGroupID);
		}
		// isPrivate is always sent, as "true" or "false".
		mHttpParameters.put("isPrivate", String.valueOf(mPrivate));
		return mHttpParameters;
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
