/*
 * Holds a contact list reply: a "sumCount" number and a "list" array whose objects each become an
 * AddressBook. The constructors and constructAddressBookMessage parse with org.json and rethrow
 * parse errors as WeiboException with the raw text attached. fav_status reads a separate
 * boolean-like reply and shares no state with the list.
 */
package com.norlavex.client.domain;

import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBook_Message extends BaseType implements Serializable {
	private static final long serialVersionUID = 1608000492860584608L;
	
	public int sumCount = 0;
	public List<AddressBook> addressBook_list;
	
	/**
	 * Only the parse step is wrapped; errors from building nested contacts already arrive as
	 * WeiboException and pass through constructJson unchanged.
	 */
	public AddressBook_Message(String jsonString) throws WeiboException {
		super();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
		constructJson(json);
	}
	
	public AddressBook_Message(JSONObject json) throws WeiboException {
		super();
		constructJson(json);
	}
	
	/**
	 * sumCount defaults to 0 when missing and is not compared with the list size. addressBook_list
	 * stays null when "list" is absent or empty, so callers check for null before iterating.
	 */
	protected void constructJson(JSONObject json) throws WeiboException {
		if (json != null) {
			sumCount = json.optInt("sumCount");
			JSONArray json_addressBook = json.optJSONArray("list");
			if (json_addressBook != null && json_addressBook.length() > 0) {
				addressBook_list = new ArrayList<AddressBook>();
				for(int i = 0; i < json_addressBook.length(); i++) {
					AddressBook addressBook = new AddressBook(json_addressBook.optJSONObject(i));
					addressBook_list.add(addressBook);
				}
			}
		}
	}
	
	public static AddressBook_Message constructAddressBookMessage(String jsonString)
			throws WeiboException {
		try {
			JSONObject json = NBSJSONObjectInstrumentation
					.init(jsonString);
		    return new AddressBook_Message(json);
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonString,
					jsone);
		}
	}
	
	/**
	 * Returns true only when the "reuslt" value reads exactly "true"; a JSON true also qualifies
	 * because optString renders it as "true", while a missing key gives "" and returns false.
	 */
	public static Boolean fav_status(String jsonString)
			throws WeiboException {
		try {
			JSONObject json = NBSJSONObjectInstrumentation
					.init(jsonString);
			String result  = json.optString("reuslt");
			if (!StringUtils.hasText(result)) {
				return false;
			}
			return result.equals("true");
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonString,
					jsone);
		}
	}
	
	@Override
	public String toString() {
		return "Status [createdAt=";
	}

}
