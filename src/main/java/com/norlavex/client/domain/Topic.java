/*
 * Represents a discussion topic: its id, hot and new flags, tag, name, description, visibility
 * status, internal ad text, and a summary of its latest status post (text, poster name and time).
 * Instances come from a JSON string, a JSONObject through constructJson, Gson through fromJson, or
 * a Cursor through fromCursor, which also overlays the group id, follow state and name from
 * separate columns. constructTopicList turns a JSONArray into a list and can tag each entry with a
 * group id. Equality and hashing depend on id alone.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends BaseType implements Serializable {
	private static final long serialVersionUID = 1925956704460743946L;
	
	// The topic id,主题ID，不整形的
	private String id;
	// Whether the topic is hot.是否热门的
	private boolean hot;
	// Whether the topic is new.是否是新建的
	private boolean Nnew;
	// 内部广告
	private String internalAd;
	// Topic status==>NORMAL,HIDDEN
	private String topicStatus;

	/**
	 * No JSON path reads this; only setAttented, fromCursor and Gson deserialization set it.
	 */
	private boolean isAttented = false;
	// 主题的标签ID.
	private String tagId = null;
	// 主题的标签名称.
	private String name = null;
	// 描述.
	private String description;
	// 创建时间
	public Date createdDAt;
	// last status .
	private String status = null;
	// status screen name .
	private String status_username = null;

	/**
	 * 所属网络组id
	 */
	private String groupId = "";

	public Topic() {
	}

	/**
	 * Differs from constructJson: it takes the creation time from the top-level "createTime"
	 * rather than status.created_at, and it does not read internalAd. Unparseable text is rethrown
	 * as WeiboException with the raw string appended.
	 */
	public Topic(String jsonStr) throws WeiboException {
		try {
			JSONObject json = new JSONObject(jsonStr);

			// 主题id
			id = json.optString("id");
			// 是否热门
			hot = json.optBoolean("hot");
			// 是否是新建的
			Nnew = json.optBoolean("new");
			// 主题标签id
			tagId = json.optString("tagId");
			// 主题标签名称
			name = json.optString("name");
			// 描述
			description = json.optString("description");
			
			//主题状态
			topicStatus=json.optString("topicStatus");
			// 状态
			status = json.optJSONObject("status").optString("text");
			// 发布人
			status_username = json.optJSONObject("status").optJSONObject("user").optString("screen_name");

			this.createdDAt = JSONUtil.parseDate(json.optString("createTime"),"EEE MMM dd HH:mm:ss z yyyy");
			id = json.optString("id");
		} catch (JSONException je) {
			throw new WeiboException(je.getMessage() + ":" + jsonStr, je);
		}
	}

	public Topic(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	/**
	 * json must be non-null. When "status" is absent, status, status_username and createdDAt stay
	 * at their prior values (null for a new instance); the topic's time is taken from its latest
	 * status.
	 */
	@Override
	protected void constructJson(JSONObject json) throws WeiboException {

		// 主题ID
		id = json.optString("id");
		// 是否热门
		hot = json.optBoolean("hot");
		// 是否是新建的
		Nnew = json.optBoolean("new");
		// 主题标签id
		tagId = json.optString("tagId");
		// 主题标签名称
		name = json.optString("name");
		// 描述
		description = json.optString("description");
		
//		主题状态
		topicStatus = json.optString("topicStatus");
	    //内部广告
		internalAd = json.optString("internalAd");

		// status
		JSONObject statusJson = json.optJSONObject("status");
		
		if (statusJson != null) {
			status = statusJson.optString("text");
			createdDAt = JSONUtil.parseDate(statusJson.optString("created_at"),"EEE MMM dd HH:mm:ss z yyyy");
			// A status without a "user" object leaves status_username unchanged instead of
			// overwriting it.
			if (statusJson.optJSONObject("user") != null) {
				status_username = statusJson.optJSONObject("user").optString("screen_name");
			}
		}

	}

	/**
	 * Two topics are equal when their ids match, whatever their other fields hold; hashCode agrees
	 * by hashing only id, with 0 for null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if ((obj instanceof Topic)) {
			Topic other = (Topic) obj;
			return other.id.equals(id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public static Topic fromJson(String json) {
		Gson g = new Gson();
		return NBSGsonInstrumentation.fromJson(g, json, Topic.class);
	}

	/**
	 * Gson restores the stored JSON first, then the groupid, isattented and topicname columns
	 * override those fields. Boolean.valueOf gives true only for "true" in any letter case; null
	 * or any other text gives false.
	 */
	public static Topic fromCursor(Cursor data) {
		Gson g = new Gson();
		Topic topic = NBSGsonInstrumentation.fromJson(g, data.getString(data.getColumnIndex("json")),Topic.class);
		topic.setGroupId(data.getString(data.getColumnIndex("groupid")));
		topic.setAttented(Boolean.valueOf(data.getString(data.getColumnIndex("isattented"))));
		topic.setName(data.getString(data.getColumnIndex("topicname")));
		return topic;
	}

	/**
	 * A null array gives an empty list, never null. Entries that are not objects come back from
	 * optJSONObject as null and are passed to constructJson.
	 */
	public static List<Topic> constructTopicList(JSONArray list)throws WeiboException {
		List<Topic> topics = null;
		if (list == null) {
			topics = new ArrayList<Topic>();
		} else {
			int size = list.length();
			topics = new ArrayList<Topic>(size);
			for (int i = 0; i < size; i++) {
				JSONObject json = list.optJSONObject(i);
				topics.add(new Topic(json));
			}
		}
		return topics;
	}

	/**
	 * Same as the one-argument form, but it stamps every topic with groupId, replacing the ""
	 * default.
	 */
	public static List<Topic> constructTopicList(JSONArray list, String groupId)throws WeiboException {
		List<Topic> topics = null;
		if (list == null) {
			topics = new ArrayList<Topic>();
		} else {
			int size = list.length();
			topics = new ArrayList<Topic>(size);
			for (int i = 0; i < size; i++) {
				JSONObject json = list.optJSONObject(i);
				Topic topic = new Topic(json);
				topic.setGroupId(groupId);
				topics.add(topic);
			}
		}
		return topics;
	}

	@Override
	public String toString() {
		return "Topic [id=" + id + ", hot=" + hot + ", new=" + Nnew + ", tagId=" + tagId + ", name=" + name + ", status=" + status + ", status_username=" + status_username + "]";
	}

	/**
	 * 判断主题是不是正常状态，就是前台是显示还是隐藏
	 * @return 是不是正常下
	 */
	public boolean isNormalStatus(){
		// String.valueOf on an enum constant yields its name, so this is true only when
		// topicStatus is exactly "NORMAL"; other letter cases or null give false.
		return String.valueOf(TOPIC_STATUS.NORMAL).equals(topicStatus);
	}
	
	/**
	 * 判断主题是不是隐藏状态，就是前台是显示还是隐藏
	 * @return 是不是隐藏
	 */
	public boolean isHiddenStatus(){
		return String.valueOf(TOPIC_STATUS.HIDDEN).equals(topicStatus);
	}
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param internalAd the internalAd to set
	 */
	public void setInternalAd(String internalAd) {
		this.internalAd = internalAd;
	}

	public String getinternalAd() {
		return internalAd;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public boolean isNnew() {
		return Nnew;
	}

	public void setNnew(boolean nnew) {
		Nnew = nnew;
	}

	public Date getCreatedAt() {
		return createdDAt;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public boolean isAttented() {
		return isAttented;
	}

	public void setAttented(boolean isAttented) {
		this.isAttented = isAttented;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_username() {
		return status_username;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTopicStatus() {
		return topicStatus;
	}

	public void setTopicStatus(String topicStatus) {
		this.topicStatus = topicStatus;
	}
	
	/**
	 * TOPIC_STATUS 主题状态：正常，隐藏
	 */
	public static enum TOPIC_STATUS{
		/**
		 * The constructor ignores its argument, so the status checks rely on the constant names
		 * alone.
		 */
		NORMAL("NORMAL"),HIDDEN("HIDDEN");
		private TOPIC_STATUS(String type) {
		}
	}

	/**
	 * Posted when the user follows or unfollows a topic.
	 */
	public static class TopicAttentedEvent {
		/**
		 * The follow state after the change: true for follow, false for unfollow.
		 */
		private boolean isAttented;

		public TopicAttentedEvent(boolean isAttented) {
			this.isAttented = isAttented;
		}

		public boolean isAttented() {
			return isAttented;
		}
	}
}
