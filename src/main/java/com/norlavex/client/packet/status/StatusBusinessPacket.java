/*
 * Builds request packets for the client's status, comment, like, favourite, topic, group, vote and
 * team endpoints without sending them. Each static method creates a new GET or POST JSON packet,
 * sets its relative endpoint path in mInterfaceUrl and fills mHttpParameters from its arguments,
 * then returns it for the caller to execute. Paged list requests pass the caller's Paging through
 * PagingUtil, so page size and cursor keys come from one place. No state is shared between calls,
 * so the methods can be called in any order and each returned packet belongs to its caller.
 */
package com.norlavex.client.packet.status;

import android.text.TextUtils;

import com.norlavex.client.domain.Paging;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.util.PagingUtil;
import com.norlavex.client.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import oauth.signpost.http.HttpParameters;

/**
 * Holds only static factory methods; every packet is built from scratch, so changing one endpoint
 * cannot affect another.
 */
public class StatusBusinessPacket {

	/**
	 * The private constructor means the class is only used through its static methods.
	 */
	private StatusBusinessPacket() {
		
	}
	
	/**
	 * 最新微博
	 * */
	public static HttpClientKDJsonGetPacket friendsTimeline(String url, Paging page) {
		// This overload lets the caller supply the endpoint path, so the same paging setup can be
		// reused for any timeline path.
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = url;
		// PagingUtil turns the Paging object into query parameters on this packet's parameter set,
		// so paging is applied the same way as in the other list requests.
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	public static HttpClientKDJsonGetPacket friendsTimeline(Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/friends_timeline.json";
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	public static HttpClientKDJsonGetPacket publicTimeline(Paging page,
			boolean includeGroups) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/public_timeline.json";
		// The boolean is sent as the text "true" or "false", because every value in
		// mHttpParameters is a string.
		p.mHttpParameters.put("includeGroups", String.valueOf(includeGroups));
		PagingUtil.setpaging(page, p.mHttpParameters);
		return p;
	}
	
	public static HttpClientKDJsonGetPacket HotTimeline(Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/hotcmt.json";
		PagingUtil.setpaging(page, p.mHttpParameters);
		return p;
	}
	
	public static HttpClientKDJsonGetPacket noticeTimeline(Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/notice_timeline.json";
		PagingUtil.setpaging(page, p.mHttpParameters);
		return p;
	}
	
	public static HttpClientKDJsonGetPacket groupFriendsTimeline(String groupId, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/group/statuses/period_timeline.json";
		p.mHttpParameters.put("group_id", groupId);
		// This is the only method here that uses setGroupPaging instead of setpaging, so group
		// timelines get their own paging parameters.
		PagingUtil.setGroupPaging(page, p.mHttpParameters);	 
		return p;
	}
	
	/**
	 * 图片上传
	 * */
	public static HttpClientKDJsonPostPacket statusesUploadInterface(String text,
			double lat, double lon, String poi,
			HttpParameters.FileParameter fp) {
		
		// Upload packets are built with the two-argument constructor (false, true), unlike the
		// plain POSTs below that use (true); the file part below depends on this choice, so keep
		// the two together.
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(false, true);
		p.mHttpParameters.put("status", text);
		// Coordinates are sent only when both are non-zero; lat 0.0 with lon 120.5 sends no
		// location at all, so a point on the equator or prime meridian cannot be posted.
		if(lat != 0 && lon != 0) {
			p.mHttpParameters.put("lat", String.valueOf(lat));
			p.mHttpParameters.put("long", String.valueOf(lon));
		}
		// Here an empty address string is still sent, because only null is filtered out;
		// updateStatus instead uses hasText and drops it.
		if (poi != null) {
			p.mHttpParameters.put("address", poi);
		}
		if (fp != null) {
			// The file is stored under the key already set on the FileParameter, so the caller
			// must set fp.key before calling; updateGroupLogo instead forces it to "image".
			p.mHttpParameters.putFile(fp.key, fp);
		}
		p.mInterfaceUrl = "/statuses/upload.json";
		return p;
	}
	
	/**
	 * 发布一条微博
	 * */
	public static HttpClientKDJsonPostPacket updateStatus(String message,
			double lat, double lon, String poi, String fileIds, boolean isCheckIn) {
		
		// Text-only posting uses the (true, false) constructor; files are referenced by earlier
		// upload ids passed in fileIds rather than attached here.
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true, false);
		// A check-in share and a normal post use different endpoints but the same parameter set
		// below.
		if (isCheckIn)
			p.mInterfaceUrl = "/attendance/share_sign.json";
		else
			p.mInterfaceUrl = "/statuses/update.json";
		p.mHttpParameters.put("status", message);
		// The same both-non-zero rule as statusesUploadInterface applies, and the longitude goes
		// under the key "long".
		if(lat != 0 && lon != 0) {
			p.mHttpParameters.put("lat", String.valueOf(lat));
			p.mHttpParameters.put("long", String.valueOf(lon));
		}
		// hasText filters out null and blank values, so an empty address or file list adds no
		// parameter at all.
		if (StringUtils.hasText(poi)) {
			p.mHttpParameters.put("address", poi);
		}
		if (StringUtils.hasText(fileIds)) {
			p.mHttpParameters.put("fileids", fileIds);
		}
		
		return p;
	}
	/**
	 * 打开一个话题
	 * @param trend_name
	 * @param groupId
	 * @param page
	 * @return
	 */
	public static HttpClientKDJsonGetPacket getTrendStatus(String trend_name,String groupId,Paging page){
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// Only a non-empty topic name is added, and it is URL-encoded first, so "a b" is sent as
		// "a+b".
		if (trend_name != null && StringUtils.hasText(trend_name)) {
			try {
				p.mHttpParameters.put("trend_name", URLEncoder.encode(trend_name, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 encoding ever failed, the exception is only printed and the request
				// goes out with no trend_name.
				e.printStackTrace();
			}
		}
		if(groupId != null && StringUtils.hasText(groupId)) {
			p.mHttpParameters.put("group_id", groupId);
		}
		// Paging is added after the optional filters; with no name and no group, the request
		// carries paging alone.
		PagingUtil.setpaging(page, p.mHttpParameters);	
		p.mInterfaceUrl = "/trends/statuses.json";
		return p;
		
		
	}
	/**
	 * 我关注的话题数目
	 */
	public static HttpClientKDJsonGetPacket getTrendsCount(String userid){
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mHttpParameters.put("user_id", userid);
		p.mInterfaceUrl = "/users/followed_topic_num.json";
		return p;
		
	}
	
	public static HttpClientKDJsonGetPacket getFavorites(int page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// Pages below 1 are left out, so a call with 0 sends no page and the server picks its
		// default; 3 sends "page=3".
		if(page >= 1) {
			p.mHttpParameters.put("page",String.valueOf(page));
		}
		p.mInterfaceUrl = "/favorites.json";
		return p;
	}
	
	/**
	 * 获取群列表，可分页请求
	 * @param page
	 * @return
	 */

	public static HttpClientKDJsonGetPacket getJoinedGroup(Paging page) {
		// Unlike the timeline methods, the path is set after paging here, which makes no
		// difference because both only write fields on a fresh packet.
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		PagingUtil.setpaging(page, p.mHttpParameters);
		p.mInterfaceUrl = "/group/joined.json";
		return p;
	}

	/**
	 * 获取群列表，置顶排序的
	 * @param page
	 * @return
	 */
	public static HttpClientKDJsonGetPacket getGroupListTop(Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		PagingUtil.setpaging(page, p.mHttpParameters);
		p.mInterfaceUrl = "/group/groupListTop.json";
		return p;
	}
	/**
	 * 获取企业内的群列表
	 * @param page
	 * @return
	 */
	public static HttpClientKDJsonGetPacket getGroupListInCompany(Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		PagingUtil.setpaging(page, p.mHttpParameters);
		p.mInterfaceUrl = "/group/v5/list.json";
		return p;
	}
	/**
	 * 查找圈子
	 * @param criteria
	 * @param page
	 * @return
	 */
	public static HttpClientKDJsonGetPacket searchGroupInCompany(String criteria,Paging page) {
		// The search text goes in unencoded under "criteria", alongside the paging keys.
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		PagingUtil.setpaging(page, p.mHttpParameters);
		p.mHttpParameters.put("criteria", criteria);
		p.mInterfaceUrl = "/group/searchGroup.json";
		return p;
	}
	/**
	 * v5基础版，创建群
	 * @param groupname
	 * @param isneedapply
	 * @return
	 */
	public static HttpClientKDJsonPostPacket createGroupInCompany(String groupname, boolean isneedapply) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mHttpParameters.put("group_name", groupname);
		// Audit is always requested as "true"; only whether outsiders may apply to join depends on
		// the argument.
		p.mHttpParameters.put("isNeedAudit", "true");
		// The flag is written as a literal "true" or "false", the same text String.valueOf would
		// give.
		if (isneedapply) 
			p.mHttpParameters.put("isCanApplyJoin", "true");
		else
			p.mHttpParameters.put("isCanApplyJoin", "false");
		p.mInterfaceUrl = "/group/v5/create.json";
		return p;
	}
	/**
	 * v5基础版，加群
	 * @param groupId
	 * @param message
	 * @return
	 */
	public static HttpClientKDJsonPostPacket joinGroupInCompany(String groupId,String message) {
		// The message is sent as given, so a null message is passed on to the parameter set
		// unchanged.
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mHttpParameters.put("group_id", groupId);
		p.mHttpParameters.put("message", message);
		p.mInterfaceUrl = "/group/v5/apply.json";
		return p;
	}
	/**
	 * v5基础版，邀请人进群
	 * @param groupId,userIds
	 * @return
	 */
	public static HttpClientKDJsonPostPacket invitePerson2Group(String groupId,String userIds,String message) {
		// userIds is one string holding all invitees; the caller builds its format, and this
		// method does not split or check it.
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mHttpParameters.put("group_id", groupId);
		p.mHttpParameters.put("user_ids", userIds);
		p.mHttpParameters.put("message", message);
		p.mInterfaceUrl = "/group/v5/invite.json";
		return p;
	}
	/**
	 * 圈子置顶
	 * @param groupId
	 * @return
	 */
	public static HttpClientKDJsonPostPacket setGroupTop(String groupId,boolean isTop) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/group/setTop.json";
		p.mHttpParameters.put("group_id", groupId);
		// isTop is sent as "true" or "false"; the same endpoint both pins and unpins a group.
		p.mHttpParameters.put("isTop", String.valueOf(isTop));
		return p;
	}
	/**
	 * 获取群里面的话题列表
	 * @param groupId
	 * @return
	 */
	public static HttpClientKDJsonGetPacket getGroupTopics(String groupId,Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// Group topics are paged with the common setpaging, not setGroupPaging as in
		// groupFriendsTimeline.
		PagingUtil.setpaging(page, p.mHttpParameters);
		p.mHttpParameters.put("group_id", groupId);
		p.mInterfaceUrl = "/group/statuses/topicList.json";
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getGroupTopicStatuses(String groupId, String name,Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		PagingUtil.setpaging(page, p.mHttpParameters);
		p.mHttpParameters.put("group_id", groupId);
		// The topic is picked by its name under "tag_name", not by an id.
		p.mHttpParameters.put("tag_name", name);
		p.mInterfaceUrl = "/group/statuses/topic/mblist.json";
		return p;
	}
	
	public static HttpClientKDJsonPostPacket updateTopicSetting(String tid, boolean isHided,String desc) {
		// The hide flag is sent under "isHide" as "true" or "false", and desc is sent even when
		// null or empty.
		HttpClientKDJsonPostPacket  p = new HttpClientKDJsonPostPacket (true);
		p.mInterfaceUrl = "/trends/updateTopic.json";
		p.mHttpParameters.put("topicId", tid);
		p.mHttpParameters.put("isHide", String.valueOf(isHided));
		p.mHttpParameters.put("desc",desc);
		return p;
	}
	
	public static HttpClientKDJsonPostPacket getTopicByName(String name,String groupId) {
		// This lookup is built as a POST packet even though it only reads topic details.
		HttpClientKDJsonPostPacket  p = new HttpClientKDJsonPostPacket (true);
		p.mInterfaceUrl = "/trends/topicDetail.json";
		p.mHttpParameters.put("topicName", name);
		p.mHttpParameters.put("groupId", groupId);
		return p;
		
	}
	
	/**
	 * The v2, v5 and v8 unread requests differ only in path; each sends the same three parameters,
	 * with the key "includ_group" spelled as the server expects it here.
	 */
	public static HttpClientKDJsonGetPacket getUnreadCount(boolean includ_group,boolean include_dm,String since_time) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/v2/unread.json";
		p.mHttpParameters.put("includ_group", String.valueOf(includ_group));
		p.mHttpParameters.put("include_dm", String.valueOf(include_dm));
		// since_time is passed through under the name req_time without any parsing or formatting.
		p.mHttpParameters.put("req_time", since_time);
		return p;
	}

	//使用v5的未读普通微博接口
	public static HttpClientKDJsonGetPacket getUnreadCountV5( boolean includ_group,boolean include_dm,String since_time) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// Same parameters as getUnreadCount; only the v5 path differs.
		p.mInterfaceUrl = "/statuses/v5/unread.json";
		p.mHttpParameters.put("includ_group", String.valueOf(includ_group));
		p.mHttpParameters.put("include_dm", String.valueOf(include_dm));
		p.mHttpParameters.put("req_time", since_time);
		return p;
	}
	//使用v8版本的未读普通微博接口
	public static HttpClientKDJsonGetPacket getUnreadCountV8( boolean includ_group,boolean include_dm,String since_time) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// Same parameters again; only the v8 path differs, so a change to one unread variant has
		// to be copied to the other two.
		p.mInterfaceUrl = "/statuses/v8/unread.json";
		p.mHttpParameters.put("includ_group", String.valueOf(includ_group));
		p.mHttpParameters.put("include_dm", String.valueOf(include_dm));
		p.mHttpParameters.put("req_time", since_time);
		return p;
	}
	
	public static HttpClientKDJsonPostPacket clearStatusUnreadCount() { 
		// A POST with no parameters to the unread path marks status counts as read.
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/statuses/unread.json";
		return p;
	}

	public static HttpClientKDJsonGetPacket getMyComments(boolean includ_group, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/comments_to_me.json";
		// includ_group is sent on every call, even when false, next to the paging keys.
		p.mHttpParameters.put("includ_group", String.valueOf(includ_group));
		PagingUtil.setpaging(page, p.mHttpParameters);
		return p;
	}

	public static HttpClientKDJsonGetPacket getMyMentions(boolean includ_group, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/mentions.json";
		// Mentions use the same shape as getMyComments, differing only in path.
		p.mHttpParameters.put("includ_group", String.valueOf(includ_group));
		PagingUtil.setpaging(page, p.mHttpParameters);
		return p;
	}

	/**
	 * 添加收藏
	 * */
	public static HttpClientKDJsonPostPacket createFavorite(String id) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/favorites/create.json";
		// The status id is the only parameter; no path segment is used.
		p.mHttpParameters.put("id", id);
		return p;
	}
	
	/**
	 * 删除收藏
	 * */
	public static HttpClientKDJsonPostPacket destroyFavorite(String id) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		// The id is put both in the path and as a parameter; for id "123" the path is
		// "/favorites/destroy/123.json".
		p.mInterfaceUrl = String.format("/favorites/destroy/%s.json", id);
		p.mHttpParameters.put("id", id);
		return p;
	}
	
	/**
	 * 点赞
	 * @param mbId
	 * @return
	 */
	public static HttpClientKDJsonPostPacket createLike(String mbId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/like/create.json";
		// The id goes under "id" here, while getLikes reads likes using the key "mbId".
		p.mHttpParameters.put("id", mbId);
		return p;
	}
	
	/**
	 * 取消赞
	 * @param mbId
	 * @return
	 */
	public static HttpClientKDJsonPostPacket destroyLike(String mbId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		// The id travels only in the path, "/like/destory/<id>.json", with no body parameters.
		p.mInterfaceUrl = String.format("/like/destory/%s.json", mbId);
		return p;
	}
	//关注话题
	public static HttpClientKDJsonPostPacket createTrendsLike(String trend_name) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/trends/follow.json";
		// Following is done by topic name, while destroyTrendsLike unfollows by trend id, so the
		// caller needs both values.
		p.mHttpParameters.put("trend_name", trend_name);
		return p;
	}
	//取消关注
	public static HttpClientKDJsonPostPacket destroyTrendsLike(String trend_id ) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/trends/destroy.json";
		// Unlike createTrendsLike, this takes the topic's id.
		p.mHttpParameters.put("trend_id", trend_id);
		return p;
	}
	
	//我关注的话题
	public static HttpClientKDJsonGetPacket getTrends(String userId, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/trends.json";
		// user_id selects whose followed topics are listed.
		p.mHttpParameters.put("user_id", userId);
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	//企业内沙龙推荐
	public static HttpClientKDJsonGetPacket getHotTrends(Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// Only the paging keys are sent; the server decides what counts as recommended.
		p.mInterfaceUrl = "/trends/all.json";
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	//探索话题
	public static HttpClientKDJsonGetPacket getFreshTrends(Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// The same paging-only shape as getHotTrends, with a different path.
		p.mInterfaceUrl = "/trends/fresh.json";
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getUserTimeline(String id, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/user_timeline.json";
		// The profile owner is named by user_id, alongside the paging keys.
		p.mHttpParameters.put("user_id", id);
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getLikes(String id, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/like/users.json";
		// The liked status is given under "mbId"; paging controls how many likers come back.
		p.mHttpParameters.put("mbId", id);
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getComments(String id, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/comments.json";
		// Comments are looked up by the status id parameter only, unlike getForwards which also
		// puts the id in the path.
		p.mHttpParameters.put("id", id);
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getForwards(String id, Paging page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// The id is placed in both the path and the parameters, as in destroyFavorite.
		p.mInterfaceUrl = String.format("/statuses/forwards/%s.json", id);
		p.mHttpParameters.put("id", id);
		PagingUtil.setpaging(page, p.mHttpParameters);	
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getCounts(String ids) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/counts.json";
		// ids is sent as one string, so several statuses can share one counts request in whatever
		// joined form the caller builds.
		p.mHttpParameters.put("ids", ids);
		return p;
	}

	public static HttpClientKDJsonGetPacket showStatus(String id, String inboxid) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// The status id forms the path, and inboxid is added as a parameter even when null.
		p.mInterfaceUrl = String.format("/statuses/show/%s.json", id);
		p.mHttpParameters.put("inboxid", inboxid);
		return p;
	}
	
	/**
	 * 查看一条微博
	 * */
	public static HttpClientKDJsonGetPacket showPrivateStatus(String id, String messageId) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// Only the id shapes this request: the path is the same as showStatus, and no parameters
		// are added.
		p.mInterfaceUrl = String.format("/statuses/show/%s.json", id);
		return p;
	}
	
	/**
	 * 删除一条微博
	 * */
	public static HttpClientKDJsonPostPacket destroyStatus(String id) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		// A POST with the id in the path and no parameters.
		p.mInterfaceUrl = String.format("/statuses/destroy/%s.json", id);
		return p;
	}
	
	/**
	 * 转发一条微博
	 * */
	public static HttpClientKDJsonPostPacket repost(String id, String status, int is_comment) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/statuses/repost.json";
		p.mHttpParameters.put("id", id);
		p.mHttpParameters.put("status", status);
		// is_comment is an int sent as its decimal text, so 1 becomes "1"; no range check is made.
		p.mHttpParameters.put("is_comment", String.valueOf(is_comment));
		return p;
	}
	
	/**
	 * 更新一条微博评论
	 * */
	public static HttpClientKDJsonPostPacket updateComment(String comment, String id,
			String cid, String photos) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/statuses/comment.json";
		p.mHttpParameters.put("id", id);
		p.mHttpParameters.put("comment", comment);
		// cid and the photo ids are optional; blank values are dropped, and photos go under the
		// key "fileids".
		if (StringUtils.hasText(cid)) {
			p.mHttpParameters.put("cid", cid);
		}
		if (StringUtils.hasText(photos)) {
			p.mHttpParameters.put("fileids", photos);
		}
		return p;
	}
	
	/**
	 * 删除一条微博评论
	 * */
	public static HttpClientKDJsonPostPacket destroyComment(String id) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		// The path uses "destory", as the like removal path does; the id is only in the path.
		p.mInterfaceUrl = String.format("/statuses/comments/destory/%s.json", id);
		return p;
	}	
	
	/**
	 * 搜索微博
	 * */
	public static HttpClientKDJsonGetPacket searchStatuses(String q, int sort, int page,
			int count) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/search.json";
		// All four values are always sent, including page and count of 0 or below, with no checks;
		// e.g. sort 1, page 2, count 20 gives "sort=1&page=2&count=20".
		p.mHttpParameters.put("q", q);
		p.mHttpParameters.put("sort", String.valueOf(sort));
		p.mHttpParameters.put("page", String.valueOf(page));
		p.mHttpParameters.put("count", String.valueOf(count));
		return p;
	}
	
	/**
	 * 默认热门沙龙列表
	 * */
	public static HttpClientKDJsonGetPacket getDefaultTrends() {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		// A GET with a fixed path and no parameters.
		p.mInterfaceUrl = "/trends/default.json";
		return p;
	}
	
	/**
	 * 最近讨论列表
	 * */
	public static HttpClientKDJsonGetPacket getRecentlyTrends(int count, int page) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/trends/recently.json";
		// count and page are sent as given, even when 0 or negative.
		p.mHttpParameters.put("count", String.valueOf(count));
		p.mHttpParameters.put("page", String.valueOf(page));
		return p;
	}
	
	/**
	 * 搜索沙龙
	 * */
	public static HttpClientKDJsonGetPacket searchTrends(String q, int sort, int page,
			int count) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/trends/search.json";
		// The same four keys as searchStatuses, sent to the topic search path.
		p.mHttpParameters.put("q", q);
		p.mHttpParameters.put("sort", String.valueOf(sort));
		p.mHttpParameters.put("page", String.valueOf(page));
		p.mHttpParameters.put("count", String.valueOf(count));
		return p;
	}
	
	/**
	 * 通过名字匹配搜索成员
	 * */
	public static HttpClientKDJsonGetPacket searchGroupMember(String groupid, String key) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/group/searchMemberByName.json";
		// This group request uses the camel-case key "groupId", while most other group requests
		// here use "group_id".
		p.mHttpParameters.put("groupId", groupid);
		p.mHttpParameters.put("criteria", key);
		return p;
	}
	
	/**
	 * 获取群成员列表
	 * 包括成员的最后一条微博信息
	 * */
	
	public static HttpClientKDJsonGetPacket getGroupMembersAndLastStatuses(String group_id,int curpage,int pagesize) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/group/members.json";
		p.mHttpParameters.put("group_id", group_id);
		// The page number is sent under "cursor" and the page size under "count", not through
		// PagingUtil.
		p.mHttpParameters.put("cursor",String.valueOf(curpage));
		p.mHttpParameters.put("count",String.valueOf(pagesize));
		return p;
	}
	
	/**
	 * 获取群成员列表
	 * */

	public static HttpClientKDJsonGetPacket getGroupMembers(String groupId,String updateTime) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/group/pullmembers.json";
		p.mHttpParameters.put("group_id", groupId);
		// updateTime is passed through as given under "updateTime".
		p.mHttpParameters.put("updateTime", updateTime);
		return p;
	}
	
	
	/**
	 * 获取投票详情结果
	 * */
	public static HttpClientKDJsonGetPacket getVoteDetailMessage(String id) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		try {
			// The id is URL-encoded before it goes into the path, so "a/b" becomes "a%2Fb" and
			// cannot add extra path segments.
			p.mInterfaceUrl = String.format("/vote/result/%s.json", URLEncoder.encode(id,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If encoding failed, mInterfaceUrl would keep the packet's default value, because the
			// assignment never ran.
			e.printStackTrace();
		}
		return p;
	}
	
	/**
	 * 发送投票数据
	 * */
	public static HttpClientKDJsonPostPacket sendVoteMessage(String id,String optionIds_list) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/vote/vote.json";
		p.mHttpParameters.put("id", id);
		p.mHttpParameters.put("optionIds", optionIds_list);
		return p;
	}
	
	/**
	 * 分享投票到微博
	 * */
	public static HttpClientKDJsonPostPacket sendVoteMessageToStatus(String id,String text) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/vote/share.json";
		p.mHttpParameters.put("id", id);
		p.mHttpParameters.put("content", text);
		return p;
	}
	
	/***
	 * 微博提醒的数据
	 */
	public static HttpClientKDJsonGetPacket getNoticeList(Paging p,String sinceId) {
		HttpClientKDJsonGetPacket getPacket = new HttpClientKDJsonGetPacket();
		getPacket.mInterfaceUrl = "/statuses/v5/notice.json";
		PagingUtil.setpaging(p, getPacket.mHttpParameters);
		// TextUtils.isEmpty is true for both null and "", so max_id is added only for a real id,
		// and its value is sinceId.
		if(!TextUtils.isEmpty(sinceId)) {
    		getPacket.mHttpParameters.put("max_id", sinceId);
    	}
		return getPacket;
	}
	
	//邀请人前，先检测当前用户是否有权限
	public static HttpClientKDJsonGetPacket checkCanInvite(String groupId) {
		HttpClientKDJsonGetPacket getPacket = new HttpClientKDJsonGetPacket();
		getPacket.mInterfaceUrl = "/group/invitePermiss.json";
		// Only the group id is sent; the current user is not passed as a parameter here.
		getPacket.mHttpParameters.put("group_id", groupId);
		return getPacket;
	}
	
	//获取微信圈未读信息的数目
	public static HttpClientKDJsonGetPacket getWeixinUnreadCount(String companyId) {
		HttpClientKDJsonGetPacket getPacket = new HttpClientKDJsonGetPacket();
		getPacket.mInterfaceUrl = "/statuses/wechat/unread.json";
		// The company id is sent under "networkId" here, but as "companyId" in getWeixinList and
		// as "network_id" in the manager and colleague lists.
		getPacket.mHttpParameters.put("networkId", companyId);
		return getPacket;
	}
	
	//获取微信圈列表
		public static HttpClientKDJsonGetPacket getWeixinList(String companyId) {
			HttpClientKDJsonGetPacket getPacket = new HttpClientKDJsonGetPacket();
			getPacket.mInterfaceUrl = "/network/mywechat_network.json";
			// The only parameter is the company id.
			getPacket.mHttpParameters.put("companyId", companyId);
			return getPacket;
		}
	//圈子详情
	public static HttpClientKDJsonGetPacket getGroupById(String groupId) {
		HttpClientKDJsonGetPacket getPacket = new HttpClientKDJsonGetPacket();
		getPacket.mInterfaceUrl = "/group/detail.json";
		// The group is looked up by group_id alone.
		getPacket.mHttpParameters.put("group_id", groupId);
		return getPacket;
	}
	
	//我的圈子列表
	public static HttpClientKDJsonGetPacket getGroupList(Paging page) {
		HttpClientKDJsonGetPacket getPacket = new HttpClientKDJsonGetPacket();
		getPacket.mInterfaceUrl = "/group/v5/hasjoinedlist.json";
		// The common paging keys apply; this is a separate path from getJoinedGroup.
		PagingUtil.setpaging(page, getPacket.mHttpParameters);
		return getPacket;
	}
	
	
	public static HttpClientKDJsonPostPacket quitGroup(String userid, String groupid)
	{
		// Leaving a group is built as removing the given user from it, so the caller passes its
		// own user id.
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/group/remove_member.json";
		p.mHttpParameters.put("user_id", userid);
		p.mHttpParameters.put("group_id", groupid);
		return p;
	}
	
	public static HttpClientKDJsonPostPacket updateGroupLogo(String group_id, HttpParameters.FileParameter fp)
	{
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(false, true);
		p.mInterfaceUrl = "/group/update_profile_image.json";
		// This overwrites the caller's FileParameter key with "image" before use, and fp must not
		// be null or this line throws.
		fp.key = "image";
		// As in statusesUploadInterface, the file part is added under fp.key, now always "image".
		p.mHttpParameters.putFile(fp.key, fp);
		p.mHttpParameters.put("group_id", group_id);
		return p;
	} 
	
	public static HttpClientKDJsonPostPacket deleteStatus(String id)
	{
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		// This overload puts the id in a wechat-specific path, while deleteStatus(groupId, msgId)
		// uses a fixed path with parameters.
		p.mInterfaceUrl = String.format("/statuses/wechat/destroy/%s.json", id);
		return p;
	}
	
	public static HttpClientKDJsonPostPacket invite2WeixinTribe(String companyId, String teamId, String memberIds) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/team/userId_invite.json";
		p.mHttpParameters.put("companyId", companyId);
		// The team id goes under "team" and the member list under "teamMembers", as single strings
		// built by the caller.
		p.mHttpParameters.put("team", teamId);
		p.mHttpParameters.put("teamMembers", memberIds);
		return p;
	}
	
	public static HttpClientKDJsonPostPacket deleteStatus(String groupId, String msgId) {
		HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
		p.mInterfaceUrl = "/statuses/v5/destroy.json";
		// The group and status ids are sent as parameters, with the status id under "mbId".
		p.mHttpParameters.put("groupId", groupId);
		p.mHttpParameters.put("mbId", msgId);
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getWeixinStatus(double since, int count, boolean latest) {
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/statuses/top/public_timeline.json";
		// since is a double, so large values come out in exponent form, e.g. 1500000000000.0 is
		// sent as "1.5E12".
		p.mHttpParameters.put("separator", String.valueOf(since));
		p.mHttpParameters.put("limit", String.valueOf(count));
		// latest is sent as "forward": "true" or "false".
		p.mHttpParameters.put("forward", String.valueOf(latest));
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getWeixinManagers(String companyId, int count, int page)
	{
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/network/admins.json";
		p.mHttpParameters.put("network_id", companyId);
		p.mHttpParameters.put("count", String.valueOf(count));
		// The page number is sent as "cursor", as in getGroupMembersAndLastStatuses.
		p.mHttpParameters.put("cursor", String.valueOf(page));
		return p;
	}
	
	public static HttpClientKDJsonGetPacket getWeixinColleaguers(String companyId, int count, int page, boolean isAll)
	{
		HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
		p.mInterfaceUrl = "/network/wechatstaff.json";
		p.mHttpParameters.put("network_id", companyId);
		p.mHttpParameters.put("count", String.valueOf(count));
		p.mHttpParameters.put("cursor", String.valueOf(page));
		// isAll is added to the same keys as getWeixinManagers.
		p.mHttpParameters.put("isAll", String.valueOf(isAll));
		return p;
	}
	

	
}
