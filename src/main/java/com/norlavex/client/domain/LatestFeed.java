/*
 * Holds the most recent feed item attached to an inbox entry, parsed by constructJson from a JSON
 * object or its string form. Every string field starts empty and is replaced through optString,
 * which also gives an empty string for absent keys. A nested User is made from the senderUser
 * object whenever the JSON object is non-null.
 */
package com.norlavex.client.domain;

import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestFeed extends BaseType {

	private String type = "";
	private String subtype = "";
	private String groupName = "";
	private String groupId = "";
	private String repliederName = "";
	private String refId = "";
	private String content = "";
	private String repliederId = "";
	/**
	 * Stays null when the object is built with the no-arg constructor or from a null object.
	 */
	private User senderUser;

	public LatestFeed(){
		
	}
	
	/**
	 * Text that JSONObject cannot parse becomes a WeiboException carrying the parser message, a
	 * colon and the full input.
	 */
	public LatestFeed(String jsonString) throws WeiboException {
		try {
			JSONObject json = new JSONObject(jsonString);
			constructJson(json);

		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
	}
	
	public LatestFeed(JSONObject json) throws WeiboException {
		constructJson(json);
	}
	
	@Override
	protected void constructJson(JSONObject json) throws WeiboException {
		// A null object, which InboxMessage passes when its latestFeed key is absent, leaves every
		// field unchanged.
		if (json != null) {
			type = json.optString("type");
			subtype = json.optString("subtype");
			groupName = json.optString("groupName");
			groupId = json.optString("groupId");
			repliederName = json.optString("repliederName");
			refId = json.optString("refId");
			content = json.optString("content");
			repliederId = json.optString("repliederId");
			// The User is built even when senderUser is absent and optJSONObject yields null.
			senderUser = new User(json.optJSONObject("senderUser"));
		}
	}

	public User getSenderUser() {
		return senderUser;
	}

	public void setSenderUser(User senderUser) {
		this.senderUser = senderUser;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setRepliederName(String repliederName) {
		this.repliederName = repliederName;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRepliederId(String repliederId) {
		this.repliederId = repliederId;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getRepliederName() {
		return repliederName;
	}

	public String getRefId() {
		return refId;
	}

	public String getContent() {
		return content;
	}

	public String getRepliederId() {
		return repliederId;
	}
}
