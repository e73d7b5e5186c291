/*
 * Stand-in for the app's backend, the calls of one area. Timeline and statuses: read, detail, post, drafts, topics, search, vote.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.lng;
import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TimelineApi extends Part {

	private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

	TimelineApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/group/statuses/period_timeline.json".equals(r.path)) {
			return groupTimeline(r, me);
		}
		if ("/trends/default.json".equals(r.path)) {
			return topics(me, net);
		}
		if ("/statuses/top/public_timeline.json".equals(r.path)) {
			return byUpdate(r, me, net);
		}
		switch (r.path) {
		case "/statuses/comments.json":
			return comments(r, status(r));
		case "/statuses/comment.json":
			return comment(store.addComment(status(r), me, r.param("comment", ""), System.currentTimeMillis()));
		case "/privatemessage/recentContacts.json":
			return recentContacts(me);
		default:
			return null;
		}
	}

	private Map<String, Object> status(Request r) throws ApiException {
		Map<String, Object> s = store.statuses.get(r.param("id", ""));
		if (s == null) {
			throw new ApiException(404, 40001, "status_deleted", "no status " + r.param("id"));
		}
		return s;
	}

	/** The status's comments, the newest first, page and count. */
	private List<Object> comments(Request r, Map<String, Object> status) {
		List<Object> all = new ArrayList<Object>();
		for (Map<String, Object> c : store.comments.values()) {
			if (str(c, "status").equals(str(status, "id"))) {
				all.add(0, comment(c));
			}
		}
		int count = (int) r.longParam("count", Api.PAGE);
		int from = (int) Math.min(all.size(), (Math.max(1, r.longParam("page", 1)) - 1) * count);
		return all.subList(from, Math.min(all.size(), from + count));
	}

	/** A comment in the Status shape (Comment and Status both read it). */
	private Map<String, Object> comment(Map<String, Object> c) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(c, "id"));
		j.put("text", str(c, "text"));
		j.put("source", "");
		j.put("created_at", Api.date(lng(c, "created")));
		j.put("user", api.user(store.users.get(str(c, "user"))));
		j.put("pictures", new ArrayList<Object>());
		j.put("attachment", new ArrayList<Object>());
		return j;
	}

	/** The people the user shares message threads with, the latest thread first. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> recentContacts(Map<String, Object> me) {
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>(store.threads.values());
		java.util.Collections.sort(threads, new java.util.Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(lng(b, "updated")).compareTo(Long.valueOf(lng(a, "updated")));
			}
		});
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> t : threads) {
			List<String> people = (List<String>) t.get("participants");
			for (String id : people.contains(str(me, "id")) ? people : new ArrayList<String>()) {
				if (!id.equals(str(me, "id")) && !ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		List<Object> contacts = new ArrayList<Object>();
		for (String id : ids) {
			contacts.add(api.user(store.users.get(id)));
		}
		Map<String, Object> j = Api.ok();
		j.put("contacts", contacts);
		return j;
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
			long updated = Store.lng(s, "updated");
			if (str(s, "network").equals(str(net, "id")) && str(s, "group_id").length() == 0
					&& (separator < 0 || (forward ? updated > separator : updated < separator))) {
				list.add(s);
			}
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(Store.lng(b, "updated")).compareTo(Long.valueOf(Store.lng(a, "updated")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : list.subList(0, Math.min(list.size(), (int) r.longParam("limit", Api.PAGE)))) {
			out.add(api.status(s, me));
		}
		return out;
	}

	/** The topics (#name#) of the network's statuses outside groups, each with its latest status. */
	private List<Object> topics(Map<String, Object> me, Map<String, Object> net) {
		Map<String, Map<String, Object>> latest = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> s : store.statuses.values()) {
			Matcher m = TOPIC.matcher(str(s, "text"));
			while (m.find() && str(s, "network").equals(str(net, "id")) && str(s, "group_id").length() == 0) {
				Map<String, Object> before = latest.get(m.group(1));
				latest.put(m.group(1), before == null || Store.lng(before, "created") < Store.lng(s, "created") ? s : before);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<String, Map<String, Object>> e : latest.entrySet()) {
			Map<String, Object> topic = null;
			for (Map<String, Object> t : store.table("topic").values()) {
				topic = e.getKey().equals(t.get("name")) ? t : topic;
			}
			if (topic == null) {
				topic = store.add("topic");
				topic.put("name", e.getKey());
			}
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("id", str(topic, "id"));
			j.put("tagId", str(topic, "id"));
			j.put("name", e.getKey());
			j.put("hot", false);
			j.put("new", false);
			j.put("description", "");
			j.put("status", api.status(e.getValue(), me));
			out.add(j);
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
}
