/*
 * Builds the form-encoded POST that comments on a status, optionally as a reply to a comment, with
 * files that earlier upload packets sent. When the upload chain succeeds, onSuccessPrePacket walks
 * back through the preceding packets to collect their upload IDs in order. createFileIds then
 * joins those IDs into the fileids value. getPostParams turns the public fields into parameters,
 * getPostEntity encodes them as UTF-8 form data, and httpResponse parses the reply into mComment.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.domain.Comment;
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
import org.json.JSONObject;

public class HttpClientUpdateCommentPacket extends HttpClientKDBasePostPacket {
	
	/** 回复正文 */
	public String mText;
	
	/** 微博id */
	public String mStatusID;
	
	/** 评论id */
	public String mCommentID;
	
	/**图片附件*/
	public String mFileIds;/**fileids 多个文件用,逗号隔开*/
	public ArrayList<StatusAttachment> mAttachments;
	

	public String mbSource;
	
	public boolean mFoward   = false; 
	
	/** 服务端返回的评论 */
	public Comment mComment;
	
	public Object mTag;
	
	/**
	 * Every link reached through getPreBasePacket must be a HttpClientMultipartUploadPacket, or
	 * the cast throws. The walk runs backwards, so inserting at index 0 restores first-sent order:
	 * for chain A, B, C with C passed in, the list becomes C, then B,C, then A,B,C.
	 */
	public void onSuccessPrePacket(final GJHttpBasePacket preBasePacket) {
		ArrayList<String> uploadIds = new  ArrayList<String>();
		GJHttpBasePacket packet = preBasePacket;
	 	while (packet!=null){
			uploadIds.add(0, ((HttpClientMultipartUploadPacket)packet).mID);
			packet = packet.getPreBasePacket();
		}
	 	mUploadIDs.addAll(uploadIds);
	 	createFileIds();
	}
	
	/**
	 * Each ID gets a trailing comma, so IDs "a" and "b" give "a,b,". An empty mUploadIDs gives "",
	 * which getPostParams then leaves out.
	 */
	public void createFileIds(){
	 	StringBuffer fileIds = new StringBuffer();
	 	for(String id : mUploadIDs){
	 		fileIds.append(id).append(",");
	 	}
	 	mFileIds = fileIds.toString();
	 }
	
	public void onFailPrePacket(final GJHttpBasePacket preBasePacket,
			final AbsException error) {
		super.onFailPrePacket(preBasePacket, error);
	}
	
	/** 图片IDs */
	public ArrayList<String> mUploadIDs = new ArrayList<String>();
	
	/** httpParamaters*/
	private HttpParameters mHttpParameters = new HttpParameters();
	
	@Override
	public String getBranchesInterface() {
		return "/statuses/comment.json";
	}
	@Override
	public HttpEntity getPostEntity(Context context, HttpParameters parameters,
			GJProgressListener listener)
			throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Only the first value stored under each key is sent.
		for (String key : parameters.keySet()) {
			String value = parameters.getFirst(key);
			pairs.add(new BasicNameValuePair(key, value));
		}
		GJUrlEncodedFormEntity entity = new GJUrlEncodedFormEntity(pairs, "utf-8", null);
		entity.setContentEncoding("utf-8");
		return entity;
	}

	@Override
	public HttpParameters getPostParams() {
		// mb_source falls back to the app version name when none was set. The other text fields
		// are sent only when non-empty, while foward is always sent as "true" or "false".
		if(!Utils.isEmptyString(mbSource)) {
			mHttpParameters.put("mb_source", mbSource);
		}else{
			mHttpParameters.put("mb_source", MelvenixConfiguration.APP_VERSION_NAME);
		}
		if(!Utils.isEmptyString(mText)) {
			mHttpParameters.put("comment", mText);
		}
		if(!Utils.isEmptyString(mFileIds)) {
			mHttpParameters.put("fileids", mFileIds);
		}
		if(!Utils.isEmptyString(mStatusID)) {
			mHttpParameters.put("id", mStatusID);
		}
		if(!Utils.isEmptyString(mCommentID)) {
			mHttpParameters.put("cid", mCommentID);
		}
		mHttpParameters.put("foward", String.valueOf(mFoward));
		return mHttpParameters;
	}
	@Override
	public void httpResponse(ByteBuffer byteBuffer, String charsetName,
			GJHttpBaseConnection basePacketConnection, Object httpStatus)
			throws AbsException {
		try {
			// Decodes with the charset passed in. A charset or JSON failure becomes AbsException,
			// and mComment keeps its previous value.
			byte[] bufferArray = byteBuffer.array();
			String jsonData = new String(bufferArray, charsetName);
			JSONObject object = NBSJSONObjectInstrumentation.init(jsonData);
			mComment =  new Comment(object);
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
