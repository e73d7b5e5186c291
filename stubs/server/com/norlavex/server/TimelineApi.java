/*
 * Stand-in for the app's backend, the calls of one area. Timeline and statuses: read, detail, post, drafts, topics, search, vote.
 */
package com.norlavex.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TimelineApi extends Part {

	TimelineApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/multipart/upload.json".equals(r.path)) {
			return upload(r, me);
		}
		if ("/privatemessage/recentContacts.json".equals(r.path)) {
			return recentContacts(me, net);
		}
		return null;
	}

	/** The network's other users, those the user last wrote with first. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> recentContacts(Map<String, Object> me, Map<String, Object> net) {
		final Map<String, Long> last = new HashMap<String, Long>();
		for (Map<String, Object> t : store.threads.values()) {
			List<String> people = (List<String>) t.get("participants");
			for (String id : people) {
				Long seen = last.get(id);
				if (people.contains(Store.str(me, "id")) && (seen == null || seen.longValue() < Store.lng(t, "updated"))) {
					last.put(id, Long.valueOf(Store.lng(t, "updated")));
				}
			}
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : store.users.values()) {
			if (((Set<String>) u.get("networks")).contains(Store.str(net, "id")) && u != me) {
				users.add(u);
			}
		}
		Collections.sort(users, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Long x = last.get(Store.str(a, "id"));
				Long y = last.get(Store.str(b, "id"));
				return Long.valueOf(y == null ? 0 : y).compareTo(Long.valueOf(x == null ? 0 : x));
			}
		});
		List<Object> contacts = new ArrayList<Object>();
		for (Map<String, Object> u : users) {
			contacts.add(api.user(u));
		}
		Map<String, Object> j = Api.ok();
		j.put("contacts", contacts);
		return j;
	}

	/** Keeps the first file part, whatever its name; the answer is its id. */
	private Map<String, Object> upload(Request r, Map<String, Object> me) throws ApiException {
		if (r.files.isEmpty()) {
			throw new ApiException(400, 40000, "no_file", "the upload holds no file");
		}
		Request.Upload u = r.files.get(0);
		Map<String, Object> f = store.add("file");
		f.put("name", u.fileName);
		f.put("type", u.contentType);
		f.put("data", u.data);
		f.put("user", Store.str(me, "id"));
		return Api.one("result", Store.str(f, "id"));
	}
}
