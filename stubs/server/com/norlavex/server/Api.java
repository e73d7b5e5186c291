/*
 * Stand-in for the app's backend: the endpoints, each reading and writing the Store, and the JSON
 * shapes the app's domain classes read (keys as they read them).
 */
package com.norlavex.server;

import static com.norlavex.server.Store.bool;
import static com.norlavex.server.Store.lng;
import static com.norlavex.server.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Api {

	/** First path segments of the API; any other first segment is a network. */
	static final Set<String> TOP_WORDS = new HashSet<String>(Arrays.asList("oauth", "account", "users", "statuses",
			"friendships", "privatemessage", "direct_messages", "inbox", "group", "network", "team", "addressbook",
			"document", "todo", "task", "vote", "attendance", "client", "public", "admin", "like", "favorites",
			"trends", "multipart", "res"));

	static final int PAGE = 20;

	final Store store;

	/** The areas of the API beyond the start path; each answers its own paths. */
	final List<Part> parts;

	Api(Store store) {
		this.store = store;
		parts = Arrays.<Part> asList(new GettingInApi(this), new TimelineApi(this), new MessagesApi(this),
				new WorkApi(this), new PeopleApi(this), new MeApi(this), new PushApi(this));
		for (Part p : parts) {
			p.seed(store.seed, store.started);
		}
	}

	/** Returns a String for a text answer, anything else is written as JSON. */
	Object answer(Request r) throws ApiException {
		if ("/oauth/access_token".equals(r.path)) {
			return accessToken(r);
		}
		for (Part p : parts) {
			Object o = p.open(r);
			if (o != null) {
				return o;
			}
		}
		Map<String, Object> me = store.userByToken(r.token);
		if (me == null) {
			throw new ApiException(401, 40112, "invalid_token", "oauth token is missing or invalid");
		}
		Map<String, Object> net = network(r, me);
		switch (r.path) {
		case "/account/verify_credentials.json":
			return verifyCredentials(me);
		case "/users/show.json":
			return showUser(r, me);
		case "/statuses/public_timeline.json":
			return publicTimeline(r, me, net);
		case "/statuses/friends_timeline.json":
			return friendsTimeline(r, me, net);
		case "/statuses/counts.json":
			return counts(r, me);
		case "/statuses/unread.json":
			me.put("statuses_read", Long.valueOf(System.currentTimeMillis()));
			return ok();
		case "/statuses/v8/unread.json":
			return unreadCounts(r, me, net);
		case "/statuses/unread_xt.json":
			return one("count", me.get("xt_unread"));
		case "/direct_messages/threads.json":
			return threads(r, me, net);
		case "/inbox/v6/messages.json":
			return inboxMessages(r, me);
		case "/client/user_applications.json":
			return applications(me, net);
		case "/network/v5/tree_list.json":
			return networkTree(me);
		default:
			for (Part p : parts) {
				Object o = p.answer(r, me, net);
				if (o != null) {
					return o;
				}
			}
			throw new ApiException(404, 40400, "not_found", "no such call: " + r.method + " " + r.path);
		}
	}

	/** The network named in the path, or the user's default one. */
	Map<String, Object> network(Request r, Map<String, Object> me) throws ApiException {
		if (r.network.length() == 0) {
			return store.networks.get(str(me, "network"));
		}
		Map<String, Object> net = store.networkByDomain(r.network);
		if (net == null) {
			throw new ApiException(404, 40007, "network_not_found", "no network " + r.network);
		}
		if (!store.networksOf(me).contains(net)) {
			throw new ApiException(403, 40301, "forbidden", "user does not permit of this network");
		}
		return net;
	}

	// ---- auth and account ----

	private String accessToken(Request r) throws ApiException {
		if (!"client_auth".equals(r.param("x_auth_mode"))) {
			return ((GettingInApi) parts.get(0)).accessToken(r);
		}
		Map<String, Object> u = store.userByAccount(r.param("x_auth_username"));
		if (u == null || !str(u, "password").equals(r.param("x_auth_password"))) {
			throw new ApiException(401, 40115, "invalid_password", "user name or password is wrong");
		}
		String[] pair = store.issueToken(u);
		return "oauth_token=" + pair[0] + "&oauth_token_secret=" + pair[1];
	}

	private Map<String, Object> verifyCredentials(Map<String, Object> me) {
		return user(me);
	}

	private Map<String, Object> showUser(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> u = store.users.get(r.param("user_id", ""));
		if (u == null) {
			String name = r.param("screen_name", null);
			for (Map<String, Object> x : store.users.values()) {
				if (name != null && name.equals(str(x, "name"))) {
					u = x;
				}
			}
		}
		if (u == null) {
			throw new ApiException(404, 40008, "user_not_found", "no such user");
		}
		Map<String, Object> j = user(u);
		j.put("workedYears", u.get("worked_years"));
		return j;
	}

	// ---- statuses ----

	private List<Object> publicTimeline(Request r, Map<String, Object> me, Map<String, Object> net) {
		boolean groups = "true".equals(r.param("includeGroups"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "network").equals(str(net, "id")) && (groups || str(s, "group_id").length() == 0)) {
				list.add(s);
			}
		}
		return statusPage(r, list, me);
	}

	@SuppressWarnings("unchecked")
	private List<Object> friendsTimeline(Request r, Map<String, Object> me, Map<String, Object> net) {
		Set<String> follows = (Set<String>) me.get("follows");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			String author = str(s, "user");
			if (str(s, "network").equals(str(net, "id")) && (author.equals(str(me, "id")) || follows.contains(author))) {
				list.add(s);
			}
		}
		return statusPage(r, list, me);
	}

	/** Newest first; since_id and max_id are exclusive bounds, else page and count. */
	List<Object> statusPage(Request r, List<Map<String, Object>> list, Map<String, Object> me) {
		long since = r.longParam("since_id", 0);
		long max = r.longParam("max_id", Long.MAX_VALUE);
		int count = (int) r.longParam("count", PAGE);
		int skip = r.param("since_id", null) == null && r.param("max_id", null) == null
				? (int) (Math.max(1, r.longParam("page", 1)) - 1) * count : 0;
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(str(b, "id")).compareTo(Long.valueOf(str(a, "id")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : list) {
			long id = Long.parseLong(str(s, "id"));
			if (id > since && id < max && skip-- <= 0 && out.size() < count) {
				out.add(status(s, me));
			}
		}
		return out;
	}

	/** In the order asked; both key sets the app reads. */
	@SuppressWarnings("unchecked")
	private List<Object> counts(Request r, Map<String, Object> me) {
		List<Object> out = new ArrayList<Object>();
		for (String id : r.param("ids", "").split(",")) {
			Map<String, Object> s = store.statuses.get(id.trim());
			int comments = s == null ? 0 : commentCount(s);
			int likes = s == null ? 0 : ((Set<String>) s.get("likes")).size();
			int forwards = s == null ? 0 : ((Integer) s.get("forwards")).intValue();
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("id", id.trim());
			j.put("comments", comments);
			j.put("like", likes);
			j.put("rt", forwards);
			j.put("isLike", s != null && ((Set<String>) s.get("likes")).contains(str(me, "id")));
			j.put("isDelete", s == null);
			j.put("likes", likes);
			j.put("replies", comments);
			j.put("posts", forwards);
			out.add(j);
		}
		return out;
	}

	int commentCount(Map<String, Object> status) {
		int n = 0;
		for (Map<String, Object> c : store.comments.values()) {
			if (str(c, "status").equals(str(status, "id"))) {
				n++;
			}
		}
		return n;
	}

	/** The Count the home screen shows: new statuses since the last clear, unread inbox items and messages. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> unreadCounts(Request r, Map<String, Object> me, Map<String, Object> net) {
		String myId = str(me, "id");
		long read = lng(me, "statuses_read");
		Set<String> follows = (Set<String>) me.get("follows");
		int company = 0;
		int friends = 0;
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "network").equals(str(net, "id")) && !str(s, "user").equals(myId) && lng(s, "created") > read
					&& str(s, "group_id").length() == 0) {
				company++;
				if (follows.contains(str(s, "user"))) {
					friends++;
				}
			}
		}
		int inboxUnread = 0;
		Map<String, Object> latestInbox = null;
		for (Map<String, Object> i : store.inbox.values()) {
			if (str(i, "owner").equals(myId) && str(i, "network").equals(str(net, "id"))) {
				inboxUnread += ((Integer) i.get("unread")).intValue();
				if (latestInbox == null || lng(i, "updated") > lng(latestInbox, "updated")) {
					latestInbox = i;
				}
			}
		}
		int dm = 0;
		long lastMessage = 0;
		for (Map<String, Object> t : store.threads.values()) {
			if (str(t, "network").equals(str(net, "id")) && ((List<String>) t.get("participants")).contains(myId)) {
				dm += unread(t, myId);
				lastMessage = Math.max(lastMessage, lng(t, "updated"));
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("new_status", company);
		j.put("friends_statuses", friends);
		j.put("public_statuses", company);
		j.put("group_statuses", new LinkedHashMap<String, Object>());
		j.put("communityNotices", new LinkedHashMap<String, Object>());
		j.put("inbox_count", inboxUnread);
		j.put("todo_unread", 0);
		j.put("dm", "false".equals(r.param("include_dm")) ? 0 : dm);
		j.put("invite_count", 0);
		MessagesApi.unreadNotices(store, j, me, net);
		j.put("xtMessageCount", me.get("xt_unread"));
		j.put("latestInboxMsgContent", str(latestInbox, "text"));
		j.put("latestInboxMsgDate", latestInbox == null ? 0 : lng(latestInbox, "updated"));
		j.put("latestTodoMsgContent", "");
		j.put("latestTodoMsgDate", 0);
		j.put("latestGroupMsgDate", 0);
		j.put("lastMessageTime", lastMessage);
		return j;
	}

	// ---- direct messages ----

	/** Threads the user is in, newest first, after since_time or before max_time (ms). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> threads(Request r, final Map<String, Object> me, Map<String, Object> net) {
		long since = r.longParam("since_time", 0);
		long max = r.longParam("max_time", Long.MAX_VALUE);
		int count = (int) r.longParam("count", PAGE);
		boolean onlyUnread = "true".equals(r.param("only_unread"));
		String myId = str(me, "id");
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		int totalUnread = 0;
		for (Map<String, Object> t : store.threads.values()) {
			if (str(t, "network").equals(str(net, "id")) && ((List<String>) t.get("participants")).contains(myId)
					&& lng(t, "updated") > MessagesApi.cleared(t, me)) {
				mine.add(t);
				totalUnread += unread(t, myId);
			}
		}
		Collections.sort(mine, Store.newestFirst("updated"));
		List<Object> list = new ArrayList<Object>();
		List<Object> top = new ArrayList<Object>();
		for (Map<String, Object> t : mine) {
			long updated = lng(t, "updated");
			if (updated > since && updated < max && (!onlyUnread || unread(t, myId) > 0) && list.size() < count) {
				list.add(thread(t, me));
			}
			if (((Set<String>) t.get("top")).contains(myId)) {
				top.add(thread(t, me));
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("total_unread", totalUnread);
		j.put("threads", list);
		if (r.param("max_time", null) == null) {
			j.put("topThreads", top);
		}
		return j;
	}

	@SuppressWarnings("unchecked")
	static int unread(Map<String, Object> thread, String userId) {
		Integer n = ((Map<String, Integer>) thread.get("unread")).get(userId);
		return n == null ? 0 : n.intValue();
	}

	// ---- inbox, apps, networks ----

	/** The user's items of the asked types, newest first, after since_time or before max_time. */
	private Map<String, Object> inboxMessages(Request r, Map<String, Object> me) {
		long since = r.longParam("since_time", 0);
		long max = r.longParam("max_time", Long.MAX_VALUE);
		List<String> types = Arrays.asList(r.param("type", "Comment,Metion").split(","));
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> i : store.inbox.values()) {
			if (str(i, "owner").equals(str(me, "id")) && types.contains(str(i, "type"))) {
				mine.add(i);
			}
		}
		Collections.sort(mine, Store.newestFirst("updated"));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> i : mine) {
			long updated = lng(i, "updated");
			if (updated > since && updated < max && items.size() < PAGE) {
				items.add(inboxItem(i));
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("success", true);
		j.put("total", mine.size());
		j.put("error", "");
		j.put("items", items);
		return j;
	}

	private List<Object> applications(Map<String, Object> me, Map<String, Object> net) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : store.apps.values()) {
			if (str(a, "network").equals(str(net, "id"))) {
				Map<String, Object> j = new LinkedHashMap<String, Object>(a);
				j.remove("network");
				j.put("networkId", str(net, "id"));
				j.put("tenantId", str(net, "id"));
				j.put("needAuth", Boolean.valueOf(str(a, "needAuth")));
				out.add(j);
			}
		}
		return out;
	}

	private List<Object> networkTree(Map<String, Object> me) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : store.networksOf(me)) {
			out.add(networkCircle(n, me));
		}
		return out;
	}

	// ---- JSON shapes ----

	/** User (domain/User.java's keys), with companyId, admin and mNetworkType that verify_credentials reads. */
	@SuppressWarnings("unchecked")
	Map<String, Object> user(Map<String, Object> u) {
		Map<String, Object> net = store.networks.get(str(u, "network"));
		int statuses = 0;
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "user").equals(str(u, "id"))) {
				statuses++;
			}
		}
		int favourites = 0;
		for (Map<String, Object> s : store.statuses.values()) {
			if (((Set<String>) s.get("favorites")).contains(str(u, "id"))) {
				favourites++;
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(u, "id"));
		j.put("name", str(u, "name"));
		j.put("screen_name", str(u, "name"));
		j.put("profile_image_url", photoUrl(u));
		j.put("email", str(u, "email"));
		j.put("department", str(u, "department"));
		j.put("job_title", str(u, "job_title"));
		j.put("mobiles", str(u, "phone").length() > 0 ? Collections.singletonList(str(u, "phone")) : new ArrayList<String>());
		j.put("companyId", str(net, "id"));
		j.put("companyName", str(net, "name"));
		j.put("domain", str(net, "sub_domain_name"));
		j.put("admin", bool(u, "admin"));
		j.put("isAdmin", bool(u, "admin"));
		j.put("mNetworkType", str(net, "type"));
		j.put("defaultNetworkType", str(net, "type"));
		j.put("statuses_count", statuses);
		j.put("friends_count", ((Set<String>) u.get("follows")).size());
		j.put("followers_count", PeopleApi.followers(store, u).size());
		j.put("favourites_count", favourites);
		j.put("publicUser", false);
		j.put("teamUser", false);
		j.put("isBindWeChat", false);
		return j;
	}

	/** The user's picture; one without a picture has the link with an empty id, which the app shows as its default. */
	static String photoUrl(Map<String, Object> u) {
		String url = str(u, "profile_image_url");
		// no photo: the photo url with an empty id, which the app shows as its default picture
		return url.length() > 0 ? url : MeApi.photoUrl("");
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> status(Map<String, Object> s, Map<String, Object> me) {
		Set<String> likes = (Set<String>) s.get("likes");
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(s, "id"));
		j.put("text", str(s, "text"));
		j.put("source", str(s, "source"));
		j.put("created_at", date(lng(s, "created")));
		j.put("update_at", dateMs(lng(s, "updated")));
		j.put("in_reply_to_status_id", "");
		j.put("in_reply_to_user_id", "");
		j.put("in_reply_to_screen_name", "");
		j.put("favorited", ((Set<String>) s.get("favorites")).contains(str(me, "id")));
		j.put("liked", likes.contains(str(me, "id")));
		j.put("isAdmin", bool(me, "admin"));
		j.put("pictures", TimelineApi.files(store, s, true));
		List<Object> attachments = WorkApi.attachments(store, s);
		attachments.addAll(TimelineApi.files(store, s, false));
		j.put("attachment", attachments);
		j.put("user", user(store.users.get(str(s, "user"))));
		j.put("address", str(s, "address"));
		j.put("latitude", s.containsKey("lat") ? s.get("lat") : 0);
		j.put("longitude", s.containsKey("lon") ? s.get("lon") : 0);
		Map<String, Object> original = store.statuses.get(str(s, "retweeted"));
		if (original != null) {
			j.put("retweeted_status", status(original, me));
		}
		if (s.containsKey("vote")) {
			Map<String, Object> extra = one("type", "vote");
			extra.put("refId", s.get("vote"));
			j.put("msgExtra", extra);
		}
		if (s.containsKey("bulletin")) {
			Map<String, Object> extra = one("type", "bulletin");
			extra.put("properties", one("title", s.get("bulletin")));
			j.put("msgExtra", extra);
		}
		j.put("like_count", likes.size());
		j.put("group_id", str(s, "group_id"));
		j.put("group_Name", str(s, "group_name"));
		j.put("unreadGroup_count", 0);
		j.put("reply_count", commentCount(s));
		j.put("forward_count", s.get("forwards"));
		return j;
	}

	/** DirectMessageLion. */
	@SuppressWarnings("unchecked")
	Map<String, Object> thread(Map<String, Object> t, Map<String, Object> me) {
		List<String> people = (List<String>) t.get("participants");
		List<String> msgs = (List<String>) t.get("messages");
		boolean multi = bool(t, "multi");
		List<Object> participants = new ArrayList<Object>();
		List<Object> photos = new ArrayList<Object>();
		for (String id : people) {
			Map<String, Object> u = store.users.get(id);
			participants.add(user(u));
			if (multi ? photos.size() < 4 : !id.equals(str(me, "id"))) {
				photos.add(photoUrl(u));
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(t, "id"));
		j.put("total", msgs.size());
		j.put("subject", str(t, "subject"));
		j.put("unread", unread(t, str(me, "id")));
		j.put("participantCount", people.size());
		j.put("isMyThread", str(t, "creator").equals(str(me, "id")));
		if (!msgs.isEmpty()) {
			j.put("last", message(store.messages.get(msgs.get(msgs.size() - 1)), t, me));
		}
		j.put("update_at", dateMs(lng(t, "updated")));
		j.put("multi", multi);
		j.put("participants", participants);
		j.put("participants_photo", photos);
		return j;
	}

	/** DirectMessage as the viewer sees it: the recipient is the viewer or, for own messages, the other side. */
	@SuppressWarnings("unchecked")
	Map<String, Object> message(Map<String, Object> m, Map<String, Object> t, Map<String, Object> me) {
		Map<String, Object> sender = store.users.get(str(m, "sender"));
		Map<String, Object> recipient = me;
		if (str(sender, "id").equals(str(me, "id"))) {
			for (String id : (List<String>) t.get("participants")) {
				if (!id.equals(str(me, "id"))) {
					recipient = store.users.get(id);
					break;
				}
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(m, "id"));
		j.put("text", str(m, "text"));
		j.put("sender_id", str(sender, "id"));
		j.put("recipient_id", str(recipient, "id"));
		j.put("created_at", date(lng(m, "created")));
		j.put("sender_screen_name", str(sender, "name"));
		j.put("recipient_screen_name", str(recipient, "name"));
		j.put("thread_id", str(t, "id"));
		j.put("unread", !str(sender, "id").equals(str(me, "id")) && unread(t, str(me, "id")) > 0);
		j.put("system", bool(m, "system"));
		if (m.containsKey("address")) {
			j.put("latitude", m.get("latitude"));
			j.put("longitude", m.get("longitude"));
		}
		j.put("address", str(m, "address"));
		j.put("participantCount", ((List<String>) t.get("participants")).size());
		j.put("sender", user(sender));
		j.put("recipient", user(recipient));
		j.put("pictures", TimelineApi.files(store, m, true));
		j.put("attachment", TimelineApi.files(store, m, false));
		return j;
	}

	/** InboxMessage: a comment on (or mention in) the owner's status. */
	Map<String, Object> inboxItem(Map<String, Object> i) {
		Map<String, Object> status = store.statuses.get(str(i, "status"));
		Map<String, Object> author = store.users.get(str(status, "user"));
		Map<String, Object> sender = store.users.get(str(i, "sender"));
		Map<String, Object> net = store.networks.get(str(i, "network"));
		int unread = ((Integer) i.get("unread")).intValue();
		Map<String, Object> feed = new LinkedHashMap<String, Object>();
		feed.put("type", str(i, "type"));
		feed.put("subtype", str(i, "type"));
		feed.put("groupName", str(status, "group_name"));
		feed.put("groupId", str(status, "group_id"));
		feed.put("repliederName", str(sender, "name"));
		feed.put("refId", str(status, "id"));
		feed.put("content", str(i, "text"));
		feed.put("repliederId", str(sender, "id"));
		feed.put("senderUser", user(sender));
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(i, "id"));
		j.put("networkId", str(net, "id"));
		j.put("userId", str(i, "owner"));
		j.put("createTime", dateMs(lng(i, "created")));
		j.put("updateTime", dateMs(lng(i, "updated")));
		j.put("isUnRead", unread > 0);
		j.put("delete", false);
		j.put("isNew", unread > 0);
		j.put("isUpdate", false);
		j.put("unReadCount", unread);
		j.put("refId", str(status, "id"));
		j.put("type", str(i, "type"));
		j.put("content", str(status, "text"));
		j.put("groupId", str(status, "group_id"));
		j.put("groupName", str(status, "group_name"));
		j.put("refUserId", str(author, "id"));
		j.put("refUserName", str(author, "name"));
		j.put("participants_photo", Collections.singletonList(photoUrl(sender)));
		j.put("latestFeed", feed);
		j.put("sub_domain_name", str(net, "sub_domain_name"));
		j.put("from_type", fromArea(status, net));
		j.put("network_name", str(net, "name"));
		return j;
	}

	/** Where a status was posted: GROUP, WECHAT (a company's community) or COMPANY. */
	static String fromArea(Map<String, Object> status, Map<String, Object> net) {
		return str(status, "group_id").length() > 0 ? "GROUP" : str(net, "wechat_of").length() > 0 ? "WECHAT" : "COMPANY";
	}

	/** NetworkCircle as the user sees it. */
	@SuppressWarnings("unchecked")
	Map<String, Object> networkCircle(Map<String, Object> n, Map<String, Object> me) {
		int members = 0;
		List<Object> admins = new ArrayList<Object>();
		for (Map<String, Object> u : store.users.values()) {
			if (((Set<String>) u.get("networks")).contains(str(n, "id"))) {
				members++;
				if (bool(u, "admin")) {
					admins.add(str(u, "name"));
				}
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(n, "id"));
		j.put("name", str(n, "name"));
		j.put("logo_url", str(n, "logo_url"));
		j.put("type", str(n, "type"));
		j.put("userType", bool(me, "admin") ? "ADMIN" : "MEMBER");
		j.put("sub_domain_name", str(n, "sub_domain_name"));
		j.put("apply_status", 0);
		j.put("createTime", lng(n, "created"));
		j.put("participantsNumber", members);
		j.put("friendUserNumber", 0);
		j.put("invitePermiss", bool(me, "admin") || str(n, "creator").equals(str(me, "id")));
		j.put("friendUsers", new ArrayList<Object>());
		j.put("adminUsersName", admins);
		return j;
	}

	static Map<String, Object> ok() {
		return one("success", Boolean.TRUE);
	}

	static Map<String, Object> one(String key, Object value) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put(key, value);
		return j;
	}

	/** EEE MMM dd HH:mm:ss z yyyy, English, GMT. */
	static String date(long ms) {
		return format("EEE MMM dd HH:mm:ss z yyyy", ms);
	}

	/** EEE MMM dd HH:mm:ss.SSS z yyyy, English, GMT. */
	static String dateMs(long ms) {
		return format("EEE MMM dd HH:mm:ss.SSS z yyyy", ms);
	}

	private static String format(String pattern, long ms) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(ms));
	}
}
