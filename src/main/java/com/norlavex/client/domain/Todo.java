package com.norlavex.client.domain;

import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Todo implements Serializable{
//	未处理的待办数量
	private	int undoCount = 0;
//	已处理的待办数目
	private int doneCount = 0 ;
//	忽略数目
	private int ignoreCount = 0;
//	返回条数
	private int itemstotal = 0;
//	错误信息
	private String errormsg = "";
	
	private boolean success;
	/**
	 * Stays null unless the response carries a non-empty "items" array, so callers of getItems
	 * must handle null.
	 */
	private List<TodoMessage> items;
	
	public Todo(){}
	
	public Todo(JSONObject json) throws WeiboException{
		constructJson(json);
	}

	public void setItems(List<TodoMessage> items) {
		this.items = items;
	}

	public int getUndoCount() {
		return undoCount;
	}

	public void setUndoCount(int undoCount) {
		this.undoCount = undoCount;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}

	public int getIgnoreCount() {
		return ignoreCount;
	}

	public void setIgnoreCount(int ignoreCount) {
		this.ignoreCount = ignoreCount;
	}

	public int getItemstotal() {
		return itemstotal;
	}

	public void setItemstotal(int itemstotal) {
		this.itemstotal = itemstotal;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public List<TodoMessage> getItems() {
		return items;
	}

	private void constructJson(JSONObject json) throws WeiboException{
		if(json!=null){
			success = json.optBoolean("success");
			undoCount=json.optInt("undoCount");
			doneCount=json.optInt("doneCount");
			ignoreCount=json.optInt("ignoreCount");
			itemstotal=json.optInt("itemstotal");
			errormsg=json.optString("errormsg");
			JSONArray list = json.optJSONArray("items");
			if(list!=null && list.length()>0){
				items = new ArrayList<TodoMessage>();
				JSONObject itemJson = null;
				for(int i=0;i<list.length();i++){
					itemJson = list.optJSONObject(i);
					items.add(new TodoMessage(itemJson));
				}
			}
		}else{
			throw new WeiboException("后台返回为空");
		}
	}
	
	/**
	 * Returns true only when the "success" text equals "true". optString turns a JSON boolean true
	 * into "true", so both the boolean and the string pass, while a missing, empty or other value
	 * gives false.
	 */
	static Boolean UpdateIsSuc(String jsonStr) throws WeiboException{
		JSONObject json;
		try {
			json = NBSJSONObjectInstrumentation.init(jsonStr);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonStr, e);
		}
		String result = json.optString("success");
		if(!StringUtils.hasText(result)){
			return false;
		}
		return result.equals("true") ? true : false;
	}
}
