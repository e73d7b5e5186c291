/*
 * Represents one inbox conversation entry. It is built from a server JSON object or string through
 * constructJson, or restored whole by Gson from stored JSON. constructJson copies the scalar keys,
 * parses the two timestamps with a long text pattern, collects participant photo URLs and builds a
 * nested LatestFeed. The Gson paths in fromJson and fromCursor skip constructJson, so they match
 * JSON keys to field names directly and apply none of its fallbacks.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxMessage extends BaseType implements Serializable {
	
	private static final long serialVersionUID = -8475024629580670008L;
	
	public static final String FROM_WECHAT = "WECHAT";
	public static final String FROM_COMPANY = "COMPANY";
	public static final String FROM_GROUP = "GROUP";
	
	/**
	 * Most fields start as empty strings, false or zero, so an object built by the no-arg
	 * constructor reads as empty rather than null for those fields.
	 */
	private String id = "";
	private String networkId = "";
	private String userId = "";
	private int unReadCount = 0;
	private boolean isUnRead = false;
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
	private LatestFeed latestFeed = null;
	/**
	 * These snake_case fields keep the server key spellings, so Gson fills them from keys of the
	 * same names.
	 */
	private String sub_domain_name;
	private String from_type;//FROM_COMPANY/GROUP
	private String network_name;
	
	private ArrayList<String> participants_photo;
	
	public InboxMessage(){
	}

	/**
	 * Text that JSONObject cannot parse is wrapped in WeiboException, with a colon and the full
	 * input appended to the message.
	 */
	public InboxMessage(String jsonString) throws WeiboException {
		try {
			JSONObject json = new JSONObject(jsonString);
			constructJson(json);

		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
	}
	
	public InboxMessage(JSONObject json) throws WeiboException {
		constructJson(json);
	}
	
	@Override
	protected void constructJson(JSONObject json) throws WeiboException {
		// A null object leaves every field at its initial value and latestFeed null.
		if (json != null) {
			id = json.optString("id");
			networkId = json.optString("networkId");
			userId = json.optString("userId");
			
			// Both timestamps use one pattern: weekday name, month name, day, time with
			// milliseconds, zone name and year.
			createTime = JSONUtil.parseDate(json.optString("createTime"),
					"EEE MMM dd HH:mm:ss.SSS z yyyy");
			updateTime = JSONUtil.parseDate(json.optString("updateTime"),
					"EEE MMM dd HH:mm:ss.SSS z yyyy");
			
			// When parseDate yields null for updateTime, it takes createTime's value, which may
			// itself be null.
			if (null == updateTime)
				updateTime = createTime;
			
			isUnRead = json.optBoolean("isUnRead");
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
			// A new list replaces any earlier photos on each parse. Absent or empty arrays leave
			// it empty, and optString takes each element as text.
			participants_photo = new ArrayList<String>();
			JSONArray array = json.optJSONArray("participants_photo");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					participants_photo.add(array.optString(i));
				}
			}
			
			// The LatestFeed is built even when the key is absent. It then keeps its empty-string
			// fields and a null sender user, so getLatestFeed is non-null after parsing a non-null
			// object.
			latestFeed = new LatestFeed(json.optJSONObject("latestFeed"));
			sub_domain_name = json.optString("sub_domain_name");
			from_type = json.optString("from_type");
			network_name = json.optString("network_name");
		}
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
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

	public boolean isUnRead() {
		return isUnRead;
	}

	public void setUnRead(boolean isUnRead) {
		this.isUnRead = isUnRead;
	}


	public LatestFeed getLatestFeed() {
		return latestFeed;
	}

	public void setLatestFeed(LatestFeed latestFeed) {
		this.latestFeed = latestFeed;
	}

	public String getSubDomainName(){
		return sub_domain_name;
	}
	
	public String getFromType() {
		return from_type;
	}
	
	public String getNetworkName() {
		return network_name;
	}
	
	/**
	 * Gson reads keys named exactly like the fields, such as isUnRead or participants_photo, and
	 * does not run constructJson. As a result, the updateTime fallback and the nested LatestFeed
	 * parsing do not apply here.
	 */
	public static InboxMessage fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, InboxMessage.class);
	}

	/**
	 * The cursor must be on a row with a column named json, whose text is in the same field-named
	 * form that fromJson reads.
	 */
	public static InboxMessage fromCursor(Cursor cursor) {		
		String json = cursor.getString(cursor.getColumnIndex("json"));	
		Gson gson = new Gson();
		return gson.fromJson(json, InboxMessage.class);
	}
}
