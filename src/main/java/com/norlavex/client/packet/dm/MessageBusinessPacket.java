package com.norlavex.client.packet.dm;

import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.util.StringUtils;

/**
 * Static factory for direct-message (thread) requests. Each method only fills a new packet's
 * interface path and parameters and returns it; nothing is sent here.
 */
public class MessageBusinessPacket {

	private static final String CREATE_MULTI_DIRECT_MESSAGE_URL = "/direct_messages/new.json";

	private MessageBusinessPacket() {

	}

	/**
	 * 刷新会话列表（含置顶会话），取 sinceTime 之后更新的会话
	 */
	public static HttpClientKDJsonGetPacket getTopDirectMessagesLionRefresh(boolean onlyUnread, long sinceTime, int count) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/direct_messages/threads.json";
		p.mHttpParameters.put("since_time", String.valueOf(sinceTime));
		p.mHttpParameters.put("count", String.valueOf(count));
		p.mHttpParameters.put("only_unread", String.valueOf(onlyUnread));
		return p;
	}

	/**
	 * 加载更多会话，取 maxTime 之前更新的会话
	 */
	public static HttpClientKDJsonGetPacket getDirectMessagesLionGetMore(boolean onlyUnread, long maxTime, int count) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/direct_messages/threads.json";
		p.mHttpParameters.put("max_time", String.valueOf(maxTime));
		p.mHttpParameters.put("count", String.valueOf(count));
		p.mHttpParameters.put("only_unread", String.valueOf(onlyUnread));
		return p;
	}

	/**
	 * 单个会话的详情（成员、标题等）
	 */
	public static HttpClientKDJsonGetPacket getDirectMessagesLionByThreadId(String threadId) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = String.format("/direct_messages/thread/%s.json", threadId);
		return p;
	}

	/**
	 * 会话中 msgId 之后的新消息
	 */
	public static HttpClientKDJsonGetPacket getNewDierectMessageByThreadId(String threadId, String msgId, int count) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/direct_messages/messages.json";
		p.mHttpParameters.put("thread_id", threadId);
		p.mHttpParameters.put("since_id", msgId);
		p.mHttpParameters.put("count", String.valueOf(count));
		return p;
	}

	/**
	 * 会话中 msgId 之前的旧消息
	 */
	public static HttpClientKDJsonGetPacket getOldDierectMessageByThreadId(String threadId, String msgId, int count) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/direct_messages/messages.json";
		p.mHttpParameters.put("thread_id", threadId);
		p.mHttpParameters.put("max_id", msgId);
		p.mHttpParameters.put("count", String.valueOf(count));
		return p;
	}

	/**
	 * 向 userIds（逗号分隔）发消息，新建会话
	 */
	public static HttpClientKDJsonPostPacket createMultiDirectMessage(String userIds, String text, String fileIds,
			boolean sendEmail, double lat, double lon, String featureName) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = CREATE_MULTI_DIRECT_MESSAGE_URL;
		p.mHttpParameters.put("user_ids", userIds);
		putMessage(p, text, fileIds, sendEmail, lat, lon, featureName);
		return p;
	}

	/**
	 * 在已有会话 threadId 中发消息
	 */
	public static HttpClientKDJsonPostPacket uploadMultiDirectMessage(String threadId, String text, String fileIds,
			boolean sendEmail, double lat, double lon, String featureName) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/reply.json";
		p.mHttpParameters.put("thread_id", threadId);
		putMessage(p, text, fileIds, sendEmail, lat, lon, featureName);
		return p;
	}

	/**
	 * Text and the email flag always go; file ids only when there are some, and the location only
	 * when a place was chosen.
	 */
	private static void putMessage(HttpClientKDJsonPostPacket p, String text, String fileIds,
			boolean sendEmail, double lat, double lon, String featureName) {
		p.mHttpParameters.put("text", text);
		if (StringUtils.hasText(fileIds)) {
			p.mHttpParameters.put("file_ids", fileIds);
		}
		p.mHttpParameters.put("send_email", String.valueOf(sendEmail));
		if (StringUtils.hasText(featureName)) {
			p.mHttpParameters.put("latitude", String.valueOf(lat));
			p.mHttpParameters.put("longitude", String.valueOf(lon));
			p.mHttpParameters.put("feature_name", featureName);
		}
	}

	/**
	 * True for a packet made by createMultiDirectMessage, whose reply also carries the new thread.
	 */
	public static boolean isCreateMultiDirectMessagePacket(HttpClientKDJsonPostPacket packet) {
		return CREATE_MULTI_DIRECT_MESSAGE_URL.equals(packet.mInterfaceUrl);
	}

	public static HttpClientKDJsonPostPacket TopDirectMessagesLionByThreadId(String threadId, String userId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/top.json";
		p.mHttpParameters.put("thread_id", threadId);
		p.mHttpParameters.put("user_id", userId);
		return p;
	}

	public static HttpClientKDJsonPostPacket CancelTopDirectMessagesLionByThreadId(String threadId, String userId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/cancel_top.json";
		p.mHttpParameters.put("thread_id", threadId);
		p.mHttpParameters.put("user_id", userId);
		return p;
	}

	public static HttpClientKDJsonPostPacket deleteDirectMessagesLionByThreadId(String threadId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/delete.json";
		p.mHttpParameters.put("thread_id", threadId);
		return p;
	}

	public static HttpClientKDJsonPostPacket updateDirectMessageSubject(String threadId, String title) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/subject.json";
		p.mHttpParameters.put("thread_id", threadId);
		p.mHttpParameters.put("subject", title);
		return p;
	}

	/**
	 * 退出会话
	 */
	public static HttpClientKDJsonPostPacket logoutThread(String threadId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/logout.json";
		p.mHttpParameters.put("thread_id", threadId);
		return p;
	}

	/**
	 * 将 userIds（逗号分隔）加入会话；一对一会话另建多人会话，回复加入后的会话
	 */
	public static HttpClientKDJsonPostPacket addParticipants(String threadId, String userIds) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/add.json";
		p.mHttpParameters.put("thread_id", threadId);
		p.mHttpParameters.put("user_ids", userIds);
		return p;
	}

	/**
	 * 将成员移出会话
	 */
	public static HttpClientKDJsonPostPacket kickParticipant(String threadId, String userId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/direct_messages/kick.json";
		p.mHttpParameters.put("thread_id", threadId);
		p.mHttpParameters.put("user_id", userId);
		return p;
	}
}
