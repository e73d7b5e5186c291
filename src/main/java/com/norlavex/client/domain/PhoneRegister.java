/*
 * Parses a phone registration reply. When "success" is false it throws a WeiboException carrying
 * errorMessage and errorCode. Otherwise it reads serial and regStatus from the "data" object.
 * Invalid JSON is wrapped in a WeiboException together with the raw text.
 */
package com.norlavex.client.domain;

import com.norlavex.client.network.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegister implements Serializable{

	private static final long serialVersionUID = -5669817420860892639L;

	public String serial; 
	public int regStatus;
	
	
    public PhoneRegister() {
		super();
	}
    
	public PhoneRegister(String jsonString) throws WeiboException {
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			boolean success       = json.optBoolean("success");
			if(!success){
				String errormsg   = json.optString("errorMessage");
				int errorcode     = json.optInt("errorCode");
				throw new WeiboException(errormsg,errorcode);
			}
			constructJson(json.optJSONObject("data"));
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
		
	}
	
	public PhoneRegister(JSONObject jsonObj) {
		constructJson(jsonObj);
	}
	
    /**
     * Missing keys give serial "" and regStatus 0.
     */
    private void constructJson(JSONObject json){
		serial = json.optString("serial");
		regStatus = json.optInt("regStatus");
	}
}
