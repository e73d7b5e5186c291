/*
 * Holds the comment, relay and like totals of one status, plus whether the current user liked it
 * and whether it is deleted. init reads them from JSON keys "comments", "like" and "rt", defaults
 * missing counts to "0", then passes each through VerifyTools.getNaturalNumberString.
 * listStatusCounts builds one object per array element, and Status.updateCounts copies the values
 * into a Status.
 */
package com.norlavex.client.domain;

import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博的评论／转发／点赞数量
 */

public class StatusCount {
	private String relayCount; // 转发数量
	private String commentCount;// 评论数量
	private String likeCount; // 点赞数量
	private boolean isLike = false; // 当前用户是否对这条微博点过赞
	private String id;//微博id

	private boolean isDelete=false;

	public String getRelayCount() {
		return relayCount;
	}

	public void setRelayCount(String relayCount) {
		this.relayCount = relayCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public StatusCount() {

	}

	/**
	 * json must be non-null because init reads from it directly.
	 */
	public StatusCount(JSONObject json) {
		init(json);
	}

	private void init(JSONObject json) {
		id = json.optString("id");
		// The short keys "comments", "like" and "rt" differ from Status's key names; a missing key
		// yields "0" before normalization.
		commentCount = json.optString("comments", "0");
		likeCount = json.optString("like", "0");
		relayCount = json.optString("rt", "0");
		isLike = json.optBoolean("isLike", false);
		isDelete = json.optBoolean("isDelete", false);

		// Normalization runs after the defaults are applied, so a missing count is also passed
		// through VerifyTools.
		likeCount = VerifyTools.getNaturalNumberString(likeCount);
		relayCount = VerifyTools.getNaturalNumberString(relayCount);
		commentCount = VerifyTools.getNaturalNumberString(commentCount);
	}

	/**
	 * A null array returns null. A non-object element reaches the constructor as null, and init
	 * then dereferences it.
	 */
	public static List<StatusCount> listStatusCounts(JSONArray list) {
		
		if (null == list) {
			return null;
		}

		int size = list.length();
		List<StatusCount> statusCounts = new ArrayList<StatusCount>(size);
		for (int i = 0; i < size; i++) {
			StatusCount statusCount = new StatusCount(list.optJSONObject(i));
			statusCounts.add(statusCount);
		}
		return statusCounts;
	}
}
