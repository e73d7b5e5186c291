/*
 * Contact record built in two ways. Server JSON goes through constructJson, which maps keys such
 * as "userId" and "headUrl" onto fields and copies the "mobiles", "emails" and "phones" arrays
 * into string arrays. Stored rows are rebuilt with Gson from a cursor's "json" column, with Gson
 * filling fields by their Java names. Static factories turn a top-level array into a list or
 * unwrap one contact held under "addressbook". org.json errors are rethrown as WeiboException with
 * the offending text appended, and equality rests on id alone.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人信息
 */
public class AddressBook extends BaseType implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1608000492860584608L;
	/**
	 * Sole key for equals and hashCode; constructJson sets it from "id", giving "" when the key is
	 * absent.
	 */
	public String id = "";
	public String name = "";
	public String userid = "";
	public String department = "";
	public String email = "";
	public String mobile = "";			//联系人手机号码
	public String phones = "";
	public String jobTitle = "";		//职位
	/**
	 * mobile_arry, email_arry and phone_array stay null unless the matching JSON array is present
	 * and non-empty, so readers must check for null before indexing.
	 */
	public String[] mobile_arry = null;
	public String[] email_arry = null;
	public String ProfileImageURL = "";
	/**
	 * Receives the "sort" column in fromFavCursor; constructJson never sets it.
	 */
	public String stort = "";
	public Status status = null;
	public boolean collect;
	public boolean isGroupMember = false; // 是否曾经的群成员
	public List<String> mobile_phone_array;
	public List<String> email_array;
	public boolean isProtected;
	public String network;

	public String[] phone_array = null;

	public AddressBook() {

	}
	
	/**
	 * Parses the string and fills the fields; a malformed string becomes a WeiboException with the
	 * raw text appended after a colon.
	 */
	public AddressBook(String jsonString) throws WeiboException {
		super();
		try {
			JSONObject json = new JSONObject(jsonString);
			constructJson(json);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
	}
	
	public AddressBook(JSONObject json) throws WeiboException {
		super();
		constructJson(json);
	}

	/**
	 * Returns null when the stored text is not a valid URL, including the default empty string,
	 * because new URL("") throws MalformedURLException.
	 */
	public URL getProfileImageURL() {
		try {
			return new URL(ProfileImageURL);
		} catch (MalformedURLException e) {
			return null;
		}
	}
	
	/**
	 * A null object leaves every field at its default. optString gives "" for missing keys and
	 * optBoolean gives false, so absent keys never produce null strings here.
	 */
	protected void constructJson(JSONObject json) throws WeiboException {
		if (json != null) {
			id = json.optString("id");
			userid = json.optString("userId");
			department = json.optString("department");
			name = json.optString("name");
			jobTitle = json.optString("jobTitle");
			ProfileImageURL = json.optString("headUrl");
			collect = json.optBoolean("collect");
			isGroupMember = json.optBoolean("isGroupMember");

			// Each element is stored as its toString text, so a number 42 becomes "42"; an empty
			// array leaves mobile_arry null rather than zero-length.
			JSONArray json_mobile = json.optJSONArray("mobiles");
			if (json_mobile != null && json_mobile.length() > 0) {
				mobile_arry = new String[json_mobile.length()];
				for(int i = 0; i < json_mobile.length(); i++) {
					try {
						mobile_arry[i] = json_mobile.get(i).toString();
					} catch (JSONException e) {
						throw new WeiboException(e.getMessage() + ":"
								+ (json_mobile instanceof JSONArray?
										NBSJSONArrayInstrumentation.toString(json_mobile) : json_mobile.toString()), e);
					}
				}
			}
			JSONArray json_email = json.optJSONArray("emails");
			if (json_email != null && json_email.length() > 0) {
				email_arry = new String[json_email.length()];
				for(int i = 0; i < json_email.length(); i++) {
					try {
						email_arry[i] = json_email.get(i).toString();
					} catch (JSONException e) {
						throw new WeiboException(e.getMessage() + ":"
								+ (json_email instanceof JSONArray?
										NBSJSONArrayInstrumentation.toString(json_email) : json_email.toString()), e);
					}
				}
			}
			JSONArray json_phone = json.optJSONArray("phones");
			if (json_phone != null && json_phone.length() > 0) {
				phone_array = new String[json_phone.length()];
				for(int i = 0; i < json_phone.length(); i++) {
					try {
						phone_array[i] = json_phone.get(i).toString();
					} catch (JSONException e) {
						throw new WeiboException(e.getMessage() + ":"
								+ (json_phone instanceof JSONArray?
										NBSJSONArrayInstrumentation.toString(json_phone) : json_phone.toString()), e);
					}
				}
			}
            // A nested "status" object becomes a Status; otherwise status stays null.
            JSONObject json_status = json.optJSONObject("status");
            if (json_status != null) {
                status = new Status(json_status);
            }
		}
	}

	
	

	public String getId() {
		return id;
	}

	public String getText() {
		return name;
	}

	/**
	 * Expects a top-level JSON array. An element that is not an object makes optJSONObject return
	 * null, which builds a contact with default empty fields instead of failing, so the list
	 * length always equals the array length.
	 */
	public static List<AddressBook> constructAddressBooks(String jsonString)
			throws WeiboException {
		try {
			JSONArray list = NBSJSONArrayInstrumentation
					.init(jsonString);
			int size = list.length();
			List<AddressBook> addressBooks = new ArrayList<AddressBook>(size);
			for (int i = 0; i < size; i++) {
				JSONObject object = list.optJSONObject(i);
				addressBooks.add(new AddressBook(object));
			}
			return addressBooks;
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonString,
					jsone);
		}
	}
	

    /**
     * Expects an object wrapping the contact, e.g. {"addressbook":{"id":"7"}}; returns null when
     * that key is missing or does not hold an object.
     */
    public static AddressBook constructAddressBook(String jsonString) throws WeiboException {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(jsonString).optJSONObject("addressbook");
            return (json != null ? new AddressBook(json) : null);
        } catch (JSONException jsone) {
            throw new WeiboException(jsone.getMessage() + ":" + jsonString, jsone);
        }
    }


	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Two contacts with the same id are equal whatever their other fields, matching hashCode so
	 * hash collections keep one entry per id.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj == null ? false : this == obj
				|| obj instanceof AddressBook && id.equals(((AddressBook) obj).id);
	}

	@Override
	public String toString() {
		return "Status [createdAt=";
	}

	/**
	 * Gson matches JSON keys to Java field names such as userid and ProfileImageURL, not the
	 * server keys constructJson reads, so the input must use the field names.
	 */
	public static AddressBook fromJson(String json) {
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, json,
				AddressBook.class);
	}

	/**
	 * Needs "json" and "sort" columns; the sort value is copied into stort after Gson rebuilds the
	 * object.
	 */
	public static AddressBook fromFavCursor(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));
		String sort = cursor.getString(cursor.getColumnIndex("sort"));
		Gson gson = new Gson();
		AddressBook addressBook = NBSGsonInstrumentation.fromJson(gson, json,
				AddressBook.class);
		addressBook.stort = sort;
		return addressBook;
	}

	/**
	 * Reads only the "json" column and rebuilds the contact with Gson.
	 */
	public static AddressBook fromRecentCursor(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, json,
				AddressBook.class);
	}

	/**
	 * Same column rule and result as fromRecentCursor.
	 */
	public static AddressBook fromWeixinCursor(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, json,
				AddressBook.class);
	}
}
