package com.norlavex.client.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One action a to-do item offers (e.g. agree / ignore): its id, sent back with the status
 * update, and its button title.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = -8007473125305434467L;

	private String actId = "";

	private String title = "";

	/**
	 * A null json leaves both fields "".
	 */
	public Action(JSONObject json) {
		if (json != null) {
			actId = json.optString("actId");
			title = json.optString("title");
		}
	}

	public String getActId() {
		return actId;
	}

	public String getTitle() {
		return title;
	}
}
