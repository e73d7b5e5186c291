/*
 * Stand-in for the app's backend, the calls of one area. Messages and inbox: sessions and chat, @-mentions, comments and notices.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.lng;
import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class MessagesApi extends Part {

	MessagesApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		switch (r.path) {
		case "/direct_messages/messages.json":
			return messages(r, me);
		case "/direct_messages/new.json":
			return create(r, me, net);
		case "/direct_messages/reply.json":
			return reply(r, me);
		case "/direct_messages/top.json":
			return top(r, me, true);
		case "/direct_messages/cancel_top.json":
			return top(r, me, false);
		case "/direct_messages/delete.json":
			return delete(r, me);
		case "/direct_messages/subject.json":
			myThread(r, me).put("subject", r.param("subject", ""));
			return Api.ok();
		case "/direct_messages/logout.json":
			return leave(myThread(r, me), str(me, "id"));
		case "/direct_messages/kick.json":
			return kick(r, me);
		case "/direct_messages/add.json":
			return add(r, me, net);
		case "/statuses/v5/notice.json":
			return notices(r, me, net);
		default:
			break;
		}
		if (r.path.startsWith("/direct_messages/thread/")) {
			return api.thread(myThread(id(r.path), me), me);
		}
		if (r.path.startsWith("/inbox/setread/")) {
			Map<String, Object> item = store.inbox.get(id(r.path));
			if (item == null || !str(item, "owner").equals(str(me, "id"))) {
				throw new ApiException(404, 40400, "not_found", "no such inbox item");
			}
			item.put("unread", Integer.valueOf(0));
			return Api.ok();
		}
		return null;
	}

	/** The {id} of a path ending in /{id}.json. */
	private static String id(String path) {
		return path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
	}

	private Map<String, Object> myThread(Request r, Map<String, Object> me) throws ApiException {
		return myThread(r.param("thread_id", ""), me);
	}

	/** The thread, which the user must be in; 400 with code 31001 when removed from it. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> myThread(String threadId, Map<String, Object> me) throws ApiException {
		Map<String, Object> t = store.threads.get(threadId);
		if (t == null) {
			throw new ApiException(404, 40400, "not_found", "no such thread: " + threadId);
		}
		if (!((List<String>) t.get("participants")).contains(str(me, "id"))) {
			throw new ApiException(400, 31001, "not_member", "you are no longer in this thread");
		}
		return t;
	}

	/** Newest first, after since_id or before max_id; reading marks the thread read for the user. */
	@SuppressWarnings("unchecked")
	private List<Object> messages(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> t = myThread(r, me);
		long since = r.longParam("since_id", 0);
		long max = r.longParam("max_id", Long.MAX_VALUE);
		int count = (int) r.longParam("count", Api.PAGE);
		long cleared = cleared(t, me);
		List<String> ids = new ArrayList<String>((List<String>) t.get("messages"));
		Collections.reverse(ids);
		List<Object> out = new ArrayList<Object>();
		for (String id : ids) {
			Map<String, Object> m = store.messages.get(id);
			long n = Long.parseLong(id);
			if (n > since && n < max && lng(m, "created") > cleared && out.size() < count) {
				out.add(api.message(m, t, me));
			}
		}
		((Map<String, Integer>) t.get("unread")).put(str(me, "id"), Integer.valueOf(0));
		return out;
	}

	/** When the user last deleted the thread from the list (0 if never): older messages stay hidden. */
	@SuppressWarnings("unchecked")
	static long cleared(Map<String, Object> t, Map<String, Object> me) {
		Long at = ((Map<String, Long>) t.get("cleared")).get(str(me, "id"));
		return at == null ? 0 : at.longValue();
	}

	/** A message to the users of user_ids (the sender among them); two people keep one thread that is not a group. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> create(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		List<String> people = new ArrayList<String>();
		people.add(str(me, "id"));
		people.addAll(newUsers(r, people));
		if (people.size() < 2) {
			throw new ApiException(400, 40371, "no_recipient", "choose someone to write to");
		}
		Map<String, Object> t = null;
		for (Map<String, Object> x : store.threads.values()) {
			List<String> p = (List<String>) x.get("participants");
			if (people.size() == 2 && !Store.bool(x, "multi") && p.size() == 2 && p.containsAll(people)
					&& str(x, "network").equals(str(net, "id"))) {
				t = x;
			}
		}
		if (t == null) {
			t = store.addThread(str(net, "id"), people, System.currentTimeMillis());
		}
		Map<String, Object> j = send(r, t, me);
		j.put("thread", api.thread(t, me));
		return j;
	}

	/** The users of user_ids that are not in the list, each once; 404 for one that doesn't exist. */
	private List<String> newUsers(Request r, List<String> in) throws ApiException {
		List<String> out = new ArrayList<String>();
		for (String id : r.param("user_ids", "").split(",")) {
			id = id.trim();
			if (id.length() > 0 && !in.contains(id) && !out.contains(id)) {
				if (!store.users.containsKey(id)) {
					throw new ApiException(404, 40008, "user_not_found", "no such user: " + id);
				}
				out.add(id);
			}
		}
		return out;
	}

	private Map<String, Object> reply(Request r, Map<String, Object> me) throws ApiException {
		return send(r, myThread(r, me), me);
	}

	/** Adds the text with its files and place to the thread; a message with no text is refused. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> send(Request r, Map<String, Object> t, Map<String, Object> me) throws ApiException {
		String text = r.param("text", "");
		if (text.trim().length() == 0) {
			throw new ApiException(400, 40374, "empty_text", "the message has no text");
		}
		List<String> files = new ArrayList<String>();
		for (String id : r.param("file_ids", "").split(",")) {
			if (id.trim().length() > 0) {
				if (!store.table("file").containsKey(id.trim())) {
					throw new ApiException(400, 40375, "file_not_found", "no uploaded file " + id);
				}
				files.add(id.trim());
			}
		}
		Map<String, Object> m = store.addMessage(t, me, text, System.currentTimeMillis());
		m.put("files", files);
		if (r.param("feature_name", null) != null) {
			m.put("latitude", Double.valueOf(r.param("latitude", "0")));
			m.put("longitude", Double.valueOf(r.param("longitude", "0")));
			m.put("address", r.param("feature_name"));
		}
		((Map<String, Long>) t.get("cleared")).remove(str(me, "id"));
		return api.message(m, t, me);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> top(Request r, Map<String, Object> me, boolean on) throws ApiException {
		Set<String> top = (Set<String>) myThread(r, me).get("top");
		if (on) {
			top.add(str(me, "id"));
		} else {
			top.remove(str(me, "id"));
		}
		return Api.ok();
	}

	/** Drops the thread from the user's list until a new message comes; the others keep it. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> delete(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> t = myThread(r, me);
		((Map<String, Long>) t.get("cleared")).put(str(me, "id"), Long.valueOf(lng(t, "updated")));
		((Map<String, Integer>) t.get("unread")).put(str(me, "id"), Integer.valueOf(0));
		((Set<String>) t.get("top")).remove(str(me, "id"));
		return Api.ok();
	}

	/** Only the creator removes others, and a thread keeps at least two people. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> kick(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> t = myThread(r, me);
		String user = r.param("user_id", "");
		if (!str(t, "creator").equals(str(me, "id"))) {
			throw new ApiException(403, 40372, "not_creator", "only the one who started the thread may remove people");
		}
		if (!((List<String>) t.get("participants")).contains(user) || user.equals(str(me, "id"))) {
			throw new ApiException(400, 40373, "not_member", "that user is not one to remove from this thread");
		}
		if (((List<String>) t.get("participants")).size() <= 2) {
			throw new ApiException(400, 40373, "too_few", "a thread keeps at least two people");
		}
		return leave(t, user);
	}

	/**
	 * Adds the users of user_ids who are not in the thread yet: a group takes them under its id; a one-to-one stays
	 * as it was, and a new group thread of all of them (the adder its creator) is made. A system message names who
	 * came in, and the thread is the answer.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> add(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		Map<String, Object> t = myThread(r, me);
		List<String> people = (List<String>) t.get("participants");
		List<String> added = newUsers(r, people);
		if (added.isEmpty()) {
			throw new ApiException(400, 40371, "no_recipient", "everyone chosen is already in this session");
		}
		StringBuilder names = new StringBuilder();
		for (String id : added) {
			names.append(names.length() == 0 ? "" : ", ").append(str(store.users.get(id), "name"));
		}
		long now = System.currentTimeMillis();
		if (Store.bool(t, "multi")) {
			people.addAll(added);
		} else {
			List<String> all = new ArrayList<String>(people);
			all.remove(str(me, "id"));
			all.add(0, str(me, "id"));
			all.addAll(added);
			t = store.addThread(str(net, "id"), all, now);
		}
		store.addMessage(t, me, str(me, "name") + " added " + names, now).put("system", Boolean.TRUE);
		return api.thread(t, me);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> leave(Map<String, Object> t, String user) {
		((List<String>) t.get("participants")).remove(user);
		((Map<String, Integer>) t.get("unread")).remove(user);
		((Set<String>) t.get("top")).remove(user);
		return Api.ok();
	}

	// ---- notices ----

	/** The user's notices in the network, newest first, paged by page and count or below max_id; listing reads them. */
	private List<Object> notices(Request r, Map<String, Object> me, Map<String, Object> net) {
		long max = r.longParam("max_id", Long.MAX_VALUE);
		int count = (int) r.longParam("count", Api.PAGE);
		int skip = r.param("max_id", null) == null ? (int) (Math.max(1, r.longParam("page", 1)) - 1) * count : 0;
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : mine(store, me, net)) {
			if (Long.parseLong(str(n, "id")) < max && skip-- <= 0 && out.size() < count) {
				out.add(notice(store, n));
				n.put("unread", Boolean.FALSE);
			}
		}
		return out;
	}

	/** The user's notices in the network, newest first. */
	static List<Map<String, Object>> mine(Store store, Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : store.table("notice").values()) {
			if (str(n, "owner").equals(str(me, "id")) && str(n, "network").equals(str(net, "id"))) {
				list.add(n);
			}
		}
		Collections.sort(list, Store.newestFirst("created"));
		return list;
	}

	/** Notice: someone did something (type, e.g. like) to the owner's status. */
	static Map<String, Object> notice(Store store, Map<String, Object> n) {
		Map<String, Object> status = store.statuses.get(str(n, "status"));
		Map<String, Object> from = store.users.get(str(n, "user"));
		Map<String, Object> net = store.networks.get(str(n, "network"));
		Map<String, Object> who = new LinkedHashMap<String, Object>();
		who.put("userId", str(from, "id"));
		who.put("name", str(from, "name"));
		who.put("screen_name", str(from, "name"));
		who.put("profile_image_url", Api.photoUrl(from));
		who.put("publicUser", false);
		who.put("teamUser", false);
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("noticeId", str(n, "id"));
		j.put("mbId", str(status, "id"));
		j.put("content", str(n, "content"));
		j.put("time", String.valueOf(lng(n, "created")));
		j.put("type", str(n, "type"));
		j.put("extend", "");
		j.put("users", Collections.singletonList(who));
		j.put("group_Name", str(status, "group_name"));
		j.put("group_id", str(status, "group_id"));
		j.put("sub_domain_name", str(net, "sub_domain_name"));
		j.put("network_id", str(net, "id"));
		j.put("network_name", str(net, "name"));
		j.put("from_area", Api.fromArea(status, net));
		j.put("msgContent", str(status, "text"));
		return j;
	}

	/** unNoticeCount and lastNotice of the unread counts. */
	static void unreadNotices(Store store, Map<String, Object> j, Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> list = mine(store, me, net);
		int unread = 0;
		for (Map<String, Object> n : list) {
			unread += Store.bool(n, "unread") ? 1 : 0;
		}
		j.put("unNoticeCount", unread);
		if (!list.isEmpty()) {
			j.put("lastNotice", notice(store, list.get(0)));
		}
	}

	/**
	 * Seed: mention.N.status / .user (the user named in that status) and notice.N.type / .user (who)
	 * / .status (whose owner gets it) / .content, each with minutes_ago.
	 */
	@Override
	void seed(Properties p, long now) {
		for (String n : Store.byAge(p, "mention")) {
			String k = "mention." + n + ".";
			Map<String, Object> s = store.statuses.get(store.seeded("status", p.getProperty(k + "status")));
			store.addInbox(store.users.get(store.seeded("user", p.getProperty(k + "user"))), "Metion", s,
					store.users.get(str(s, "user")), str(s, "text"), Store.ago(p, k, now));
		}
		for (String n : Store.byAge(p, "notice")) {
			String k = "notice." + n + ".";
			Map<String, Object> s = store.statuses.get(store.seeded("status", p.getProperty(k + "status")));
			addNotice(store, p.getProperty(k + "type"), s, store.seeded("user", p.getProperty(k + "user")), Store.ago(p, k, now))
					.put("content", p.getProperty(k + "content", ""));
		}
	}

	/** An unread notice to the status's author: the user (id) did something of the type (e.g. like) to it. */
	static Map<String, Object> addNotice(Store store, String type, Map<String, Object> status, String user, long created) {
		Map<String, Object> e = store.add("notice");
		e.put("owner", str(status, "user"));
		e.put("network", str(status, "network"));
		e.put("status", str(status, "id"));
		e.put("user", user);
		e.put("type", type);
		e.put("content", "");
		e.put("created", Long.valueOf(created));
		e.put("unread", Boolean.TRUE);
		return e;
	}
}
