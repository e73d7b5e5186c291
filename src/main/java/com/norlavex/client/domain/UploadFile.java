/*
 * Parses an upload response string and keeps its "result" value as the uploaded file's id;
 * malformed JSON is rethrown as WeiboException carrying the raw text.
 */
package com.norlavex.client.domain;

import com.norlavex.client.network.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile implements Serializable  {

	private static final long serialVersionUID = 1L;

	private String fileId;

	public UploadFile(String jsonStr) throws WeiboException {
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonStr, e);
		}
		constructJson(json);
	}

	private void constructJson(JSONObject json){
		// A missing "result" key yields "".
		this.fileId = json.optString("result");
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
