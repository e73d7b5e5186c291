/*
 * Parses one comment's JSON into public fields and turns it into one of two other shapes: a Status
 * for the detail comment lists, or a CommonSession row for conversation screens. The lists created
 * by field initializers are filled in place, and the conversions reuse them.
 */
package com.norlavex.client.domain;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A comment on a status. The server sends it in the status shape: id, text, source,
 * created_at, user, pictures, attachment.
 */
public class Comment extends BaseType implements Serializable, CommonSession.SessionTransform {

	private static final long serialVersionUID = 2376416542071233405L;

	public String id = "";
	public String text = "";
	public String source = "";
	public Date createdAt;
	public User user;
	public ArrayList<Picture> pictures = new ArrayList<Picture>();
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	/**
	 * Field initializers run before constructJson, so a null json leaves id, text and source ""
	 * and both lists empty, while createdAt and user stay null.
	 */
	public Comment(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	@Override
	protected void constructJson(JSONObject json) throws WeiboException {
		if (json == null) {
			return;
		}
		id = json.optString("id");
		text = json.optString("text");
		source = json.optString("source");
		createdAt = JSONUtil.parseDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
		// optJSONObject gives null for a missing "user", yet a User is still built, so user is
		// non-null after any non-null json.
		user = new User(json.optJSONObject("user"));
		JSONArray jsonPictures = json.optJSONArray("pictures");
		if (jsonPictures != null) {
			for (int i = 0; i < jsonPictures.length(); i++) {
				// optJSONObject(i) is null for an element that is not an object, and that null
				// goes to Picture.
				pictures.add(new Picture(jsonPictures.optJSONObject(i)));
			}
		}
		// The key is singular "attachment" though it holds an array.
		JSONArray jsonAttachments = json.optJSONArray("attachment");
		if (jsonAttachments != null) {
			for (int i = 0; i < jsonAttachments.length(); i++) {
				attachments.add(new Attachment(jsonAttachments.optJSONObject(i)));
			}
		}
	}

	/**
	 * Creation time in ms, 0 when the reply had none.
	 */
	public long getCreatedAt() {
		return createdAt == null ? 0 : createdAt.getTime();
	}

	public static List<Comment> constructComments(JSONArray list) throws WeiboException {
		List<Comment> comments = new ArrayList<Comment>();
		// A null array yields an empty list rather than null.
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				comments.add(new Comment(list.optJSONObject(i)));
			}
		}
		return comments;
	}

	/**
	 * The comment as a status, for the comment lists of the timeline detail.
	 */
	public static Status comment2Status(Comment comment) {
		Status status = new Status();
		status.id = comment.id;
		status.text = comment.text;
		status.source = comment.source;
		status.createdAt = comment.createdAt;
		// Comments carry no separate update time, so both times take the creation time.
		status.updateAt = comment.createdAt;
		status.user = comment.user;
		// The status shares these lists with the comment rather than copying them, so a change
		// through either is seen by both.
		status.pictures = comment.pictures;
		// Only the first picture's URLs and type fill the status's single-picture fields.
		if (comment.pictures.size() > 0) {
			Picture picture = comment.pictures.get(0);
			status.thumbnail_pic = picture.thumbnail_pic;
			status.bmiddle_pic = picture.bmiddle_pic;
			status.original_pic = picture.original_pic;
			status.contentType = picture.contentType;
		}
		status.attachment = comment.attachments;
		status.attachmentCount = comment.attachments.size();
		return status;
	}

	/**
	 * A comment from the server is a sent row (state 4) keyed by its id; it is mine when its
	 * user is the current user.
	 */
	@Override
	public CommonSession convertToSession(CommonSession convertMessage) {
		CommonSession message = convertMessage == null ? new CommonSession() : convertMessage;
		message.mMsgState = 4;
		message.mId = id;
		// No local id exists for a server row, so the server id serves as both.
		message.mServiceID = id;
		message.mUnread = false;
		message.mCreate = getCreatedAt();
		// A null user counts as OTHER; otherwise the ids are compared, which needs
		// RuntimeConfig.getUser() to be non-null.
		message.mType = user != null && user.getId().equals(RuntimeConfig.getUser().getId())
				? CommonSession.MessageType.ME : CommonSession.MessageType.OTHER;
		message.mUser = user;
		message.mText = text;
		// Starts from the text bit and ORs in the rest; pictures plus an ".amr" attachment give 1
		// | 0x10 | 2 = 0x13.
		message.mAttachmentType = 1;
		if (pictures.size() > 0) {
			message.mPhotos = pictures;
			message.mAttachmentType |= 0x10;
		}
		if (attachments.size() > 0) {
			// The first attachment's name decides the kind, as for drafts.
			String fileName = attachments.get(0).getFileName();
			// endsWith is case-sensitive, so ".AMR" or ".MP4" falls through to the file bit 4.
			if (fileName.endsWith(".amr")) {
				message.mAttachmentType |= 2;
			} else if (fileName.endsWith(".mp4")) {
				message.mAttachmentType |= 8;
			} else {
				message.mAttachmentType |= 4;
			}
			message.mAttachments = attachments;
		}
		return message;
	}
}
