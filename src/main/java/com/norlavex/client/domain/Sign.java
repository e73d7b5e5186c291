/*
 * Represents one sign entry: its id, text, in-use flag, last-use time, coordinates, a feature name
 * and an mbShare string. Some constructors take a whole server reply and check its success flag
 * before they parse the data object. With isSign false, a constructor takes the sign object
 * itself, which is how SignList uses it. Every constructor that parses goes through constructJson.
 * fromJson and fromCursor instead read Gson text whose keys are the field names.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Sign extends BaseType implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances be read back after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = -5669817420860892639L;
	
	//	 id: ,    				// 签名id
	public String id;				
	//	 content: ,       		// 签名内容
	public String content;		
	//	 status: 1 表示使用中
	public boolean status;		
	//	 datetime:,        		// 最后一次使用时间
	public long datetime;			
	//	 latitude:			// 纬度（默认-1）
	public double latitude = -1;
	//	 longitude:			// 经度（默认-1）
	public double longitude = -1;

	public String featureName;
	
	public String mbShare = "";
	
	
	public Sign() {
		
	}
	
	/**
	 * A false or missing success flag throws WeiboException with the server's message and code.
	 * Text that cannot be parsed is rethrown as WeiboException with the text appended to the
	 * message.
	 */
	public Sign(String content) throws WeiboException {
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
	 * A null reply or a failed one leaves every field at its default, with latitude and longitude
	 * at -1, and nothing is reported to the caller.
	 */
	public Sign(JSONObject json) {
		if(json == null) {
			return;
		}
		boolean success = json.optBoolean("success");
		if(success) {
			constructJson(json.optJSONObject("data"));
		} else {
			json.optString("errorMessage");
			json.optInt("errorCode");
		}
	}
	
	/**
	 * With isSign false, the object passed is the sign itself and is parsed directly, with no null
	 * check or success test.
	 */
	public Sign(JSONObject json,boolean isSign) {
		if(isSign) {
			if(json == null) {
				return;
			}
			boolean success = json.optBoolean("success");
			if(success) {
				constructJson(json.optJSONObject("data"));
			} else {
				json.optString("errorMessage");
				json.optInt("errorCode");
			}
		}else {
			constructJson(json);
		}
	}

	@Override
	public void constructJson(JSONObject json) {
		id = json.optString("id");
		content = json.optString("content");
		// status is true only for the integer 1; a missing key reads as 0, which gives false.
		status = json.optInt("status") == 1;
		// A missing datetime reads as 0.
		datetime = json.optLong("datetime");
		featureName = json.optString("featurename");
		// A missing coordinate key gives the default of -1.
		latitude = json.optDouble("latitude", -1);
		longitude = json.optDouble("longitude", -1);
		mbShare = json.optString("mbShare");
	}
	
	public static Sign fromJson(String json_string) {
    	Gson gson = new Gson();
    	return !(gson instanceof Gson) ? gson.fromJson(json_string, Sign.class)
    			: NBSGsonInstrumentation.fromJson(gson, json_string, Sign.class);
    }

	/**
	 * Unlike PrivateStatus, this reads the current row without checking the count and without
	 * moving the cursor.
	 */
	public static Sign fromCursor(Cursor cursor) {
		Gson gson = new Gson();
        String json_string = cursor.getString(cursor.getColumnIndex("json"));
        return !(gson instanceof Gson) ? gson.fromJson(json_string, Sign.class)
        		: NBSGsonInstrumentation.fromJson(gson, json_string, Sign.class);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public String getMbShare() {
		return mbShare;
	}

	public void setMbShare(String mbShare) {
		this.mbShare = mbShare;
	}

}
