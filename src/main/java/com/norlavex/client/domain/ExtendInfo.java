/*
 * Models one server-side record (ids, unread count, content, group and referenced-user fields,
 * timestamps and flags) parsed from a JSON object. The JSON constructor hands the object to
 * constructJson, which reads each key with org.json opt accessors. A missing key therefore yields
 * "" for strings, false for flags and 0 for the count instead of an error. Timestamps are parsed
 * with a fixed textual pattern, and the update time falls back to the creation time. Setters and
 * getters then expose the values without further checks.
 */
package com.norlavex.client.domain;

import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtendInfo implements Serializable {
	public ExtendInfo() {
		super();
	}

	/**
	 * The JSON object must be non-null because constructJson reads from it directly;
	 * WeiboException comes from the date parsing path.
	 */
	public ExtendInfo(JSONObject json) throws WeiboException {
		super();
		constructJson(json);
	}

	/**
	 * Left null when the key is absent or JSON null; see constructJson for how a present value is
	 * read.
	 */
	private ArrayList<String> participants_photo;
	private String networkId = "";
	private String userId = "";
	private int unReadCount = 0;
	private String refId = "";
	private String type = "";
	private String content = "";
	private Date createTime;
	private Date updateTime;
	private boolean delete = false;
	private boolean isNew = false;
	private boolean isUpdate = false;
	private String groupId = "";
	private String groupName = "";
	private String refUserId = "";
	private String refUserName = "";

	/**
	 * Overwrites every field except participants_photo, which is only replaced when the key holds
	 * a non-null value.
	 */
	private void constructJson(JSONObject json) throws WeiboException {
		networkId = json.optString("networkId");
		userId = json.optString("userId");
		// The pattern expects weekday, month name, day, time with milliseconds, time zone and
		// year, in that order; both timestamps use it.
		createTime = JSONUtil.parseDate(json.optString("createTime"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");
		updateTime = JSONUtil.parseDate(json.optString("updateTime"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");
		// If updateTime parses to null, createTime is reused, so updateTime is null only when both
		// timestamps failed to parse.
		if (updateTime == null) {
			updateTime = createTime;
		}
		delete = json.optBoolean("delete");
		isNew = json.optBoolean("isNew");
		isUpdate = json.optBoolean("isUpdate");
		unReadCount = json.optInt("unReadCount");
		refId = json.optString("refId");
		type = json.optString("type");
		content = json.optString("content");
		groupId = json.optString("groupId");
		groupName = json.optString("groupName");
		refUserId = json.optString("refUserId");
		refUserName = json.optString("refUserName");

		// isNull is true for an absent key as well as JSON null. A present value that is not an
		// array still creates an empty list, because optJSONArray then returns null.
		if (!json.isNull("participants_photo")) {
			participants_photo = new ArrayList<String>();
			JSONArray array = json.optJSONArray("participants_photo");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// optString converts non-string elements to their text form, so numbers are
					// kept as strings.
					participants_photo.add(array.optString(i));
				}
			}
		}
	}

	public ArrayList<String> getParticipants_photo() {
		return participants_photo;
	}

	public void setParticipants_photo(ArrayList<String> participants_photo) {
		this.participants_photo = participants_photo;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setRefUserId(String refUserId) {
		this.refUserId = refUserId;
	}

	public void setRefUserName(String refUserName) {
		this.refUserName = refUserName;
	}

	public String getNetworkId() {
		return networkId;
	}

	public String getUserId() {
		return userId;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public String getRefId() {
		return refId;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isDelete() {
		return delete;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getRefUserId() {
		return refUserId;
	}

	public String getRefUserName() {
		return refUserName;
	}
}
