/*
 * Stand-in for the app's backend, the calls of one area. Timeline and statuses: read, detail, post, drafts, topics, search, vote.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.lng;
import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TimelineApi extends Part {

	TimelineApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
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
}
