/*
 * Wraps an inbox reply: a success flag, a total count, error text and the InboxMessage entries
 * parsed from the items array. parse returns null instead of throwing when construction fails.
 */
package com.norlavex.client.domain;

import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Inbox extends BaseType implements Serializable {

	/**
	 * Stays 0 when the reply is null or has no numeric total.
	 */
	private int total = 0;
	private boolean success;
	private String error;
	private List<InboxMessage> items;

	public Inbox(JSONObject json) throws WeiboException {

		constructJson(json);
	}

	/**
	 * Null when the reply does not parse.
	 */
	public static Inbox parse(JSONObject json) {
		try {
			return new Inbox(json);
		} catch (WeiboException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getTotal() {
		return total;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public List<InboxMessage> getItems() {
		return items;
	}

	public void setItems(List<InboxMessage> items) {
		this.items = items;
	}

	protected void constructJson(JSONObject json) throws WeiboException {
		if (json != null) {
			success = json.optBoolean("success");			
			total = json.optInt("total");
			error = json.optString("error");
			// A fresh list is made on each parse and stays empty when items is absent, empty or
			// not an array; a null reply leaves items null.
			items = new ArrayList<InboxMessage>();

			JSONArray json_message = json.optJSONArray("items");
			if (json_message != null && json_message.length() > 0) {
				for (int i = 0; i < json_message.length(); i++) {
					items.add(new InboxMessage(json_message.optJSONObject(i)));
				}
			}
		}
	}
}
