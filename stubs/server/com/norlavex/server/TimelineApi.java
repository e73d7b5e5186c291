/*
 * Stand-in for the app's backend, the calls of one area. Timeline and statuses: read, detail, post, drafts, topics, search, vote.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TimelineApi extends Part {

	TimelineApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/group/statuses/period_timeline.json".equals(r.path)) {
			return groupTimeline(r, me);
		}
		return null;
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
