/*
 * Models one direct-message conversation thread. A thread can be parsed from server JSON, built
 * locally from a member list, or restored from a database cursor with Gson. It can then be turned
 * into a CommonMessage row for list display. The JSON constructors all end in doConstruct; the
 * three-argument path first reads response headers through constructJson. The static parsers apply
 * one response-level total_unread to every thread in a "threads" or "topThreads" array. Titles and
 * preview text are worked out relative to RuntimeConfig.getUser(), which is taken as the current
 * user.
 */
package com.norlavex.client.domain;

import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;
import com.norlavex.client.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectMessageLion extends BaseDomain implements Serializable , CommonMessage.MessageTransform{
	private static final long serialVersionUID = -3253021825891789737L;
	public final static String DIRECTMESSAGELION_DEFAULT_MULT_SUBJECT="多人短邮"; 
	
	public final static int DIRECTMESSAGELION_STATUS_DEFAULT=0;//正常message
	
	/**
	 * Copied into CommonMessage.mPriority. The default value selects the normal list background,
	 * and any other value selects the top-item background.
	 */
	public int status=DIRECTMESSAGELION_STATUS_DEFAULT;//会话的状态
	
	public String id;
	public String subject;
	public DirectMessage  dm;
	/**
	 * Unread count for the whole response, shared by every thread parsed from it. It stays 0 for
	 * locally built threads and for the single-argument constructor.
	 */
	public long total_unread=0;
	public int total=0;//本次结果的总量
	/**
	 * True for group threads. It decides the title format in getShowTitle and whether one avatar
	 * or several are kept.
	 */
	public boolean multi = false;
	public int unreadCount=0;
	public long update_at,create_at;
	public List<User> userMemberList;
	/**
	 * Avatar URLs. Locally built one-to-one threads hold exactly one, and locally built group
	 * threads hold up to four.
	 */
	public String[] participants_photo;
	public int participantCount=0;
	
	public String temp_local_id;//会话的本地id
	public boolean temp_local=false;//是否是本地临时构造的会话
	
	public boolean isMyThread = false;//是否是我发的会话
	
	public DirectMessageLion(){
		
	}
	/**
	 * Parses the thread body only, skipping header parsing, so total_unread stays 0.
	 */
	public DirectMessageLion(JSONObject json) throws WeiboException {
		super();
		doConstruct(json);
		
	}
	/**
	 * total_unread is set before parsing so that it holds the response-wide value and not a
	 * per-thread field.
	 */
	public DirectMessageLion(JSONObject json,long total_unread,int responseCode) throws WeiboException {
		this.total_unread = total_unread;
		constructJson(json, responseCode);
	}
	/**
	 * 创建新的私信主题
	 * @param userMemberList 会话的用户列表
	 * @param id 主题ID
	 */
	public static DirectMessageLion createDefaultDirectMessageLion(List<User> userMemberList, String id){
		// A thread with more than two members is a group. For example, 3 members gives multi=true
		// and the title "多人短邮[3人]".
		DirectMessageLion lion = new DirectMessageLion();
		lion.id = id;
		lion.userMemberList = userMemberList;
		lion.multi = userMemberList.size()>2;
		lion.update_at = lion.create_at = System.currentTimeMillis();
		// A null subject makes getShowTitle fall back to the default group name or to a member's
		// screen name.
		lion.subject = null;
		lion.participantCount = userMemberList.size();
		if(!lion.multi){
			lion.participants_photo = new String[1];
			// The avatar is taken from the first member who is not the current user. If every
			// member is the current user, the line below uses the user's own photo instead.
			for(User u : userMemberList){
				if(!u.getId().equals(RuntimeConfig.getUser().getId())){
					lion.participants_photo[0] = u.profileImageUrl;
					break;
				}
			}
			if(lion.participants_photo[0] == null){
				lion.participants_photo[0] = RuntimeConfig.getUser().profileImageUrl;
			}
		}else{
			// Group avatars come from the first members in list order. For example, 6 members
			// gives 4 photos and 2 members would give 2.
			int num = Math.min(4, userMemberList.size());
			lion.participants_photo = new String[num];
			for( int i= 0 ;i<num; i++){
				lion.participants_photo[i] = userMemberList.get(i).profileImageUrl;
			}
		}
		return lion;
	}
	
	@Override
	protected void constructJson(JSONObject json, int responseCode)
	throws WeiboException {
		constructHeaderJson(json, responseCode);
		doConstruct(json);
	}
	private void doConstruct(JSONObject json) throws WeiboException{
		// optString returns "" for a missing key, so id and subject become empty rather than null.
		id = json.optString("id");
		this.total = json.optInt("total");
		subject = json.optString("subject");
		unreadCount = json.optInt("unread");
		participantCount  = json.optInt("participantCount");
		this.isMyThread = json.optBoolean("isMyThread", false);
		// isNull is true both for an absent key and for JSON null, so dm keeps its previous value
		// (null on a new object). convertToMessage then shows empty text.
		if(!json.isNull("last")){
			dm = new DirectMessage(json.optJSONObject("last"));
		}
		// The pattern expects milliseconds and a zone name. The result is stored as epoch
		// milliseconds for the Date built in convertToMessage.
		update_at = JSONUtil.parseDate(json.optString("update_at"),"EEE MMM dd HH:mm:ss.SSS z yyyy").getTime();
		multi = json.optBoolean("multi");
		// The member list and the photos are replaced only when their keys are present. Otherwise
		// the existing values are kept.
		if(!json.isNull("participants")){
			JSONArray list = json.optJSONArray("participants");
			int size = list.length();
			userMemberList = new ArrayList<User>(size);
			for(int i=0;i<size;i++){
				userMemberList.add(new User(list.optJSONObject(i)));
			}
		}
		if(!json.isNull("participants_photo")){
			JSONArray array = json.optJSONArray("participants_photo");
			participants_photo = new String[array.length()];
			for(int i=0;i<array.length();i++){
				participants_photo[i] = array.optString(i);
			}
		}
		
	}
	public DirectMessageLion(JSONObject json, int responseCode) throws WeiboException {
		this(json,0,responseCode);
	}
	public String getId() {
		return id;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String[] getParticipants_photo() {
		return participants_photo;
	}
	public void setParticipants_photo(String[] participants_photo) {
		this.participants_photo = participants_photo;
	}
	public int getParticipantCount() {
		return participantCount;
	}
	public void setParticipantCount(int participantCount) {
		this.participantCount = participantCount;
	}
	public boolean isMulti() {
		return multi;
	}
	public void setMulti(boolean multi) {
		this.multi = multi;
	}
	public long getUpdate_at() {
		return update_at;
	}
	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * Returns exactly two lists: index 0 holds regular threads and index 1 holds pinned
	 * "topThreads". Both lists carry the same total_unread and are built with response code 0.
	 */
	public static List<List<DirectMessageLion>> constructTopDirectMessages(JSONObject jsonObject)throws WeiboException{
		int unread = jsonObject.optInt("total_unread",0);
		List<List<DirectMessageLion>> directMessageLionArray = new ArrayList<List<DirectMessageLion>> (2);
		List<DirectMessageLion> messages;
		JSONArray list = jsonObject.optJSONArray("threads");
		int size = list.length();
		messages = new ArrayList<DirectMessageLion> (size);
		for(int i=0;i<size;i++){
			messages.add(new DirectMessageLion(list.optJSONObject(i),unread,0));
		}
		directMessageLionArray.add(messages);
		
		list = jsonObject.optJSONArray("topThreads");
		size = list.length();
		List<DirectMessageLion> topMessages = new ArrayList<DirectMessageLion> (size);
		for(int i=0;i<size;i++){
			topMessages.add(new DirectMessageLion(list.optJSONObject(i),unread,0));
		}
		directMessageLionArray.add(topMessages);
		return directMessageLionArray;
	}
	/**
	 * Parses only the "threads" array, in the same way as the first list of
	 * constructTopDirectMessages.
	 */
	public static List<DirectMessageLion> constructDirectMessages(JSONObject jsonObject) throws WeiboException {
		int unread = jsonObject.optInt("total_unread",0);
		JSONArray list = jsonObject.optJSONArray("threads");
		int size = list.length();
		List<DirectMessageLion> messages = new ArrayList<DirectMessageLion> (size);
		for(int i=0;i<size;i++){
			messages.add(new DirectMessageLion(list.optJSONObject(i),unread,0));
		}
		return messages;
	}
	
	@Override
	public int hashCode() {
		// Hashes by id alone, matching equals, so sets and maps treat threads with the same id as
		// one entry.
		return this.id.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o==null){
			return false;
		}else{
			if(this==o)
				return true;
			if(o instanceof DirectMessageLion){
				DirectMessageLion t = (DirectMessageLion)o;
				// Two threads are equal when their ids match, or when both ids are null, whatever
				// their other fields hold.
				return t.id == null ? this.id == null : t.id.equals(this.id); 
			}
			return false;
		}
	}
	    static DirectMessageLion constructDirectMessageLion(String json,int responseCode) throws WeiboException {
	    	try{
	    		return new DirectMessageLion(new JSONObject(json),responseCode);
	    	}catch(JSONException jsone){
	    		// Wraps the parse failure and appends the raw JSON text, so the failing payload
	    		// appears in the WeiboException message.
	    		throw new WeiboException(jsone.getMessage()+":" + json, jsone);
	    	}
	    	
	    }
	    static DirectMessageLion constructDirectMessageLion(String json) throws WeiboException {
	    	try{
	    		return new DirectMessageLion(new JSONObject(json));
	    	}catch(JSONException jsone){
	    		throw new WeiboException(jsone.getMessage()+":" + json, jsone);
	    	}
	    	
	    }
	    
	    /**
	     * Reads the "json" column and lets Gson fill the fields directly, without running any
	     * constructor or doConstruct.
	     */
	    public static DirectMessageLion fromCursor(Cursor cursor){
	    	Gson gson = new Gson();
	    	DirectMessageLion message = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")),DirectMessageLion.class);
	    	// 从数据库恢复时改写最后一条消息的发送状态
	    	if(message.dm != null && message.dm.sendDataProcessType == 1){
	    		message.dm.sendDataProcessType = 3;
	    	}
	    	return message;
	    }
	    
		@Override
		public CommonMessage convertToMessage(CommonMessage convertMessage) {
			CommonMessage message = null;
			if(convertMessage!=null){
				message = convertMessage;
			}else{
				message=new CommonMessage();
			}
			//初始化头像
			message.mPhotos = participants_photo;
			message.mMessageServiceID = id;
			message.mPriority = status;
			if(message.mPriority==DIRECTMESSAGELION_STATUS_DEFAULT){
				message.mBackgroundId = R.drawable.selector_listview_item;
			}else{
				message.mBackgroundId =  R.drawable.selector_listview_topitem;
			}
			//将数据setToMessage
			message.mName = getShowTitle();
			if(dm!=null){
				// For a system message the text is the sender name, a space, then the body. The
				// state is fixed at 4 and there is no local child id.
				if(dm.system){
					message.mText = dm.sender_screen_name + " "
							+ dm.text;
					message.mChildLocalID=	"";
	                message.mMessageState=4;
				}else{
					message.mText = getShowText();
					message.mMessageState = dm.sendDataProcessType;
					message.mChildServiceID = dm.id;
					message.mChildLocalID = dm.temp_local_id;
				}
			}else{
				message.mText = "";
				message.mChildLocalID=	"";
                message.mMessageState=4;
			}
			message.mTipNum = unreadCount;
			message.mUpdateTime = new Date(update_at);
			// The bundle passes the thread id under "tid" and the display title under "tne" to
			// whatever opens the thread.
			Bundle b = new Bundle();
			b.putString("tid", id);
			b.putString("tne", message.mName);
			message.mMessageBundle = b;
			message.mHasDetail = false;
			message.defaultPhotoId = R.drawable.portrait;
			return message;
		}
		
		/**
		 * With two or fewer members this returns the other member's screen name, falling back to
		 * the current user's name. Larger groups get "多人短邮[N人]", so 5 members gives "多人短邮[5人]".
		 */
		public static String getShowTitle(List<User> userMemberList){
			if(userMemberList.size()<=2){
				for(User u :userMemberList){
					if(!u.getId().equals(RuntimeConfig.getUser().getId())){
						return  u.getScreenName();
					}
				}
				return  RuntimeConfig.getUser().getScreenName();
			}else{
				return  String.format("%s[%d人]", DIRECTMESSAGELION_DEFAULT_MULT_SUBJECT,userMemberList.size());
			}
				
		}
		
		/**
		 * True for a group thread with no custom subject, which is when the default group name is
		 * shown.
		 */
		public boolean isDefaultSub(){
			return multi && Utils.isEmptyString(subject);
		}
		/**
		 * Group threads show the subject, or the default name, with participantCount appended: an
		 * empty subject and 4 participants gives "多人短邮[4人]". A one-to-one thread with a subject
		 * shows the subject unchanged.
		 */
		public String getShowTitle(){
			String subString= this.subject;
			if(multi){
				if(Utils.isEmptyString(subString)){
					subString = DIRECTMESSAGELION_DEFAULT_MULT_SUBJECT;
				}
				subString = String.format("%s[%d人]", subString,participantCount);
			}else{
				if(Utils.isEmptyString(subString)){
					// With no last message, the title is the first member who is not the current
					// user, or the user's own name. With a last message it is the other side of
					// that message: the recipient if the user sent it, otherwise the sender.
					if(dm == null){
						for(User u :userMemberList){
							if(!u.getId().equals(RuntimeConfig.getUser().getId())){
								subString =  u.getScreenName();
								break;
							}
						}
						if(Utils.isEmptyString(subString)){
							subString = RuntimeConfig.getUser().getScreenName();
						}
					}else{
						if(dm.getSenderId().equals(RuntimeConfig.getUser().getId())){
							subString = dm.getRecipientScreenName();
						}else{
							subString = dm.getSenderScreenName();
						}
					}
				}
			}
			return subString;
		}
		
		public String getShowText(){
			// Prefixes "我:" when the current user sent the last message, and otherwise "sender:".
			// convertToMessage calls it only after checking that dm is not null.
			return dm.sender_id.equals(RuntimeConfig.getUser().getId())?String.format("我:%s", dm.text):String.format("%s:%s", dm.sender_screen_name,dm.text);
		}
}
