/*
 * Stores an unsent post, repost or reply draft that is kept as JSON text and can be shown in a
 * chat view. fromJson and fromCursor rebuild a draft from that JSON; fromCursor also takes the row
 * id from the _id column. sessionConvertToDraft and convertToSession translate between a draft and
 * a CommonSession. Photos become Picture objects, and other files become Attachment objects tagged
 * by file extension. The creation time links the two sides: it becomes the session id and creation
 * time, and the thread id maps to the status id. Most string setters turn null into "" so those
 * fields stay non-null.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.util.AMRUtil;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class Draft extends BaseType implements Serializable,
		CommonSession.SessionTransform {
	/** 新草稿 */
	public static final int TYPE_DRAFT_NEW = 1;
	/** 转发草稿 */
	public static final int TYPE_DRAFT_REPOST = 2;
	/** 评论(回复)草稿 */
	public static final int TYPE_DRAFT_COMMENT = 3;

	private static final long serialVersionUID = -4358801220082123189L;

	/**
	 * Starts at -1 until setId is called; fromCursor overwrites it with the database row id.
	 */
	private long id = -1;
	/* 用于回复时的头像及内容 */
	private String replyLogo;
	private String replyName;
	private String replyContent;
	private long createAt;
	/**
	 * setType stores any int unchecked; the three TYPE_DRAFT_ constants are the values defined
	 * here.
	 */
	private int draftType = TYPE_DRAFT_NEW;
	private int iOperate = 0;
	private int mMode = 0;
	/* 状态id */
	private String mStatusID = "";
	private String mCommentID = "";
	/* 原状态内容 */
	private String mOriginContent = "";
	/**
	 * Both coordinates start at -1 and their setters accept any double without range checks.
	 */
	private double lat = -1;
	private double lon = -1;;
	private String mFeatureName = "";
	private String mContent = "";
	/* 发布目标 公共/私信 */
	private boolean mPrivate = false;
	private String mGroupID = "";
	private String mGroupName = "";
	private String mShareTarget = "";
	private String shareTargetLogo = "";
	private String mUpdateCommentPersonName = "";
	/**
	 * Public and without accessors, so callers read and write it directly.
	 */
	public Status status;
	/**
	 * May be null: nothing initialises it, and sessionConvertToDraft only assigns it when the
	 * session has at least one photo.
	 */
	private ArrayList<StatusAttachment> mPhotoAttachments;
	/**
	 * Holds every non-photo attachment, not just videos: sessionConvertToDraft puts voice, video
	 * and generic file attachments here, and convertToSession turns them all into Attachment
	 * objects.
	 */
	private ArrayList<StatusAttachment> mVideoAttachments;
	private boolean isFromTimelineFooter;

	/* 用于区别 社交 公司 群组 草稿 */
	public String currentStatusId = "";
	public String currentCompanyStatusId = "";
	public String currentGroupStatusId = "";
	private String network = "";

	public String getReplyLogo() {
		return replyLogo;
	}

	public void setReplyLogo(String replyLogo) {
		this.replyLogo = replyLogo;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public boolean isPrivate() {
		return mPrivate;
	}

	public void setPrivate(boolean mPrivate) {
		this.mPrivate = mPrivate;
	}

	public String getShareTarget() {
		return mShareTarget;
	}

	public void setShareTarget(String target) {
		this.mShareTarget = target;
	}

	public String getShareTargetLogo() {
		return shareTargetLogo;
	}

	public void setShareTargetLogo(String shareTargetLogo) {
		// Null becomes "", unlike the reply setters above, which store null unchanged.
		this.shareTargetLogo = shareTargetLogo == null ? "" : shareTargetLogo;
	}

	public void setMode(int mode) {
		this.mMode = mode;
	}

	public int getMode() {
		return this.mMode;
	}

	public int getiOperate() {
		return iOperate;
	}

	public void setiOperate(int iOperate) {
		this.iOperate = iOperate;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		// Null becomes "" so getContent returns a non-null value after this setter; the same
		// null-to-empty rule applies to the status id, comment id, origin content, group fields,
		// network and feature name.
		this.mContent = null == content ? "" : content;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public int getType() {
		return draftType;
	}

	public void setType(int type) {
		this.draftType = type;
	}

	public void setStatusId(String statusId) {
		this.mStatusID = statusId == null ? "" : statusId;
	}

	public String getStatusId() {
		return this.mStatusID;
	}

	public void setUpdateCommentPersonName(final String name) {
		// Unlike most string setters here, null is stored as is.
		mUpdateCommentPersonName = name;
	}

	public String getUpdateCommentPersonName() {
		return mUpdateCommentPersonName;
	}

	public void setCommentId(String commentId) {
		this.mCommentID = commentId == null ? "" : commentId;
	}

	public String getCommentId() {
		return this.mCommentID;
	}

	public void setOriginContent(String originContent) {
		this.mOriginContent = originContent == null ? "" : originContent;
	}

	public String getOriginContent() {
		return this.mOriginContent;
	}

	public void setGroupName(String groupName) {
		this.mGroupName = groupName == null ? "" : groupName;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network == null ? "" : network;
	}

	public void setGroupID(String groupID) {
		this.mGroupID = groupID == null ? "" : groupID;
	}

	public String getGroupID() {
		return this.mGroupID;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getFeatureName() {
		return mFeatureName;
	}

	public void setFeatureName(String featureName) {
		mFeatureName = featureName == null ? "" : featureName;
	}

	public ArrayList<StatusAttachment> getPhotoAttachments() {
		return mPhotoAttachments;
	}

	public void setPhotoAttachments(
			ArrayList<StatusAttachment> photoAttachments) {
		this.mPhotoAttachments = photoAttachments;
	}

	public ArrayList<StatusAttachment> getVideoAttachments() {
		return mVideoAttachments;
	}

	public void setVideoAttachments(
			ArrayList<StatusAttachment> videoAttachments) {
		this.mVideoAttachments = videoAttachments;
	}

	/**
	 * Carries one draft reference in a public field; the constructor stores the given object
	 * without copying it.
	 */
	public static class DraftCountChangeEvent {
		public DraftCountChangeEvent(Draft draff) {
			this.draft = draff;
		}

		public Draft draft;
	}

	/**
	 * Builds a new Gson parser on every call and fills all serialised fields, including id, from
	 * the JSON text.
	 */
	public static Draft fromJson(final String json) {
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, json, Draft.class);
	}

	/**
	 * Reads the draft JSON from the json column, then replaces its id with the _id column, so the
	 * row id wins over any id stored inside the JSON.
	 */
	public static Draft fromCursor(final Cursor cursor) {
		Gson gson = new Gson();
		Draft draft = NBSGsonInstrumentation.fromJson(gson,
				cursor.getString(cursor.getColumnIndex("json")), Draft.class);
		draft.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		return draft;
	}

	/**
	 * Copies time, thread id and text straight into the fields, bypassing the setters, so a null
	 * text or thread id stays null here. Empty or null photo and attachment lists leave the
	 * matching draft lists null.
	 */
	public static Draft sessionConvertToDraft(CommonSession message) {
		Draft draft = new Draft();
		draft.createAt = message.mCreate;
		draft.mStatusID = message.mThreadID;
		draft.mContent = message.mText;
		// Sets the current runtime user on the session passed in, so the caller's object is
		// changed as a side effect.
		message.mUser = RuntimeConfig.getUser();
		if (null != message.mPhotos && message.mPhotos.size() > 0) {
			ArrayList<StatusAttachment> photos = new ArrayList<StatusAttachment>(
					message.mPhotos.size());
			for (int i = 0; i < message.mPhotos.size(); i++) {
				Picture tempPicture = message.mPhotos.get(i);
				StatusAttachment statusAttachment = new StatusAttachment(
						tempPicture.original_pic);
				// Each Picture maps to one StatusAttachment: original_pic becomes the media URL
				// and fileId the service id.
				statusAttachment.mServiceID = tempPicture.fileId;
				photos.add(statusAttachment);
			}
			draft.mPhotoAttachments = photos;
		}

		if (null != message.mAttachments && message.mAttachments.size() > 0) {
			ArrayList<StatusAttachment> statusAttachments = new ArrayList<StatusAttachment>(
					message.mAttachments.size());
			for (int i = 0; i < message.mAttachments.size(); i++) {
				Attachment attachment = message.mAttachments.get(i);
				StatusAttachment statusAttachment = new StatusAttachment(
						attachment.getUrl());
				statusAttachment.setServiceID(attachment.getFileId());
				statusAttachment.setMediaThumbUrl(attachment.getThumbUrl());
				// The type comes from a case-sensitive suffix test on the URL: "a/b.amr" gives
				// VOICE, "a/b.mp4" gives VIDEO, and anything else, such as "a/b.pdf", gives FILE.
				if (statusAttachment.getMediaUrl().endsWith(".amr")) {
					statusAttachment
							.setType(StatusAttachment.AttachmentType.VOICE);
				} else if (statusAttachment.getMediaUrl().endsWith(".mp4")) {
					statusAttachment
							.setType(StatusAttachment.AttachmentType.VIDEO);
				} else {
					statusAttachment
							.setType(StatusAttachment.AttachmentType.FILE);
				}
				statusAttachments.add(statusAttachment);
			}
			draft.mVideoAttachments = statusAttachments;
		}
		return draft;
	}

	@Override
	public CommonSession convertToSession(CommonSession convertMessage) {
		CommonSession message;
		if (null == convertMessage) {
			message = new CommonSession();
		} else {
			message = convertMessage;
		}
		// 草稿状态
		message.mMsgState = 3;
		// The creation time doubles as the session id, so a draft created at 12345 gets id
		// "12345".
		message.mId = String.valueOf(createAt);
		message.mUnread = false;
		message.mThreadID = mStatusID;
		message.mCreate = createAt;
		message.mType = CommonSession.MessageType.ME;
		message.mUser = RuntimeConfig.getUser();
		message.mText = mContent;
		// 附件类型按位组合: 1 文本, 2 语音, 4 文件, 8 视频, 0x10 图片
		message.mAttachmentType = 1;
		if (null != mPhotoAttachments && mPhotoAttachments.size() > 0) {
			ArrayList<Picture> pictures = new ArrayList<Picture>(
					mPhotoAttachments.size());
			// The list is attached before the loop fills it; it is the same object, so the session
			// sees every picture added below.
			message.mPhotos = pictures;
			for (int i = 0; i < mPhotoAttachments.size(); i++) {
				Picture tempPicture = new Picture();
				StatusAttachment statusAttachment = mPhotoAttachments.get(i);
				tempPicture.fileId = statusAttachment.mServiceID;
				// The file name is the last path segment of the media URL, so "/sdcard/a/b.jpg"
				// gives "b.jpg".
				tempPicture.fileName = new File(statusAttachment.getMediaUrl())
						.getName();
				tempPicture.original_pic = statusAttachment.getMediaUrl();
				pictures.add(tempPicture);
			}
			message.mAttachmentType |= 0x10;
		}

		if (null != mVideoAttachments && mVideoAttachments.size() > 0) {
			ArrayList<Attachment> attachments = new ArrayList<Attachment>(
					mVideoAttachments.size());
			for (int i = 0; i < mVideoAttachments.size(); i++) {
				StatusAttachment statusAttachment = mVideoAttachments.get(i);
				Attachment attachment = new Attachment();
				attachment.setFileId(statusAttachment.mServiceID);
				attachment.setFileName(new File(statusAttachment.getMediaUrl())
						.getName());
				attachment.setThumbUrl(statusAttachment.getMediaThumbUrl());
				attachment.setUrl(statusAttachment.getMediaUrl());
				attachments.add(attachment);
			}
			// Only the first attachment decides the type bit. A list whose first entry is "v.amr"
			// gets only the voice bit, even if later entries are videos.
			Attachment attachment = attachments.get(0);
			if (attachment.getFileName().endsWith(".amr")) {
				message.mAttachmentType |= 2;
				File file = new File(attachment.getUrl());
				// Duration is read only when the URL names an existing local file; an IOException
				// is printed and the file time is left unset.
				if (file.exists()) {
					try {
						attachment.setFileTime(AMRUtil.getAmrDuration(file));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (attachment.getFileName().endsWith(".mp4")) {
				message.mAttachmentType |= 8;
			} else {
				message.mAttachmentType |= 4;
			}

			message.mAttachments = attachments;
		}
		return message;
	}

	public boolean isFromTimelineFooter() {
		return isFromTimelineFooter;
	}

	public void setIsFromTimelineFooter(boolean isFromTimelineFooter) {
		this.isFromTimelineFooter = isFromTimelineFooter;
	}

}
