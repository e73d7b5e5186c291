/*
 * Carries the content of a share request that arrives as a URI: text, image data, a web page URL,
 * location, local pictures and attachments with their names, and the source app's key, name, token
 * and network id. parseSchema2Entity reads each query parameter and passes it through the matching
 * setter, so the setters decide what an absent parameter becomes. transferAttachmentsNames2List
 * turns the comma-joined attachment names into an array.
 */
package com.norlavex.client.domain;

import android.net.Uri;

import java.io.Serializable;
import java.util.regex.PatternSyntaxException;

public class ShareContentEntity implements Serializable {


	/**
	 * 分享的微博内容
	 */
	private String content;
	/**
	 * 分享的图片数据
	 */
	private String imageData;
	/**
	 * 分享的page页面
	 */
	private String webPageUrl;
	/**
	 * 分享的位置消息
	 */
	private String location;
	/**
	 * 分享本地的图片
	 */
	private String pictures;
	/**
	 * 分享本地的附件
	 */
	private String attachments;
	/**
	 * 附件名（用,分割）
	 */
	private String attachmentsNames;
	/**
	 * 分享来源appKey
	 */
	private String appKey;

	/**
	 * 分享app名称
	 */
	private String appName;

	/**
	 * 登录人token
	 */
	private String token;

	/**
	 * 网络id
	 */
	private String networkId;


	/**
	 * A null input gives null, not an empty array. split drops trailing empty parts, so
	 * "a.doc,b.pdf," gives two names, while "" gives one empty name.
	 */
	public static String[] transferAttachmentsNames2List(String names) {
		String[] nameArray = null;
		try {
			if (names != null) {
				nameArray = names.split(",");
			}
		} catch (PatternSyntaxException e) {

		}
		return nameArray;
	}

	/**
	 * 从scheme的查询参数中读取分享内容
	 */
	public static ShareContentEntity parseSchema2Entity(Uri uri) {
		ShareContentEntity entity = new ShareContentEntity();
		// getQueryParameter returns the decoded value, or null for an absent parameter. For a URI
		// that is not hierarchical it throws UnsupportedOperationException.
		String content = uri.getQueryParameter("content");
		String imageData = uri.getQueryParameter("imageData");
		String webPageUrl = uri.getQueryParameter("webpageUrl");
		String location = uri.getQueryParameter("location");
		String pictures = uri.getQueryParameter("pictures");
		String attachments = uri.getQueryParameter("attachments");
		String attachmentsNames = uri.getQueryParameter("attachmentsNames");
		String appKey = uri.getQueryParameter("appKey");
		String appName = uri.getQueryParameter("appName");
		String token = uri.getQueryParameter("token");
		String networkId = uri.getQueryParameter("networkId");

		// Most setters turn null into an empty string, so these fields never hold null after this
		// method.
		entity.setContent(content);
		entity.setImageData(imageData);
		entity.setWebPageUrl(webPageUrl);
		entity.setLocation(location);
		entity.setPictures(pictures);
		entity.setAttachments(attachments);
		// The setters for attachmentsNames, appName and networkId keep null, so these three stay
		// null when their parameter is absent and readers must check for it.
		entity.setAttachmentsNames(attachmentsNames);
		entity.setAppKey(appKey);
		entity.setAppName(appName);
		entity.setToken(token);
		entity.setNetworkId(networkId);
		return entity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content==null?"":content;
	}

	public String getImageData() {
		return imageData;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData == null ? "" : imageData;

	}

	public String getWebPageUrl() {
		return webPageUrl;
	}

	public void setWebPageUrl(String webPageUrl) {
		this.webPageUrl = webPageUrl == null ? "" : webPageUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location == null ? "" : location;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures == null ? "" : pictures;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments == null ? "" : attachments;
	}

	public String getAttachmentsNames() {
		return attachmentsNames;
	}

	public void setAttachmentsNames(String attachmentsNames) {
		this.attachmentsNames = attachmentsNames;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey == null ? "" : appKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

}
