/*
 * Holds one notification parsed from an org.json object, or restored by Gson from a cursor's
 * "json" column. The sender's details are taken from the first entry of the "users" array and
 * stored as flat fields. Notices sort by their numeric time string.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.VerifyTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends BaseType implements Serializable, Comparable<Notice> {

	public static final String FROM_COMPANY = "COMPANY";//通知来自公司
	public static final String FROM_GROUP = "GROUP";//通知来自群组
	public static final String FROM_WECHAT = "WECHAT";// 通知来自微信

	
	public String statusId;//相关备注id

	public String content;//内容
	public String time;//时间
	public String type;//通知类型
	public String extendJson;//内容具体信息
	public String from_area;//来自
	public String msgContent;//来自信息内容
	public String userId;
	public String userName;
	public String screenName;

	public String portraitUrl;
	public boolean publicUser;//是否为公众用户
	public boolean teamUser;//是否为团队用户
	public String noticeId;
	public String group_id;
	public String group_Name;
	public String sub_domain_name;
	public String network_id;
	public String network_name;
	

	public Notice(JSONObject json)throws WeiboException{
		constructJson(json);
	}
	
	/**
	 * Missing keys become "" or false through opt*. Only the first user is read, and only when the
	 * array is non-empty. The catch is there because JSONArray.get declares JSONException.
	 */
	protected void constructJson(JSONObject json) throws WeiboException{
		try {
			noticeId = json.optString("noticeId");
			statusId = json.optString("mbId");
			content = json.optString("content");
			time = json.optString("time");
			type = json.optString("type");
			extendJson = json.optString("extend");
			JSONArray jsonArray = json.optJSONArray("users");
			if(jsonArray != null){
				if(jsonArray.length()>0){
					JSONObject userJson = (JSONObject) jsonArray.get(0);
					userId = userJson.optString("userId");
					userName = userJson.optString("name");
					screenName = userJson.optString("screen_name");
					portraitUrl = userJson.optString("profile_image_url");
					publicUser = userJson.optBoolean("publicUser");
					teamUser = userJson.optBoolean("teamUser");
				}
			}
			group_Name = json.optString("group_Name");
			group_id = json.optString("group_id");
			sub_domain_name = json.optString("sub_domain_name");
			network_id = json.optString("network_id");
			network_name = json.optString("network_name");
			from_area = json.optString("from_area");
			msgContent = json.optString("msgContent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null or empty array gives an empty list.
	 */
	public static List<Notice> constructJsonArray(JSONArray jsonArray) throws WeiboException{
		List<Notice> notices = new ArrayList<Notice>();
		if(jsonArray!=null && jsonArray.length()>0){
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				Notice notice = new Notice(jsonArray.optJSONObject(i));
				notices.add(notice);
			}
		}
		return notices;
	}
	
	public static Notice fromCursor(Cursor cursor){
		String json = cursor.getString(cursor.getColumnIndex("json"));
		Gson gson = new Gson();
		return gson.fromJson(json, Notice.class);
	}

	/**
	 * Both times are parsed as decimal longs, for example "1500" against "1200" gives 1. If either
	 * time is empty the result is 0, so such notices count as equal. Non-numeric text throws
	 * NumberFormatException.
	 */
	@Override
	public int compareTo(Notice another) {
		int result = 0;
		if (!VerifyTools.isEmpty(time) && !VerifyTools.isEmpty(another.time)) {
			long l = Long.valueOf(time) - Long.valueOf(another.time);
			if (l != 0)
				result = l > 0 ? 1 : -1;
		}
		return result;
	}
	
	
}
