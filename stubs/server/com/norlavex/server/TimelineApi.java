/*
 * Stand-in for the app's backend, the calls of one area. Timeline and statuses: read, detail, post, drafts, topics, search, vote.
 * Uploaded files are kept in the table "file" and served back at /multipart/file/{id}; topics are
 * the #name# tags of the statuses (table "topic" keeps who follows them); votes come from the seed.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.bool;
import static com.norlavex.server.Store.lng;
import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TimelineApi extends Part {

	private static final Pattern TAG = Pattern.compile("#([^#\\s][^#]*)#");
	private static final Pattern ID_PATH = Pattern.compile("/(?:[a-z/]+)/(\\w+)\\.json");

	TimelineApi(Api api) {
		super(api);
	}

	/** Stored files are fetched by picture and attachment URLs, which carry no token. */
	@Override
	Object open(Request r) throws ApiException {
		String prefix = "/multipart/file/";
		return r.path.startsWith(prefix) ? table("file", r.path.substring(prefix.length())).get("data") : null;
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		String p = r.path;
		Matcher m = ID_PATH.matcher(p);
		String pathId = m.matches() ? m.group(1) : null;
		switch (p) {
		case "/group/statuses/period_timeline.json":
			return groupTimeline(r, me);
		case "/statuses/top/public_timeline.json":
			return byUpdate(r, me, net);
		case "/privatemessage/recentContacts.json":
			return contacts("contacts", recentMessageContacts(me));
		case "/privatemessage/recentContacts4mention.json":
			return contacts("results", recentMentions(me));
		case "/users/search.json":
		case "/users/searchCheckGroupMember.json":
			return searchUsers(r, me, net);
		case "/multipart/upload.json":
			return upload(r);
		case "/statuses/update.json":
		case "/group/statuses/update.json":
			return api.status(post(r, me, net, null), me);
		case "/statuses/repost.json":
			return repost(r, me, net);
		case "/statuses/comment.json":
			return comment(r, me);
		case "/statuses/v5/destroy.json":
			return destroy(status(r.param("mbId")), me);
		case "/statuses/comments.json":
			return comments(r, status(r.param("id")), me);
		case "/like/users.json":
			return likers(r, status(r.param("mbId")));
		case "/statuses/search.json":
			return searchStatuses(r, me, net);
		case "/statuses/notice_timeline.json":
			return bulletins(r, me, net);
		case "/like/create.json":
		case "/favorites/create.json":
			return mark(status(r.param("id")), p.startsWith("/like") ? "likes" : "favorites", me, true);
		case "/trends/default.json":
			return topics(r, net, me, null, "");
		case "/trends/search.json":
			return topics(r, net, me, r.param("q", ""), "");
		case "/group/statuses/topicList.json":
			return topics(r, net, me, null, str(PeopleApi.findGroup(store, r.param("group_id"), net), "id"));
		case "/trends.json":
			return followedTopics(r, net);
		case "/trends/statuses.json":
			return topicStatuses(r, me, net, Request.decode(r.param("trend_name", ""), true), r.param("group_id", ""));
		case "/group/statuses/topic/mblist.json":
			return topicStatuses(r, me, net, r.param("tag_name", ""), str(PeopleApi.findGroup(store, r.param("group_id"), net), "id"));
		case "/trends/topicDetail.json":
			return topic(topicByName(r.param("topicName", ""), net, r.param("groupId", "")), me);
		case "/trends/follow.json":
			return follow(topicByName(r.param("trend_name", ""), net, ""), me, true);
		case "/trends/destroy.json":
			return follow(table("topic", r.param("trend_id")), me, false);
		case "/trends/updateTopic.json":
			return updateTopic(r, me);
		case "/vote/vote.json":
			return vote(r, me);
		case "/vote/share.json":
			return shareVote(r, me, net);
		default:
			break;
		}
		if (pathId == null) {
			return null;
		}
		if (p.startsWith("/statuses/show/")) {
			return api.status(status(pathId), me);
		} else if (p.startsWith("/statuses/forwards/")) {
			return forwards(r, pathId, me);
		} else if (p.startsWith("/statuses/comments/destory/")) {
			return destroyComment(pathId, me);
		} else if (p.startsWith("/like/destory/") || p.startsWith("/favorites/destroy/")) {
			return mark(status(pathId), p.startsWith("/like") ? "likes" : "favorites", me, false);
		} else if (p.startsWith("/vote/result/")) {
			return vote(table("vote", pathId), me);
		}
		return null;
	}

	// ---- colleagues ----

	private Map<String, Object> contacts(String key, List<Map<String, Object>> users) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : users) {
			list.add(api.user(u));
		}
		Map<String, Object> j = Api.ok();
		j.put(key, list);
		return j;
	}

	/** The people of the user's message threads, latest thread first. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> recentMessageContacts(Map<String, Object> me) {
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>(store.threads.values());
		Collections.sort(threads, Store.newestFirst("updated"));
		Set<Map<String, Object>> people = new LinkedHashSet<Map<String, Object>>();
		for (Map<String, Object> t : threads) {
			List<String> ids = (List<String>) t.get("participants");
			for (String id : ids.contains(str(me, "id")) ? ids : Collections.<String> emptyList()) {
				if (!id.equals(str(me, "id"))) {
					people.add(store.users.get(id));
				}
			}
		}
		return new ArrayList<Map<String, Object>>(people);
	}

	/** The colleagues the user @-mentioned, latest first, then those the user follows. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> recentMentions(Map<String, Object> me) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "user").equals(str(me, "id"))) {
				mine.add(s);
			}
		}
		Collections.sort(mine, Store.newestFirst("created"));
		Set<Map<String, Object>> people = new LinkedHashSet<Map<String, Object>>();
		for (Map<String, Object> s : mine) {
			people.addAll(mentioned(str(s, "text"), str(me, "network")));
		}
		for (String id : (Set<String>) me.get("follows")) {
			people.add(store.users.get(id));
		}
		people.remove(me);
		return new ArrayList<Map<String, Object>>(people);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> mentioned(String text, String networkId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : store.users.values()) {
			if (((Set<String>) u.get("networks")).contains(networkId) && text.contains("@" + str(u, "name"))) {
				list.add(u);
			}
		}
		return list;
	}

	/** Colleagues of the network whose name, e-mail, department or phone holds q; isGroupMember for a group. */
	@SuppressWarnings("unchecked")
	private List<Object> searchUsers(Request r, Map<String, Object> me, Map<String, Object> net) {
		String q = r.param("q", "").toLowerCase();
		Map<String, Object> group = store.table("group").get(r.param("groupId", ""));
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : store.users.values()) {
			String words = (str(u, "name") + " " + str(u, "email") + " " + str(u, "department") + " " + str(u, "phone"))
					.toLowerCase();
			if (((Set<String>) u.get("networks")).contains(str(net, "id")) && words.contains(q)) {
				hits.add(u);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : page(r, hits)) {
			Map<String, Object> j = api.user(u);
			Object members = group == null ? null : group.get("members");
			j.put("isGroupMember", members instanceof Iterable && contains((Iterable<Object>) members, str(u, "id")));
			out.add(j);
		}
		return out;
	}

	private static boolean contains(Iterable<Object> ids, String id) {
		for (Object o : ids) {
			if (id.equals(String.valueOf(o))) {
				return true;
			}
		}
		return false;
	}

	// ---- files ----

	/** Keeps the first file part, whatever its name, and answers its id. */
	private Map<String, Object> upload(Request r) throws ApiException {
		if (r.files.isEmpty()) {
			throw new ApiException(400, 40000, "no_file", "no file in the upload");
		}
		Request.Upload u = r.files.get(0);
		Map<String, Object> f = store.add("file");
		f.put("name", u.fileName);
		f.put("contentType", u.contentType == null ? "application/octet-stream" : u.contentType.split(";")[0].trim());
		f.put("data", u.data);
		f.put("uploaded", Long.valueOf(System.currentTimeMillis()));
		f.put("downloads", Integer.valueOf(0));
		f.put("readers", new ArrayList<String>());
		return Api.one("result", str(f, "id"));
	}

	/** Pictures (image files) or attachments (the others) of a status or comment, as the app reads them. */
	@SuppressWarnings("unchecked")
	static List<Object> files(Store store, Map<String, Object> s, boolean images) {
		List<Object> out = new ArrayList<Object>();
		List<String> ids = (List<String>) s.get("files");
		for (String id : ids == null ? Collections.<String> emptyList() : ids) {
			Map<String, Object> f = store.table("file").get(id);
			if (f == null || str(f, "contentType").startsWith("image/") != images) {
				continue;
			}
			String url = "http://" + StandInServer.HOST + "/snsapi/multipart/file/" + id;
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("fileId", id);
			j.put("fileName", str(f, "name"));
			j.put("contentType", str(f, "contentType"));
			if (images) {
				j.put("thumbnail_pic", url);
				j.put("bmiddle_pic", url);
				j.put("original_pic", url);
			} else {
				j.put("url", "/multipart/file/" + id);
				j.put("downloadCount", 0);
				j.put("fileSize", ((byte[]) f.get("data")).length);
				j.put("uploadTime", String.valueOf(lng(f, "uploaded")));
			}
			out.add(j);
		}
		return out;
	}

	private List<String> fileIds(Request r) throws ApiException {
		List<String> ids = new ArrayList<String>();
		for (String id : r.param("fileids", "").split(",")) {
			if (id.trim().length() > 0) {
				table("file", id.trim());
				ids.add(id.trim());
			}
		}
		return ids;
	}

	// ---- posting ----

	/** A new status of the user: text, files, place, the group (group_id) of its members; mentioned colleagues get an inbox item. */
	private Map<String, Object> post(Request r, Map<String, Object> me, Map<String, Object> net, String text)
			throws ApiException {
		text = text != null ? text : r.param("status", "");
		List<String> files = fileIds(r);
		if (text.trim().length() == 0 && files.isEmpty()) {
			throw new ApiException(400, 40003, "empty_status", "the status has no text");
		}
		Map<String, Object> group = r.param("group_id", null) == null ? null : PeopleApi.findGroup(store, r.param("group_id"), net);
		if (group != null && !PeopleApi.members(group).contains(str(me, "id"))) {
			throw new ApiException(403, 40301, "not_member", "only the group's members post in it");
		}
		Map<String, Object> last = null;
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "user").equals(str(me, "id")) && (last == null || lng(s, "created") >= lng(last, "created"))) {
				last = s;
			}
		}
		if (last != null && str(last, "text").equals(text) && files.isEmpty()) {
			throw new ApiException(400, 40005, "duplicate_status", "the same text as the last status");
		}
		long now = System.currentTimeMillis();
		Map<String, Object> s = store.addStatus(me, str(net, "id"), text, now);
		s.put("files", files);
		s.put("source", r.param("mb_source", ""));
		s.put("address", r.param("address", ""));
		s.put("lat", Double.valueOf(r.param("lat", "0")));
		s.put("lon", Double.valueOf(r.param("long", "0")));
		if (group != null) {
			s.put("group_id", str(group, "id"));
			s.put("group_name", str(group, "name"));
		}
		for (Map<String, Object> u : mentioned(text, str(net, "id"))) {
			if (u != me) {
				store.addInbox(u, "Metion", s, me, text, now);
			}
		}
		return s;
	}

	/** Forwards a status; is_comment 1 comments on it too, 2 on its original, 3 on both. */
	private Map<String, Object> repost(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		Map<String, Object> target = status(r.param("id"));
		Map<String, Object> original = store.statuses.get(str(target, "retweeted"));
		Map<String, Object> s = post(r, me, net, r.param("status", ""));
		s.put("retweeted", str(original != null ? original : target, "id"));
		target.put("forwards", Integer.valueOf(((Integer) target.get("forwards")).intValue() + 1));
		int how = (int) r.longParam("is_comment", 0);
		if (how == 1 || how == 3) {
			store.addComment(target, me, str(s, "text"), lng(s, "created"));
		}
		if ((how == 2 || how == 3) && original != null) {
			store.addComment(original, me, str(s, "text"), lng(s, "created"));
		}
		return api.status(s, me);
	}

	/** A comment on a status (a reply when cid names one of its comments); foward=true forwards it too. */
	private Map<String, Object> comment(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> s = status(r.param("id"));
		String text = r.param("comment", "");
		List<String> files = fileIds(r);
		if (text.trim().length() == 0 && files.isEmpty()) {
			throw new ApiException(400, 40003, "empty_comment", "the comment has no text");
		}
		Map<String, Object> c = store.addComment(s, me, text, System.currentTimeMillis());
		c.put("files", files);
		c.put("reply_to", r.param("cid", ""));
		if ("true".equals(r.param("foward"))) {
			Map<String, Object> forward = store.addStatus(me, str(s, "network"), text, lng(c, "created"));
			forward.put("retweeted", str(s, "id"));
			s.put("forwards", Integer.valueOf(((Integer) s.get("forwards")).intValue() + 1));
		}
		return comment(c, me);
	}

	/** A comment in the Status shape (the app reads comments both as Status and as Comment). */
	private Map<String, Object> comment(Map<String, Object> c, Map<String, Object> me) {
		Map<String, Object> s = store.statuses.get(str(c, "status"));
		Map<String, Object> j = api.status(s, me);
		Map<String, Object> replyTo = store.comments.get(str(c, "reply_to"));
		Map<String, Object> author = store.users.get(str(replyTo == null ? s : replyTo, "user"));
		j.put("id", str(c, "id"));
		j.put("text", str(c, "text"));
		j.put("created_at", Api.date(lng(c, "created")));
		j.put("update_at", Api.dateMs(lng(c, "created")));
		j.put("in_reply_to_status_id", str(s, "id"));
		j.put("in_reply_to_user_id", str(author, "id"));
		j.put("in_reply_to_screen_name", str(author, "name"));
		j.put("pictures", files(store, c, true));
		j.put("attachment", files(store, c, false));
		j.put("user", api.user(store.users.get(str(c, "user"))));
		j.remove("retweeted_status");
		return j;
	}

	private Map<String, Object> destroy(Map<String, Object> s, Map<String, Object> me) throws ApiException {
		if (!str(s, "user").equals(str(me, "id")) && !bool(me, "admin")) {
			throw new ApiException(403, 40301, "forbidden", "only the author deletes a status");
		}
		store.statuses.remove(str(s, "id"));
		store.comments.values().removeAll(commentsOf(s));
		return Api.one("result", Boolean.TRUE);
	}

	private Map<String, Object> destroyComment(String id, Map<String, Object> me) throws ApiException {
		Map<String, Object> c = store.comments.get(id);
		if (c == null) {
			throw new ApiException(404, 40002, "comment_not_found", "no such comment");
		}
		if (!str(c, "user").equals(str(me, "id"))) {
			throw new ApiException(403, 40301, "forbidden", "only the author deletes a comment");
		}
		store.comments.remove(id);
		return Api.one("result", Boolean.TRUE);
	}

	/** Likes and favourites: the user's id in the status's set; a new like of someone's status is a notice to its author. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> mark(Map<String, Object> s, String set, Map<String, Object> me, boolean on) {
		Set<String> ids = (Set<String>) s.get(set);
		boolean changed = on ? ids.add(str(me, "id")) : ids.remove(str(me, "id"));
		if (changed && on && set.equals("likes") && !str(s, "user").equals(str(me, "id"))) {
			MessagesApi.addNotice(store, "like", s, str(me, "id"), System.currentTimeMillis());
		}
		Map<String, Object> j = Api.one("result", Boolean.valueOf(changed));
		j.put("count", ids.size());
		return j;
	}

	// ---- reading ----

	private List<Map<String, Object>> commentsOf(Map<String, Object> s) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : store.comments.values()) {
			if (str(c, "status").equals(str(s, "id"))) {
				list.add(c);
			}
		}
		return list;
	}

	private List<Object> comments(Request r, Map<String, Object> s, Map<String, Object> me) {
		List<Map<String, Object>> list = commentsOf(s);
		Collections.sort(list, Store.newestFirst("created"));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : page(r, list)) {
			out.add(comment(c, me));
		}
		return out;
	}

	private List<Object> forwards(Request r, String id, Map<String, Object> me) throws ApiException {
		status(id);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			if (id.equals(str(s, "retweeted"))) {
				list.add(s);
			}
		}
		return api.statusPage(r, list, me);
	}

	@SuppressWarnings("unchecked")
	private List<Object> likers(Request r, Map<String, Object> s) {
		List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
		for (String id : (Set<String>) s.get("likes")) {
			people.add(store.users.get(id));
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : page(r, people)) {
			out.add(api.user(u));
		}
		return out;
	}

	private List<Object> searchStatuses(Request r, Map<String, Object> me, Map<String, Object> net) {
		String q = r.param("q", "").toLowerCase();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "network").equals(str(net, "id")) && str(s, "text").toLowerCase().contains(q)) {
				list.add(s);
			}
		}
		Collections.sort(list, Store.newestFirst("created"));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : page(r, list)) {
			out.add(api.status(s, me));
		}
		return out;
	}

	/** The network's notices (statuses with a bulletin title, which no screen makes), newest first. */
	private List<Object> bulletins(Request r, Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "network").equals(str(net, "id")) && s.containsKey("bulletin")) {
				list.add(s);
			}
		}
		return api.statusPage(r, list, me);
	}

	/**
	 * The network's statuses outside groups, latest update first: newer (forward=true) or older than separator
	 * (an update time in ms; below 0 for the latest), at most limit of them.
	 */
	private List<Object> byUpdate(Request r, Map<String, Object> me, Map<String, Object> net) {
		double separator = Double.parseDouble(r.param("separator", "-1"));
		boolean forward = !"false".equals(r.param("forward"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			long updated = lng(s, "updated");
			if (str(s, "network").equals(str(net, "id")) && str(s, "group_id").length() == 0
					&& (separator < 0 || (forward ? updated > separator : updated < separator))) {
				list.add(s);
			}
		}
		Collections.sort(list, Store.newestFirst("updated"));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : list.subList(0, Math.min(list.size(), (int) r.longParam("limit", Api.PAGE)))) {
			out.add(api.status(s, me));
		}
		return out;
	}

	/** A group's statuses; "to" and "from" are the max and since ids. */
	private List<Object> groupTimeline(Request r, Map<String, Object> me) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "group_id").equals(r.param("group_id"))) {
				list.add(s);
			}
		}
		if (r.param("to") != null) {
			r.params.put("max_id", r.param("to"));
		}
		if (r.param("from") != null) {
			r.params.put("since_id", r.param("from"));
		}
		return api.statusPage(r, list, me);
	}

	// ---- topics ----

	/**
	 * The #name# topics of the network's statuses in the group ("" outside groups), most used first, those holding q
	 * when searched.
	 */
	private List<Object> topics(Request r, Map<String, Object> net, Map<String, Object> me, String q, String groupId) {
		final Map<String, Integer> uses = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> s : store.statuses.values()) {
			Matcher m = TAG.matcher(str(s, "text"));
			while (str(s, "network").equals(str(net, "id")) && str(s, "group_id").equals(groupId) && m.find()) {
				Integer n = uses.get(m.group(1));
				uses.put(m.group(1), Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			}
		}
		for (Map<String, Object> t : store.table("topic").values()) {
			if (str(t, "network").equals(str(net, "id")) && str(t, "group").equals(groupId) && !uses.containsKey(str(t, "name"))) {
				uses.put(str(t, "name"), Integer.valueOf(0));
			}
		}
		List<String> names = new ArrayList<String>(uses.keySet());
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return uses.get(b).compareTo(uses.get(a));
			}
		});
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String name : names) {
			if (q == null || name.toLowerCase().contains(q.toLowerCase())) {
				list.add(topicByName(name, net, groupId));
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : q == null ? list : page(r, list)) {
			out.add(topic(t, me));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private List<Object> followedTopics(Request r, Map<String, Object> net) {
		Map<String, Object> user = store.users.get(r.param("user_id", ""));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : store.table("topic").values()) {
			if (str(t, "network").equals(str(net, "id")) && ((Set<String>) t.get("followers")).contains(str(user, "id"))) {
				list.add(t);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : page(r, list)) {
			out.add(topic(t, user));
		}
		return out;
	}

	/** The network's statuses with the #name# in the group ("" outside groups). */
	private List<Object> topicStatuses(Request r, Map<String, Object> me, Map<String, Object> net, String name, String groupId) {
		String tag = "#" + name + "#";
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "network").equals(str(net, "id")) && str(s, "group_id").equals(groupId) && str(s, "text").contains(tag)) {
				list.add(s);
			}
		}
		return api.statusPage(r, list, me);
	}

	/** The topic of that name among the network's statuses in the group ("" outside groups). */
	private Map<String, Object> topicByName(String name, Map<String, Object> net, String groupId) {
		for (Map<String, Object> t : store.table("topic").values()) {
			if (str(t, "name").equals(name) && str(t, "network").equals(str(net, "id")) && str(t, "group").equals(groupId)) {
				return t;
			}
		}
		Map<String, Object> t = store.add("topic");
		t.put("name", name);
		t.put("network", str(net, "id"));
		t.put("group", groupId);
		t.put("description", "");
		t.put("hidden", Boolean.FALSE);
		t.put("followers", new LinkedHashSet<String>());
		return t;
	}

	/** Topic: with its latest status; topicStatus says whether it is shown or hidden. */
	private Map<String, Object> topic(Map<String, Object> t, Map<String, Object> me) {
		Map<String, Object> latest = null;
		int count = 0;
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "text").contains("#" + str(t, "name") + "#") && str(s, "network").equals(str(t, "network"))
					&& str(s, "group_id").equals(str(t, "group"))) {
				count++;
				latest = latest == null || lng(s, "created") > lng(latest, "created") ? s : latest;
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(t, "id"));
		j.put("hot", count > 1);
		j.put("new", count == 0);
		j.put("tagId", str(t, "id"));
		j.put("name", str(t, "name"));
		j.put("description", str(t, "description"));
		j.put("topicStatus", bool(t, "hidden") ? "HIDDEN" : "NORMAL");
		if (latest != null) {
			j.put("status", api.status(latest, me));
		}
		return j;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> follow(Map<String, Object> t, Map<String, Object> me, boolean on) {
		Set<String> followers = (Set<String>) t.get("followers");
		Map<String, Object> j = Api.one("result", Boolean.valueOf(on ? followers.add(str(me, "id")) : followers.remove(str(me, "id"))));
		j.put("topicid", str(t, "id"));
		return j;
	}

	private Map<String, Object> updateTopic(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> t = table("topic", r.param("topicId"));
		if (!bool(me, "admin")) {
			throw new ApiException(403, 40301, "forbidden", "only an admin sets a topic");
		}
		t.put("hidden", Boolean.valueOf("true".equals(r.param("isHide"))));
		t.put("description", r.param("desc", ""));
		return Api.ok();
	}

	// ---- votes ----

	@SuppressWarnings("unchecked")
	private Map<String, Object> vote(Map<String, Object> v, Map<String, Object> me) {
		Map<String, List<String>> ballots = (Map<String, List<String>>) v.get("ballots");
		List<Object> items = new ArrayList<Object>();
		List<Object> mine = new ArrayList<Object>();
		List<String> myBallot = ballots.get(str(me, "id"));
		for (String option : (List<String>) v.get("options")) {
			int count = 0;
			for (List<String> b : ballots.values()) {
				count += b.contains(option) ? 1 : 0;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", str(v, "id") + "-" + items.size());
			item.put("count", count);
			item.put("name", option);
			items.add(item);
			if (myBallot != null && myBallot.contains(option)) {
				mine.add(item);
			}
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(v, "id"));
		j.put("name", str(v, "name"));
		j.put("createTime", lng(v, "created"));
		j.put("deadline", lng(v, "deadline"));
		j.put("end", System.currentTimeMillis() > lng(v, "deadline"));
		j.put("maxVoteItemCount", v.get("max"));
		j.put("participantCount", ballots.size());
		j.put("creater", api.user(store.users.get(str(v, "user"))));
		j.put("items", items);
		j.put("myVote", mine);
		return j;
	}

	/** optionIds are the item ids of the vote's result ("{vote}-{index}"), at most maxVoteItemCount. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> vote(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> v = table("vote", r.param("id"));
		List<String> options = (List<String>) v.get("options");
		List<String> ballot = new ArrayList<String>();
		for (String id : r.param("optionIds", "").split(",")) {
			int i = id.lastIndexOf('-');
			int n = i < 0 || !id.substring(0, i).equals(str(v, "id")) ? -1 : Integer.parseInt(id.substring(i + 1));
			if (n < 0 || n >= options.size()) {
				throw new ApiException(400, 40010, "bad_option", "no option " + id);
			}
			ballot.add(options.get(n));
		}
		if (System.currentTimeMillis() > lng(v, "deadline")) {
			throw new ApiException(400, 40011, "vote_ended", "投票已结束");
		}
		if (ballot.isEmpty() || ballot.size() > ((Integer) v.get("max")).intValue()) {
			throw new ApiException(400, 40012, "bad_ballot", "choose 1 to " + v.get("max") + " options");
		}
		((Map<String, List<String>>) v.get("ballots")).put(str(me, "id"), ballot);
		return vote(v, me);
	}

	/** Shares the vote as a status of the user that refers to it. */
	private Map<String, Object> shareVote(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		Map<String, Object> v = table("vote", r.param("id"));
		Map<String, Object> s = post(r, me, net, r.param("content", str(v, "name")));
		s.put("vote", str(v, "id"));
		return vote(v, me);
	}

	/** Seed: vote.N of a status, and status.N.bulletin, the title that makes the status a notice. */
	@Override
	void seed(Properties p, long now) {
		for (String n : Store.indexes(p, "status")) {
			if (p.getProperty("status." + n + ".bulletin") != null) {
				store.statuses.get(store.seeded("status", n)).put("bulletin", p.getProperty("status." + n + ".bulletin"));
			}
		}
		for (String n : Store.indexes(p, "vote")) {
			String k = "vote." + n + ".";
			Map<String, Object> v = store.add("vote");
			Map<String, Object> s = store.statuses.get(store.seeded("status", p.getProperty(k + "status")));
			v.put("name", p.getProperty(k + "name"));
			v.put("user", str(s, "user"));
			v.put("created", Long.valueOf(lng(s, "created")));
			v.put("deadline", Long.valueOf(now + Long.parseLong(p.getProperty(k + "minutes_left", "0")) * 60000L));
			v.put("max", Integer.valueOf(p.getProperty(k + "max", "1")));
			v.put("options", Arrays.asList(p.getProperty(k + "options").split("\\|")));
			v.put("ballots", new LinkedHashMap<String, List<String>>());
			s.put("vote", str(v, "id"));
		}
	}

	// ---- helpers ----

	private Map<String, Object> status(String id) throws ApiException {
		Map<String, Object> s = id == null ? null : store.statuses.get(id);
		if (s == null) {
			throw new ApiException(404, 40001, "status_deleted", "the status does not exist or was deleted");
		}
		return s;
	}

	private Map<String, Object> table(String name, String id) throws ApiException {
		Map<String, Object> e = id == null ? null : store.table(name).get(id);
		if (e == null) {
			throw new ApiException(404, 40400, "not_found", "no " + name + " " + id);
		}
		return e;
	}

	/** page (from 1) and count of a list. */
	private static <T> List<T> page(Request r, List<T> list) {
		int count = (int) r.longParam("count", Api.PAGE);
		int from = (int) (Math.max(1, r.longParam("page", 1)) - 1) * count;
		return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
	}
}
