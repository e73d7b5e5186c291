/*
 * Stand-in for the app's backend, the calls of one area. People: contacts, profiles, invites, groups, the company page.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class PeopleApi extends Part {

	PeopleApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/group/joined.json".equals(r.path)) {
			return joinedGroups(me, net);
		}
		return null;
	}

	/** The groups of the network the user is a member of (id, name). */
	private List<Object> joinedGroups(Map<String, Object> me, Map<String, Object> net) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : store.table("group").values()) {
			if (str(g, "network").equals(str(net, "id")) && ((Collection<?>) g.get("members")).contains(str(me, "id"))) {
				Map<String, Object> j = Api.one("id", str(g, "id"));
				j.put("name", str(g, "name"));
				out.add(j);
			}
		}
		return out;
	}
}
