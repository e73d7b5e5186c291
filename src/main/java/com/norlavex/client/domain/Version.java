package com.norlavex.client.domain;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Version implements Serializable {
	
	private static final String BUILDNO = "20110930";
	private static final String VERSION = "1.1";
	private static final String TITLE = "MelveNix";
	private static final String TAG = "Version";
	
	/**
	 * Defaults to "0" until a reply is parsed, so an unparsed instance still holds a
	 * numeric-looking build number.
	 */
	public String lastestBuildNo = "0";
	public String lastestVersion = "";
	public String lastestVersionCode="";
	public String lastestVersionFileUrl = "";
	public String lastestVersionFile4GoogleUrl = "";
	public String commentUrl = "";
	public String desc = null;
	public String descList = null;
	public int updatePolicy = 0;
	public Boolean isHaveNewLevel = false;
	
	public Version() {
		
	}
	
	public Version(String lastBuildNo, String currentVersion,
			String lastestVersionFileUrl) {
		this.lastestBuildNo = lastBuildNo;
		this.lastestVersion = currentVersion;
		this.lastestVersionFileUrl = lastestVersionFileUrl;
	}

	public static String getVersion() {
		return VERSION;
	}
	
	public static String getBuildNo(){
		return BUILDNO;
	}
	
	
	public static Version constructResponse(String json) throws WeiboException {
		try {
			return constructResponse(NBSJSONObjectInstrumentation.init(json));
		} catch (JSONException e) {
			// The parser's message and the raw input are joined so that the failing payload
			// travels with the WeiboException.
			String message = e.getMessage() + ":" + json;
			throw new WeiboException(message, e);
		}
	}

	/**
	 * Missing string keys become "" through optString, so a reply without "desc" replaces the null
	 * default with "".
	 */
	public static Version constructResponse(JSONObject jsonObject) {
		Version obj = new Version();

		if (jsonObject != null) {
			obj.lastestBuildNo = jsonObject.optString("buildNo");
			obj.lastestVersion = jsonObject.optString("version");
			obj.lastestVersionCode = jsonObject.optString("versionCode");
			obj.lastestVersionFile4GoogleUrl = "http://" + MelvenixConfiguration.ip + jsonObject.optString("file4GoogleUrl");
			obj.lastestVersionFileUrl = "http://" + MelvenixConfiguration.ip + jsonObject.optString("fileUrl");
			obj.desc = jsonObject.optString("desc");
			// A missing or non-numeric "updatePolicy" falls back to 0, the same as the field
			// default.
			obj.updatePolicy = jsonObject.optInt("updatePolicy", 0);
			obj.commentUrl = jsonObject.optString("commentUrl");
		}

		return obj;
	}
}
