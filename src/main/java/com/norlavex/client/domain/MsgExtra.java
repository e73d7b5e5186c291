/*
 * Carries the extra payload of a pushed message: its app link, identifiers and a nested Properties
 * object parsed from the properties key. constructJson builds the Properties and copies its title
 * to the top level. Properties chooses that title from either a title key or a userNames key. It
 * also shortens a long-form needFinishDate to a day-only string. All fields are public and read
 * directly.
 */
package com.norlavex.client.domain;

import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MsgExtra extends BaseType implements Serializable {

	private static final long serialVersionUID = 1L;

	public String appUrl;
	public String id;
	public String tenantId;
	public String type;
	public String refId;
	/**
	 * Non-null from the start, so a MsgExtra built without JSON still has an empty Properties;
	 * constructJson replaces it.
	 */
	public Properties properties = new Properties();
	public String title;
	
	public MsgExtra(){
		
	}

	public MsgExtra(JSONObject json) throws WeiboException {

		constructJson(json);
	}

	@Override
	protected void constructJson(JSONObject json) throws WeiboException {
		if (json != null) {
			appUrl = json.optString("appUrl");
			id = json.optString("id");
			tenantId = json.optString("tenantId");
			type = json.optString("type");
			refId = json.optString("refId");
			// When the key is absent, Properties receives null and keeps every field null, so
			// title here becomes null too.
			properties = new Properties(json.optJSONObject("properties"));
			if (properties != null) {
				title = properties.title;
			}
		}
	}

	/**
	 * Being non-static, each instance holds a reference to its MsgExtra and is created through
	 * one, and serializing it writes that MsgExtra as well.
	 */
	public class Properties implements Serializable {

		private static final long serialVersionUID = 1L;

		public String site; //类型（新闻、微信）
		public String id;
		// --微信
		public String title; //若该属性不为空，则以该属性为通知标题
		public String externalId;
		public String content;
		public String senderId;
		public String senderName;
		public String original;
		public String middle;
		public String thumbnail;
		public String forwardedSenderId;
		public String forwardedContent;
		public String forwardedSenderName;
		public String forwardedId;
		public String forwardedSendTime;
		public String forwardedExternalId;
		public String forwardedOriginal;
		public String forwardedMiddle;
		public String forwardedThumbnail;
		public String needFinishDate;
		public String userName;
		public String visibility;
		public String userId;

		public Properties(JSONObject json) throws WeiboException {

			if (json != null) {
				site = json.optString("site");
				id = json.optString("id");
				// isNull is true for a missing key as well as for a JSON null, so either case
				// falls back to userNames, and an absent userNames gives an empty title. For
				// example, {"userNames":"A, B"} with no title yields the title "A, B".
				if (!json.isNull("title")) {//微信
					title = json.optString("title");
				} else {//新闻
					title = json.optString("userNames");
				}
				externalId = json.optString("externalId");
				content = json.optString("content");
				senderId = json.optString("senderId");
				senderName = json.optString("senderName");
				original = json.optString("original");
				middle = json.optString("middle");
				thumbnail = json.optString("thumbnail");
				forwardedSenderId = json.optString("forwardedSenderId");
				forwardedContent = json.optString("forwardedContent");
				forwardedSenderName = json.optString("forwardedSenderName");
				forwardedId = json.optString("forwardedId");
				forwardedSendTime = json.optString("forwardedSendTime");
				forwardedExternalId = json.optString("forwardedExternalId");
				forwardedOriginal = json.optString("forwardedOriginal");
				forwardedMiddle = json.optString("forwardedMiddle");
				forwardedThumbnail = json.optString("forwardedThumbnail");
				// A non-empty value that parses with the long date pattern is rewritten as day only
				// in the device's default time zone. For example, an instant late at night keeps
				// only its yyyy-MM-dd part.
				needFinishDate = json.isNull("needFinishDate") ? "" : json.optString("needFinishDate", "");
				// A JSON null or absent key gives "" and skips parsing; text that does not parse
				// is kept as received.
				if(!"".equals(needFinishDate)){					
					Date finishDate = JSONUtil.parseDate(needFinishDate, "EEE MMM dd HH:mm:ss.SSS z yyyy");
					if (finishDate != null) {
						needFinishDate = new SimpleDateFormat("yyyy-MM-dd").format(finishDate);
					}
				}
				// These three take an empty string when the key is absent.
				userName = json.optString("userName", "");
				visibility = json.optString("visibility", "");
				userId = json.optString("userId", "");
			}
		}

		public Properties() {
		}
	}
}
