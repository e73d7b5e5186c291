/*
 * Holds one network's fields, builds it from a server JSON response, and turns it back into JSON
 * for storage. The JSON constructors parse the response with org.json through constructJson.
 * fromJson and fromCursor instead let Gson fill the fields from JSON previously stored in the
 * database. Two instances are equal when their ids match. A static map shared by all callers keeps
 * lists of networks keyed by a type string.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.network.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network extends BaseDomain implements Serializable {

	public static final String TEAM = "TEAM";
	public static final String COMPANY = "COMPANY";
	public static final String COMMUNITY = "COMMUNITY";
	public static final String ALL = "ALL";

	public static final HashMap<String, List<Network>> CACHE = new HashMap<String, List<Network>>();

	public String id = "";
	public String name = "";
	public String logo_url = "";
	public String sub_domain_name = "";
	public String url = "";
	public String type = "";
	public String parentId = "";
	public String isALLowInto = "";
	public String inviter = "";
	public String code = "";
	public Integer message_count = 0;
	public boolean isAdmin = false;
	
	/**
	 * Returns false when type is empty or null, because the comparison is called on the constant.
	 */
	public boolean ifNeedShowTipsTop(){
		return TEAM.equals(type);
	}
	
	public Network() {
	}

	public Network(String jsonString, int statusCode) throws WeiboException {
		super();
		JSONObject json = null;
		try {
			// A malformed string is rethrown as a WeiboException whose message ends with the raw
			// input, to help debugging.
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
		constructJson(json, statusCode);
	}

	public Network(JSONObject json, int statusCode) throws WeiboException {
		super();
		constructJson(json, statusCode);
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setSub_domain_name(String sub_domain_name) {
		this.sub_domain_name = sub_domain_name;
	}

	public String getSub_domain_name() {
		return sub_domain_name;
	}

	@Override
	protected void constructJson(JSONObject json, int statusCode) throws WeiboException {
		// Missing string keys become empty strings through optString, and a missing isAdmin
		// becomes false. message_count is not read here, so it keeps its initial value of 0.
		constructHeaderJson(json, statusCode);
		this.id = json.optString("id");
		this.name = json.optString("name");
		this.logo_url = json.optString("logo_url");
		this.url = json.optString("url");
		this.sub_domain_name = json.optString("sub_domain_name");
		this.type = json.optString("type");
		this.parentId = json.optString("parentId");
		this.isALLowInto = json.optString("isALLowInto");
		this.inviter = json.optString("inviter");
		this.code = json.optString("code");
		this.isAdmin = json.optBoolean("isAdmin", false);
	}

	/**
	 * Builds one Network per array index, in order, and every element gets the same statusCode.
	 */
	public static List<Network> constructNetworks(JSONArray list, int statusCode) throws WeiboException {
		int size = list.length();
		List<Network> networkes = new ArrayList<Network>(size);
		for (int i = 0; i < size; i++) {
			networkes.add(new Network(list.optJSONObject(i), statusCode));
		}
		return networkes;
	}

	public static Network fromJson(String json) {
		return new Gson().fromJson(json, Network.class);
	}

	public static Network fromCursor(Cursor cursor) {
		// Gson fills fields from the json column. Fields absent from the stored JSON keep the
		// initial values set by the no-arg constructor.
		String json = cursor.getString(cursor.getColumnIndex("json"));
		return new Gson().fromJson(json, Network.class);
	}

	@Override
    public int hashCode() {
        // Hashing on id alone matches equals. Changing id while the object sits in a hash-based
        // collection leaves it stored under its old hash, so it can no longer be found.
        return this.id.hashCode();
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        else if (this == obj)
            return true;
        else
            return obj instanceof Network && ((Network)obj).id.equals(this.id);
    }
    
    
	@Override
	public String toString() {
		return "";
	}

	public static List<Network> getNetwroks(String type) {
		// Returns null when nothing has been stored under type. addNetworks only ever fills the
		// ALL key.
		return CACHE.get(type);
	}

	public static void addNetworks(List<Network> networks) {
		// Replaces any earlier list stored under ALL. The cache keeps the caller's list reference,
		// so later changes to that list show through the cache.
		CACHE.put(ALL, networks);
	}

}
