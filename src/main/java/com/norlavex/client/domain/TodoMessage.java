package com.norlavex.client.domain;

import android.database.Cursor;
import android.support.v4.util.LruCache;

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
import org.json.JSONObject;

public class TodoMessage extends BaseType implements Serializable{

	private static final long serialVersionUID = 1990211509418392756L;
	
	/**
	 * LruCache's default per-entry size is 1, so the shared cache below holds at most 20 to-dos
	 * and evicts the least recently used first.
	 */
	private static final int MAX_CACHE_SIZE = 20;
	/**
	 * 待办的来源：公司
	 */
	public static final String FROM_COMPANY ="COMPANY";
	/**
	 * 待办的来源：小组
	 */
	public static final String FROM_GROUP ="GROUP";
	/**
	 * 待办的来源：微信 
	 */
	public static final String FROM_WECHAT ="WECHAT";
	
	
	/**
	 * 按待办Id缓存的待办
	 */
	public static final LruCache<String, TodoMessage> LRUCACHE = new LruCache<String, TodoMessage>(MAX_CACHE_SIZE);
	
	
//	待办Id
	private	String todoId ="";
//	网络Id
	private String networkId ="";
//	待办的类型
	private String fromType ="";
//	根据FromType来确定fromId的取值
	private String fromId="";
//	待办主题
	private String title="";
//	内容标头
	private String contentHead="";
//	内容
	private String content="";
//	根据FromType来确定connectType的取值
	private String connectType="";
//	需要处理的用户ID
	private String toUserId="";
//	待办的创建者
	private String fromUserId="";
//	待办最近执行的动作名称
	private String actName="";
//	创建时间
	private Date createDate;
//	更新时间
	private Date updateDate;
//	操作时间
	private Date actDate;
//	组织网络名称
	private String network_name;
//	创建该待办的模块
	private String sub_domain_name;
//	组织网络创建者所在区域
	private String from_area;
	
//	组织网络名称
	private String groupName;
	
//	组织网络Id
	private String groupId;
	
//	任务实体
	private Status status;
	/**
	 * Built from the "fromUser" and "toUser" objects; JSON construction sets both to new User
	 * objects even when those keys are absent.
	 */
	private User from_user;
	private User to_user;
	
//	事件列表
	private List<Action> actions;
	
	/**
	 * params and url are filled from the nested "url" object and stay "" when that object or its
	 * keys are absent or JSON null.
	 */
	private String params = "";
	private int taskCommentCount = 0;
	
	private String url = "";
	
	public TodoMessage() {}
	
	public TodoMessage(JSONObject json) throws WeiboException{
		constructJson(json);
		//处理缓存
		addToCache(this);
	}
	

	@Override
	protected void constructJson(JSONObject json) throws WeiboException {
		if(json!=null){
			todoId = json.optString("todoId");
			networkId = json.optString("networkId");
			fromType = json.optString("fromType");
			// All three timestamps share one pattern that carries milliseconds after the seconds,
			// unlike the pattern Topic uses.
			this.createDate = JSONUtil.parseDate(json.optString("createDate"),"EEE MMM dd HH:mm:ss.SSS z yyyy");
			this.updateDate = JSONUtil.parseDate(json.optString("updateDate"),"EEE MMM dd HH:mm:ss.SSS z yyyy");
			this.actDate = JSONUtil.parseDate(json.optString("actDate"),"EEE MMM dd HH:mm:ss.SSS z yyyy");
			// A missing update time falls back to the creation time, so updateDate has a value
			// whenever createDate parsed.
			if(null==this.updateDate){
			    this.updateDate =this.createDate;
			}
			fromId = json.optString("fromId");
			title = json.optString("title");
			content = json.optString("content");
			contentHead = json.optString("contentHead");
			connectType = json.optString("connectType");
			toUserId = json.optString("toUserId");
			fromUserId = json.optString("fromUserId");
			actName = json.optString("actName");
			// Defaults to 0 when the key is missing or not numeric.
			taskCommentCount = json.optInt("taskCommentCount",0);
			//任务实体
			status = new Status(json.optJSONObject("status"));
			//发布者的基本数据
			from_user = new User(json.optJSONObject("fromUser"));
			//待办最新操作人
			to_user = new User(json.optJSONObject("toUser"));
			//获取链接数据
			JSONObject urlObj = json.optJSONObject("url");
			if(urlObj!=null){
				if(!urlObj.isNull("params")){
					params = urlObj.optString("params");
				}
				if(!urlObj.isNull("url")){
					url = urlObj.optString("url");
				}
			}
			// Replaced with a fresh list on every parse, so it is non-null after JSON construction
			// even when the "action" array (singular key) is absent or empty.
			this.actions = new ArrayList<Action>();
			JSONArray actionsArray = json.optJSONArray("action");
			if(actionsArray!=null && actionsArray.length()>0){
				for(int i=0;i<actionsArray.length();i++){
					actions.add(new Action(actionsArray.optJSONObject(i)));
				}
			}
			
			sub_domain_name = json.optString("sub_domain_name");
			from_area = json.optString("from_area");
			network_name = json.optString("network_name");
			groupName = json.optString("groupName");
            groupId = json.optString("groupId");
		}
	}

	public String getTodoId() {
		return todoId;
	}

	public void setTodoId(String todoId) {
		this.todoId = todoId;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentHead() {
		return contentHead;
	}

	public void setContentHead(String contentHead) {
		this.contentHead = contentHead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Date getActDate() {
		return actDate;
	}

	public void setActDate(Date actDate) {
		this.actDate = actDate;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public User getFrom_user() {
		return from_user;
	}

	public void setFrom_user(User from_user) {
		this.from_user = from_user;
	}

	public User getTo_user() {
		return to_user;
	}

	public void setTo_user(User to_user) {
		this.to_user = to_user;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTaskCommentCount() {
		return taskCommentCount;
	}

	public void setTaskCommentCount(int taskCommentCount) {
		this.taskCommentCount = taskCommentCount;
	}
	
	public String getSubDomainName(){
		return sub_domain_name;
	}
	
	public String getFromArea(){
		return from_area;
	}
	
	public String getNetworkName(){
		return network_name;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public String getGroupId(){
		return this.groupId;
	}
	
	/**
	 * Gson maps fields by their Java names, such as from_user, not by the JSON keys constructJson
	 * reads, such as "fromUser"; this path also skips the cache.
	 */
	public static TodoMessage fromJson(final String json){
		Gson g = new Gson();
		return NBSGsonInstrumentation.fromJson(g, json, TodoMessage.class);
	}
	
	public static TodoMessage fromCursor(Cursor data){
		String todoid = data.getString(data.getColumnIndex("id"));
		TodoMessage todo = getFromCache(todoid); 
		if(todo==null){
			Gson g = new Gson();
			todo = NBSGsonInstrumentation.fromJson(g, data.getString(data.getColumnIndex("json")), TodoMessage.class);
			addToCache(todo);
		}
		return todo;
	}
	
	private static void addToCache(TodoMessage todo){
		LRUCACHE.put(todo.getTodoId(), todo);
	}
	
	private static TodoMessage getFromCache(String todoId){
		return LRUCACHE.get(todoId);
	}

}
