/*
 * Carries one attachment's metadata. It is built in three ways: server JSON through constructJson,
 * Gson from a cursor's "json" column with extra columns layered on, or a Parcel produced by
 * writeToParcel. JSON parsing sets id, name, type, URL, download count, size and upload time. The
 * cursor factories add timeline id, source, local path and download time. The parcel carries nine
 * values in a fixed order, so each path fills a different set of fields.
 */
package com.norlavex.client.domain;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 附件信息
 */
public class Attachment extends BaseType implements Parcelable, Serializable{

    /**
     * Set only through setFileTime or Gson; JSON parsing and the parcel leave it at 0.
     */
    private long fileTime; //文件时间

    private String fileName;

    private String fileId;

    private String url; // 文件下载地址
    
    /**
     * Neither parsed from server JSON nor written to the parcel; only setThumbUrl or Gson fill it.
     */
    private String thumbUrl;
    
    private String contentType; // 附件类型

    private long uploadTime; //附件上传时间

    private long fileSize; //文件大小

    private int downCount;  //下载次数
    
    private String timeline_id; //附件所属记录的timelineId
    
    private String from; //附件来源
    
    private String localPath; //下载后本地路径
    
    private String network; //附件所属网络
    
    private String downloadTime; //附件下载时间

    
	/**
	 * json must not be null, because doConstructJson reads from it directly.
	 */
	public Attachment(JSONObject json) throws WeiboException {
		super();
		constructJson(json);
	}

	protected void constructJson(JSONObject json) throws WeiboException {
		doConstructJson(json);
	}


	private void doConstructJson(JSONObject jsonAt) {
		fileId = jsonAt.optString("fileId");
		fileName = jsonAt.optString("fileName");
		contentType = jsonAt.optString("contentType");
		url = jsonAt.optString("url");
		// Missing numeric keys give 0 through optInt and optLong.
		downCount = jsonAt.optInt("downloadCount");
		fileSize = jsonAt.optLong("fileSize");
		// optString returns "" for a missing key and the text "null" for a JSON null; both mean no
		// upload time and give 0. Any other text is parsed as a long, so "1500" gives 1500, while
		// non-numeric text makes Long.parseLong throw NumberFormatException.
		if(jsonAt.optString("uploadTime").equals("null") || jsonAt.optString("uploadTime").equals("")){
			uploadTime = 0;
		}else {
			uploadTime = Long.parseLong(jsonAt.optString("uploadTime"));			
		}
	}

	public Attachment() {
	}

	/**
	 * Returns 0 because nothing written to the parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in CREATOR exactly; a new field must be added
	 * at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(fileId);
		dest.writeString(url);
		dest.writeString(contentType);
		dest.writeInt(downCount);
		dest.writeLong(fileSize);
		dest.writeLong(uploadTime);
		dest.writeString(localPath);
		dest.writeString(network);
	}

	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
		@Override
		public Attachment createFromParcel(Parcel source) {
			// Starts from the no-argument constructor, so fields not in the parcel (thumbUrl,
			// fileTime, timeline_id, from, downloadTime) come back null or 0.
			Attachment attachment = new Attachment();
			attachment.setFileName(source.readString());
			attachment.setFileId(source.readString());
			attachment.setUrl(source.readString());
			attachment.setContentType(source.readString());
			attachment.setDownCount(source.readInt());
			attachment.setFileSize(source.readLong());
			attachment.setUploadTime(source.readLong());
			attachment.setLocalPath(source.readString());
			attachment.setNetwork(source.readString());
			return attachment;
		}
		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};
	
    public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }
    
	public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    
    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
    
	public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public String getTimeline_id() {
        return timeline_id;
    }

    public void setTimeline_id(String timeline_id) {
        this.timeline_id = timeline_id;
    }

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	/**
	 * Gson matches JSON keys to Java field names such as downCount and timeline_id, rather than
	 * the server keys doConstructJson reads.
	 */
	public static Attachment fromJson(String json) {
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, json,
				Attachment.class);
	}
	
	/**
	 * Needs "json" and "downloadTime" columns; the download time from the row replaces any value
	 * the stored JSON held.
	 */
	public static Attachment fromDocumentCursor(Cursor cursor){
		Gson gson = new Gson();
		Attachment attachment = null;
		String json = cursor.getString(cursor.getColumnIndex("json"));
		attachment = NBSGsonInstrumentation.fromJson(gson, json, Attachment.class);
		String time = cursor.getString(cursor.getColumnIndex("downloadTime"));
		attachment.setDownloadTime(time);
		return attachment;
	}
	/**
	 * Needs "json", "timelineId", "realName", "comeFrom" and "downloadTime" columns. realName
	 * becomes the local path and comeFrom the source.
	 */
	public static Attachment fromAttachmentCursor(Cursor cursor) {
		Gson gson = new Gson();
		Attachment attachment = null;
		String json = cursor.getString(cursor.getColumnIndex("json"));
		attachment = NBSGsonInstrumentation.fromJson(gson, json, Attachment.class);
		String id = cursor.getString(cursor.getColumnIndex("timelineId"));
		String path = cursor.getString(cursor.getColumnIndex("realName"));
		String from = cursor.getString(cursor.getColumnIndex("comeFrom"));
		String time = cursor.getString(cursor.getColumnIndex("downloadTime"));
		// Cursor values are applied after Gson, so they override the same fields in the stored
		// JSON.
		attachment.setTimeline_id(id);
		attachment.setLocalPath(path);
		attachment.setFrom(from);
		attachment.setDownloadTime(time);
		return attachment;
	}

}
