/*
 * Represents a group parsed from JSON, with a nested Detail for creator, counts and admins.
 * constructGroups turns a JSON array into a list that puts groups flagged isTop first and gives
 * each a descending sticky rank in group_status. Equality and hashing use only the id, so two
 * objects with the same id are treated as one in collections. fromJson and fromCursor rebuild a
 * group with Gson from stored JSON text; the cursor variant reads only the json column. The unread
 * count and sort are never read from server JSON and are set only through their setters or
 * restored JSON.
 */
package com.norlavex.client.domain;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends BaseType implements Serializable {
	public static final int USER_STATUS_JOINED = 0;
	public static final int USER_STATUS_WAITING = 1;

	public Group() {
		super();
	}

	public Group(JSONObject json) throws WeiboException {
		super();
		constructJson(json);
	}

	/**
	 * Sticky rank assigned by constructGroups to isTop groups; other groups keep the default 0.
	 */
	public int group_status;
	public static final int DEFAULT_STICKEY_STATUS = 0;

	private static final long serialVersionUID = -6351187536922948398L;

	/**
	 * Must stay non-null: hashCode and equals call methods on it directly.
	 */
	private String id = "";

	private String name = "";

	private String profile_image_url = "";

	private String description = "";

	private String bulletin = "";

	private String type = "";

	/**
	 * constructJson always replaces this with a new Detail, even when the detail key is missing,
	 * so a parsed group has a Detail with default values rather than null.
	 */
	private Detail detail = null;

	/**
	 * Null until parsed; after constructJson it is "" when the key is absent.
	 */
	private String latestMsgContent = null;

	private boolean isTop = false;

	private boolean isAdmin = false;

	private int userStatus = 0;

	private boolean needAudit = false;

	private boolean applyJoin;

	// 未读数
	private long unread = 0;

	/**
	 * A null object leaves every field at its default. Keys missing from a non-null object give
	 * "", false or 0 through the opt accessors.
	 */
	protected void constructJson(JSONObject json) throws WeiboException {
		if (json != null) {
			id = json.optString("id");

			name = json.optString("name");

			profile_image_url = json.optString("profile_image_url");

			description = json.optString("description");

			bulletin = json.optString("bulletin");

			type = json.optString("type");

			detail = new Detail(json.optJSONObject("detail"));

			latestMsgContent = json.optString("latestMsgContent");

			isTop = json.optBoolean("isTop");

			isAdmin = json.optBoolean("isAdmin");

			userStatus = json.optInt("userStatus");

			applyJoin = json.optBoolean("applyJoin");

			needAudit = json.optBoolean("needAudit");
		}
	}

	/**
	 * Returns an empty list for a null array. Input [A top, B, C top, D] splits into top groups
	 * [A, C] and others [B, D], ranks A=2 and C=1, and returns [A, C, B, D].
	 */
	public static List<Group> constructGroups(JSONArray list, int statusCode)
			throws WeiboException {
		if (list == null)
			return new ArrayList<Group>();
		else {
			int size = list.length();
			List<Group> groups = new ArrayList<Group>(size);
			List<Group> footerGroups = new ArrayList<Group>();
			for (int i = 0; i < size; i++) {
				if (list.optJSONObject(i).optBoolean("isTop")) {
					footerGroups.add(new Group(list.optJSONObject(i)));
				} else {
					groups.add(new Group(list.optJSONObject(i)));
				}
			}
			// set StickyStatus
			int footerGroupSize = footerGroups.size();
			for (int i = 0; i < footerGroupSize; i++) {
				// Rank is the count minus the index, so the first top group gets the highest rank
				// and the last gets 1.
				footerGroups.get(i).setGroup_status(footerGroupSize - i);
			}
			// Inserting at index 0 puts top groups ahead of the rest while keeping each part in
			// input order.
			groups.addAll(0, footerGroups);
			return groups;
		}
	}

	/**
	 * Hashes the id only, matching equals, so groups with equal ids share a bucket.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o)
			return true;
		// Any Group, or subclass, with an equal id counts as equal, whatever its other fields.
		if (o instanceof Group) {
			Group other = (Group) o;
			return other.id.equals(this.id);
		}
		return false;
	}

	public String getLatestMsgContent() {
		return latestMsgContent;
	}

	public void setLatestMsgContent(String latestMsgContent) {
		this.latestMsgContent = latestMsgContent;
	}

	/**
	 * Holds the detail block of a group; init fills it from JSON and leaves defaults when the
	 * object is null.
	 */
	public static class Detail implements Serializable {

		private boolean needAudit = false;
		private User creator = null;
		private long createTime;
		private long updateTime;
		private int messageCount;
		private int memberCount;
		private int docmentCount;
		private List<User> admins = null;

		/**
		 * Package-private, so instances come from Group parsing, Gson or setters.
		 */
		Detail(JSONObject json) throws WeiboException {
			init(json);
		}

		public void setNeedAudit(boolean needAudit) {
			this.needAudit = needAudit;
		}

		public boolean getNeedAudit() {
			return this.needAudit;
		}

		public void setCreator(User creator) {
			this.creator = creator;
		}

		public User getCreator() {
			return this.creator;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public long getCreateTime() {
			return this.createTime;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public long getUpdateTime() {
			return this.updateTime;
		}

		public void setMessageCount(int count) {
			this.messageCount = count;
		}

		public int getMessageCount() {
			return this.messageCount;
		}

		public void setMemberCount(int count) {
			this.memberCount = count;
		}

		public int getMemberCount() {
			return this.memberCount;
		}

		public void setDocmentCount(int count) {
			this.docmentCount = count;
		}

		public int getDocmentCount() {
			return this.docmentCount;
		}

		public List<User> getAdmins() {
			return this.admins;
		}

		private void init(JSONObject json) throws WeiboException {
			if (json != null) {
				this.needAudit = json.optBoolean("needAudit");
				// User is built from whatever optJSONObject returns, which is null when the key is
				// missing or not an object.
				this.creator = new User(json.optJSONObject("creator"));
				this.createTime = json.optLong("createTime");
				this.updateTime = json.optLong("updateTime");
				this.messageCount = json.optInt("messageCount");
				this.memberCount = json.optInt("memberCount");
				this.docmentCount = json.optInt("docmentCount");
				this.needAudit = json.optBoolean("needAudit");
				// admins stays null when the key is missing. An element that is not an object is
				// logged and skipped, and the rest are still added.
				JSONArray jsAdmins = json.optJSONArray("admins");
				if (jsAdmins != null) {
					this.admins = new ArrayList<User>();
					for (int i = 0; i < jsAdmins.length(); i++) {
						try {
							this.admins.add(new User(jsAdmins.getJSONObject(i)));
						} catch (JSONException e) {
							Log.e("Group",
									"Translate Group's detail throw errors");
						}
					}
				}
			}
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	// Sticky order in the share-target list (1 shown on top, 0 not).
	public int sort;

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setUnread(long unread) {
		this.unread = unread;
	}

	public long getUnread() {
		return unread;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public Detail getDetail() {
		return detail;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Returns the value just stored, so a caller can set and read the type in one call.
	 */
	public String setType(String type) {
		this.type = type;
		return this.type;
	}

	public int getGroup_status() {
		return group_status;
	}

	public void setGroup_status(int group_status) {
		this.group_status = group_status;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public static Group fromJson(final String json) {
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, json, Group.class);
	}

	/**
	 * Unlike the draft's cursor reader, this takes the id only from the JSON text, not from a row
	 * column.
	 */
	public static Group fromCursor(final Cursor cursor) {
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson,
				cursor.getString(cursor.getColumnIndex("json")),
				Group.class);
	}

	/**
	 * There is no setter; the value comes only from constructJson or restored JSON.
	 */
	public boolean isApplyJoin() {
		return applyJoin;
	}

	@Override
	public String toString() {
		return "";
	}
}
