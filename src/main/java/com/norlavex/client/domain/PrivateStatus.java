/*
 * Holds one group chat entry that refers to a status: its ids, the latest reply, the referenced
 * original post, the participants' names and avatar URLs, and reply and unread counts. It is
 * filled in one of two ways. The constructor and constructArray fill it from a server JSON object
 * through constructJson. fromJson and fromCursor fill it from Gson text, whose keys match the
 * field names rather than the server keys. The two array fields come from bracketed strings that
 * stripList cuts down and that are then split on commas.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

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

public class PrivateStatus extends BaseType implements Serializable {
	/** 群聊id */
	private String privateMessageId;
	/** 被查看的微博id */
	private String statusId;
	/** 最近回复时间 */
	private String lastReplyTime;
	
	/** 被看的或回复的原微博发表时间 */
	private String refTime;
	/** 被看的或回复的原微博发表者 */
	private String refUsername;
	/** 被看的或回复的原微博 */
	private String refContent;
	/** 最新一条回复内容 */
	private String lastReplyContent;
	/** 最新一条回复发出者 */
	private String lastReplyUsername;
	/** 该热聊发表的时间 */
	private String privateMessageTime;
	/** 该热聊的所有参与者头像 */
	private String[] usersUrls;
	/** 该热聊的所有参与者名字 */
	private String[] usersNames;
	/** 该热聊的所有参与人数 */
	private int allUserCount;
	/** 该热群聊的所有回复数 */
	private int replyCount;
	/** 该群聊未读回复数 */
	private int unreadCount;
	/** 该热群聊是否已读**/
	private boolean unread;
	
	
	public PrivateStatus(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	@Override
	protected void constructJson(JSONObject json) throws WeiboException {
		try
		{
			// getString throws when its key is absent, so a missing private_message_id or statuId
			// ends parsing here. The catch only prints the trace, which leaves every later field
			// null, zero or false.
			privateMessageId = json.getString("private_message_id");
			statusId = json.getString("statuId");
			lastReplyTime = json.optString("last_reply_time");
			lastReplyContent = json.optString("last_reply_content");
			lastReplyUsername =json.optString("last_reply_username");
			refUsername = json.optString("original_mb_username");
			refContent = json.optString("original_mb_content");
			refTime = json.optString("original_mb_time");
			privateMessageTime = json.optString("private_message_time");
			// The value loses its first character and its last two. For "[a,b]," this gives "a,b".
			// A value shorter than 3 characters, including the "" of a missing key, gives an
			// empty string.
			String urlslist = stripList(json.optString("users_url"));
			// Splitting an empty string yields one empty element, so with no users the array has
			// length 1, not 0.
			usersUrls = urlslist.split(",");
			// Quotes are removed after stripping. For example, ["ann","bo"], becomes "ann","bo",
			// then ann,bo, and gives the two names ann and bo.
			usersNames = stripList(json.optString("users_name")).replace("\"", "").split(",");
			
			// optInt and optBoolean give 0 and false when a key is missing.
			allUserCount = json.optInt("all_user_count");
			replyCount = json.optInt("reply_count");
			unreadCount = json.optInt("unread_reply_count");
			unread = json.optBoolean("isUnRead");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one entry per element, in array order; a null or empty array gives an empty list.
	 * getJSONObject throws JSONException when an element is not an object, and that exception
	 * leaves this method.
	 */
	public static List<PrivateStatus> constructArray(JSONArray array ) throws JSONException, WeiboException {
		List<PrivateStatus> statuses = new ArrayList<PrivateStatus>();
		if(array != null && array.length() > 0) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				PrivateStatus status = new PrivateStatus(array.getJSONObject(i));
				statuses.add(status);
			}
		}
		return statuses;
	}
	
	/**
	 * Two characters are always cut from the end, so "[ab]" with a single closing bracket gives
	 * "a".
	 */
	private static String stripList(String value) {
		return value.length() > 2 ? value.substring(1, value.length() - 2) : "";
	}

	public static PrivateStatus fromJson(String json_string) {
		// A newly made Gson is always a Gson instance, so the call goes through
		// NBSGsonInstrumentation.fromJson. Gson matches JSON keys to field names such as
		// privateMessageId, not to the server keys read by constructJson.
		Gson gson = new Gson();
		return !(gson instanceof Gson) ? gson.fromJson(json_string, PrivateStatus.class)
				: NBSGsonInstrumentation.fromJson(gson, json_string, PrivateStatus.class);
	}

	public static PrivateStatus fromCursor(Cursor cursor) {
		PrivateStatus status = null;
		// An empty cursor gives null. The cursor is not moved, so the row read is wherever the
		// caller left it, and its json column must hold text in this class's Gson form.
		if(cursor.getCount() > 0){
			String json_string = cursor.getString(cursor.getColumnIndex("json"));
			Gson gson = new Gson();
			status = !(gson instanceof Gson) ? gson.fromJson(json_string, PrivateStatus.class)
					: NBSGsonInstrumentation.fromJson(gson, json_string, PrivateStatus.class);
		}
		return status;
	}

	public String getPrivateMessageId() {
		return privateMessageId;
	}

	public void setPrivateMessageId(String privateMessageId) {
		this.privateMessageId = privateMessageId;
	}

	public String getRefTime() {
		return refTime;
	}

	public void setRefTime(String refTime) {
		this.refTime = refTime;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getLastReplyTime() {
		return lastReplyTime;
	}

	public void setLastReplyTime(String lastReplyTime) {
		this.lastReplyTime = lastReplyTime;
	}

	public String getLastReplyUsername() {
		return lastReplyUsername;
	}

	public void setLastReplyUsername(String lastReplyUsername) {
		this.lastReplyUsername = lastReplyUsername;
	}

	public String getLastReplyContent() {
		return lastReplyContent;
	}

	public void setLastReplyContent(String lastReplyContent) {
		this.lastReplyContent = lastReplyContent;
	}

	public String getRefUsername() {
		return refUsername;
	}

	public void setRefUsername(String refUsername) {
		this.refUsername = refUsername;
	}

	public String getPrivateMessageTime() {
		return privateMessageTime;
	}

	public void setPrivateMessageTime(String privateMessageTime) {
		this.privateMessageTime = privateMessageTime;
	}

	public String[] getUsersUrls() {
		return usersUrls;
	}

	public void setUsersUrls(String[] usersUrls) {
		this.usersUrls = usersUrls;
	}

	public String[] getUsersNames() {
		return usersNames;
	}

	public void setUsersNames(String[] usersNames) {
		this.usersNames = usersNames;
	}

	public int getAllUserCount() {
		return allUserCount;
	}

	public void setAllUserCount(int allUserCount) {
		this.allUserCount = allUserCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getRefContent() {
		return refContent;
	}

	public void setRefContent(String refContent) {
		this.refContent = refContent;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

}
