/*
 * Holds what is shared to WeChat: the type, the scope and the text, link and image fields that
 * WeChatAPI.shareMessageToWeChat reads.
 */
package com.norlavex.client.thirdlogin;

import com.norlavex.client.util.VerifyTools;

public class ShareMessage {

	// Share type
	public static final int SHARE_TYPE_TEXT = 1;
	public static final int SHARE_TYPE_IMAGE = 2;
	public static final int SHARE_TYPE_MEDIA = 3;

	// Share scope

	// Open App
	public static final int SHARE_SCOPE_WECHAT_SESSION = 0;

	// Open FriendsCircle
	public static final int SHARE_SCOPE_WECHAT_TIMELINE = 1;

	// Open Favorite
	public static final int SHARE_SCOPE_WECHAT_FAVORITE = 2;

	/**
	 * At -1 it matches none of the share types, so no media object is built.
	 */
	public int shareType = -1;
	public int shareScope = SHARE_SCOPE_WECHAT_SESSION;

	public String shareIconUrl;
	public String shareTitle;
	public String shareContent;
	public String shareUrl;
	public String sharePhotoUrl;
	public byte[] thumbData;

	/**
	 * It returns null when the message or its content is null. If the content already contains the
	 * url, the content is returned unchanged. Otherwise a non-empty url is added after a space, so
	 * "Hi" with url "u1" gives "Hi u1", and an empty url leaves "Hi".
	 */
	public static String getContentWithUrl(ShareMessage shareMessage) {
		String content = null;
		if (shareMessage != null && shareMessage.shareContent != null) {
			if (shareMessage.shareUrl != null && shareMessage.shareContent.contains(shareMessage.shareUrl)) {
				content = shareMessage.shareContent;
			} else {
				content = shareMessage.shareContent + (VerifyTools.isEmpty(shareMessage.shareUrl) ? "" : (" " + shareMessage.shareUrl));
			}
		}

		return content;
	}
}
