/*
 * Holds the URLs for one image in three sizes plus the upload's fileId and fileName, copied from
 * an org.json object.
 */
package com.norlavex.client.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Picture implements Serializable {
	public String contentType;
	public String bmiddle_pic;                // 中等尺寸图片URL地址。
	public String original_pic;               // 原始图片URL地址。
	public String thumbnail_pic;              // 缩略图片URL地址。
	public String fileId;                     // 文件上传后返回的ID。
	public String fileName;                   // 文件上传后返回的名称。
	public int picDegree = 0;

	public Picture() {
		super();
	}

	public Picture(JSONObject json) {
		thumbnail_pic = json.optString("thumbnail_pic");
		original_pic = json.optString("original_pic");
		bmiddle_pic = json.optString("bmiddle_pic");
		contentType = json.optString("contentType");
		fileId = json.optString("fileId");
		fileName = json.optString("fileName");
		// optString never returns null. The ".gif" check is case-sensitive, so "a.GIF" keeps its
		// own original_pic, while a .gif file shows the middle-size URL as its original.
		if (fileName != null && fileName.endsWith(".gif")) {
			original_pic = bmiddle_pic;
		}
	}
}
