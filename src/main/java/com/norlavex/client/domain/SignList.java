/*
 * Holds the signs returned by a list request, together with the server time and the number kept.
 * Text replies are checked for success and turned into WeiboException on failure, as in Sign. The
 * data object is then parsed by constructJson, which builds each entry with Sign's isSign false
 * constructor.
 */
package com.norlavex.client.domain;

import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignList implements Serializable {

	private static final long serialVersionUID = 1725634431264945193L;
	
	public List<Sign> signs = new ArrayList<Sign>();
	
	public Date time;
	
	public int count;
	
	public SignList() {
		
	}
	
	public SignList(String content) throws WeiboException {
		try {
			JSONObject json = new JSONObject(content);
			boolean success = json.optBoolean("success");
			if(!success) {
				String errormsg = json.optString("errorMessage");
				int errorcode = json.optInt("errorCode");
				throw new WeiboException(errormsg,errorcode);
			}else {
				constructJson(json.optJSONObject("data"));
			}
		} catch(JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + content, e);
		}
	}
	
	/**
	 * A false success leaves the list empty, count at 0 and time null.
	 */
	public SignList(JSONObject json) {
		boolean success = json.optBoolean("success");
		if(success) {
			constructJson(json.optJSONObject("data"));
		} else {
			json.optString("errorMessage");
			json.optInt("errorCode");
		}
	}

	private void constructJson(JSONObject json) {
		// A missing time reads as 0, which gives Date(0).
		time = new Date(json.optLong("time"));
		JSONArray json_signs = json.optJSONArray("signs");
		if(json_signs != null && json_signs.length() > 0) {
			for (int i = 0; i < json_signs.length(); i++) {
				Sign s = new Sign(json_signs.optJSONObject(i),false);
				// 只保留有地点名称的签名
				if(StringUtils.hasText(s.featureName)) {
					signs.add(s);
				}
			}
		}
		// count is the number of signs kept, not the array length: three entries, one without a
		// feature name, give 2.
		count = signs.size();
	}
}
