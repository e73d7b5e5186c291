/*
 * Models a vote built from a server JSON object through the constructJson hook it overrides from
 * BaseType, or rebuilt with Gson from a JSON string or from a cursor's "json" column.
 * constructJson fills the scalar fields and the creator, adds one VoteItem for each element of
 * "items", and adds one for each element of "myVote", also flattening the "myVote" ids into a
 * comma-separated string. All fields are public and are also reachable through getters and
 * setters.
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
import org.json.JSONObject;

public class Vote extends BaseType implements Serializable{
	
	/**
	 * Field initializers run before this body, so both lists already exist and are empty when
	 * constructJson appends to them; a null json leaves every field at its default.
	 */
	public Vote(JSONObject json) throws WeiboException {
		constructJson(json);
	}
	private static final long serialVersionUID = 1L;
	public String id;//vote_id
	public String content;
	public int maxVoteItemCount;
	public int participantCount;
	public long createTime;
	public long deadTime;
	public boolean end;
	public String network;
	public String status;
	public List<VoteItem> voteItemList = new ArrayList<VoteItem>();
	public User user;
	public String userid;
	public String OwnItemIdList;
	/**
	 * Holds only the caller's own choices, parsed from "myVote", while voteItemList holds every
	 * option of the vote.
	 */
	public List<VoteItem> myVoteItemList = new ArrayList<VoteItem>();
	
	@Override
	protected void constructJson(JSONObject json) throws WeiboException {
		if(json!=null){
			id = json.optString("id");
			content = json.optString("name");
			createTime = json.optLong("createTime");
			deadTime = json.optLong("deadline");
			end = json.optBoolean("end");
			maxVoteItemCount = json.optInt("maxVoteItemCount");
			participantCount = json.optInt("participantCount");
			// A User is built even when "creater" is missing, in which case optJSONObject hands
			// null to its constructor.
			user = new User(json.optJSONObject("creater"));
			if(user!=null){
				userid = user.getId();
			}
			
			// isNull is true both for a missing key and for a JSON null, so either case leaves
			// voteItemList empty; a non-array value makes optJSONArray return null and also adds
			// nothing.
			if (!json.isNull("items")) {
				JSONArray json_Items = json.optJSONArray("items");
				if (json_Items!=null && json_Items.length() > 0) {
					for (int i = 0; i < json_Items.length(); i++) {
						voteItemList.add(new VoteItem(json_Items.optJSONObject(i)));
					}
				}
			}
			if (!json.isNull("myVote")) {
				JSONArray json_myVote = json.optJSONArray("myVote");
				StringBuilder myItemListBuilder = new StringBuilder();
				if (json_myVote!=null && json_myVote.length() > 0) {
					for (int i = 0; i < json_myVote.length(); i++) {
						myVoteItemList.add(new VoteItem(json_myVote.optJSONObject(i)));
						// get(i) reads the item just added only because myVoteItemList starts
						// empty here; with ids 7 and 9 the builder ends as "7,9," with a trailing
						// comma.
						myItemListBuilder.append(myVoteItemList.get(i).getId()).append(",");
					}
				}
				// Becomes "" when "myVote" is an empty array or not an array, and stays null when
				// "myVote" is absent or null.
				OwnItemIdList = myItemListBuilder.toString();
			}
		}
	}
	
	/**
	 * Gson fills fields by their Java names without calling constructJson, so the text must use
	 * keys such as "content" and "deadTime", not the server's "name" and "deadline".
	 */
	public static Vote fromJson(String strJson){
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, strJson, Vote.class);
	}
	
	/**
	 * 从 cursor 获取对象.
	 * @param cursor
	 * @return Vote
	 */
	public static Vote fromCursor(Cursor cursor) {
		// The cursor must already sit on a row whose "json" column holds text in the same Gson
		// field-name form that fromJson expects.
		String strJson = cursor.getString(cursor.getColumnIndex("json"));
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, strJson, Vote.class);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public int getMaxVoteItemCount() {
		return maxVoteItemCount;
	}
	public void setMaxVoteItemCount(int maxVoteItemCount) {
		this.maxVoteItemCount = maxVoteItemCount;
	}
	public int getParticipantCount() {
		return participantCount;
	}
	public void setParticipantCount(int participantCount) {
		this.participantCount = participantCount;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getDeadTime() {
		return deadTime;
	}
	public void setDeadTime(long deadTime) {
		this.deadTime = deadTime;
	}
	public boolean isEnd() {
		return end;
	}
	public void setEnd(boolean end) {
		this.end = end;
	}
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<VoteItem> getVoteItemList() {
		return voteItemList;
	}
	public void setVoteItemList(List<VoteItem> voteItemList) {
		this.voteItemList = voteItemList;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getOwnItemIdList() {
		return OwnItemIdList;
	}
	public void setOwnItemIdList(String ownItemIdList) {
		OwnItemIdList = ownItemIdList;
	}
	public List<VoteItem> getMyVoteItemList() {
		return myVoteItemList;
	}
	public void setMyVoteItemList(List<VoteItem> myVoteItemList) {
		this.myVoteItemList = myVoteItemList;
	}
	
}
