package com.norlavex.client.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a conversation (direct messages, task discussions): a message from me or another
 * user, a system notice or a time header. DirectMessage, Draft and Comment fill it through
 * SessionTransform.
 * mAttachmentType is a bit set: 1 text, 2 voice, 4 file, 8 video, 0x10 pictures, 0x20 map.
 * mMsgState: 1 sending, 2 sent, 3 failed / unsent, 4 from the server.
 */
public class CommonSession implements Serializable {

	private static final long serialVersionUID = -6480934452619371357L;

	public enum MessageType {
		ME, OTHER, TIME, SYSTEM
	}

	/**
	 * Play state of a voice message.
	 */
	public enum MessageSign {
		NORMAL, PLAYING
	}

	public interface SessionTransform {
		/**
		 * Fills the given session, or a new one when it is null, and returns it.
		 */
		CommonSession convertToSession(CommonSession convertMessage);
	}

	/** Local id (creation time for unsent rows). */
	public String mId;
	/** Id on the server. */
	public String mServiceID;
	public String mThreadID;
	public long mCreate;
	public MessageType mType = MessageType.OTHER;
	public MessageSign mSign = MessageSign.NORMAL;
	public User mUser;
	public String mText;
	public boolean mUnread;
	public int mMsgState;
	public int mAttachmentType = 1;
	public ArrayList<Picture> mPhotos;
	public ArrayList<Attachment> mAttachments;
	public double mLat = -1;
	public double mLon = -1;
	public String mFeatureName;

	public String getID() {
		return mId;
	}

	public MessageType getType() {
		return mType;
	}

	public String getText() {
		return mText;
	}

	public int getMsgState() {
		return mMsgState;
	}

	public double getLat() {
		return mLat;
	}

	public double getLon() {
		return mLon;
	}

	public String getFeatureName() {
		return mFeatureName;
	}
}
